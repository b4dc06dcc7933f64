/*
 * Drives the app under Robolectric from sign-in to Home and checks how the exam download fills the
 * local databases and Home's exam cards. Most tests sign in, open Home through the launcher, and
 * poll Home's four card slots with cardTitles until the background workers finish. Some tests
 * change the served data with serve, which copies the sample data folder into a temporary one,
 * writes an edited rtdb.json there and restarts the backend on that folder. The last three tests
 * drive the workers directly through WorkManager and the worker controller, and look up the exams
 * work by its unique name with examenesWork.
 */
package com.weldarel.examenescazador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldarel.examenescazador.Managers.DBHelpers.ExamenDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.PreguntaDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.TemaDbHelper;
import com.weldarel.examenescazador.Managers.Modelo.Pregunta;
import com.weldarel.examenescazador.Managers.workers.ExamenesCazadorExamenesWorker;
import com.weldarel.examenescazador.Managers.workers.ExamenesCazadorWorker;
import com.weldarel.examenescazador.Managers.workers.ExamenesCazadorWorkerController;
import com.weldarel.examenescazador.UI.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import stubs.server.BackendServer;

/** J4: the exams reach the local databases from the Realtime Database stand-in and show on Home. */
@RunWith(RobolectricTestRunner.class)
public class ExamenesDownloadTest {

    private static final String EMAIL = "cazador@correo.es";
    /**
     * Upper bound, 30 seconds, for each poll that waits on the workers.
     */
    private static final long WORKERS_MS = 30000;

    /**
     * The Robolectric application, used by the database helpers and to resolve the string
     * resources that the assertions compare against.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A backend stand-in of the test's own, serving other data than the sample's. */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The shared backend starts before the app boots. A test that later calls serve stops this
        // backend and starts its own on the same port.
        AppDriver.startBackend();
        AppDriver.boot();
        AppDriver.validatedNetwork();
    }

    @After
    public void tearDown() {
        // Only serve sets server, so tests that use the sample data unchanged leave it null and
        // have nothing to stop here.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void signedInStartShowsTheTwoExamsOnceTheWorkersEnd() throws Exception {
        Activity home = signedInStartToHome();

        // The sample data holds two exams, so the poll waits for exactly two shown cards before it
        // checks their order.
        assertTrue(AppDriver.waitFor(() -> cardTitles(home).size() == 2, WORKERS_MS));
        assertEquals(Arrays.asList("Examen del cazador - Modelo 1", "Examen del cazador - Modelo 2"), cardTitles(home));
        assertTrue(AppDriver.visibleTexts(home).containsAll(Arrays.asList(
                "Especies cinegéticas, armas y munición.", "Seguridad en la caza, legislación y licencias.")));
        // Exam ids 1 and 2 each hold 2 themes and 6 questions. For every question, its theme holds
        // 3 questions, so each exam's 6 questions split 3 and 3.
        for (long examenId : new long[]{1, 2}) {
            assertEquals(2, TemaDbHelper.getInstance(context).getTemas(context, examenId).size());
            List<Pregunta> preguntas = PreguntaDbHelper.getInstance(context).getPreguntas(context, examenId);
            assertEquals(6, preguntas.size());
            for (Pregunta pregunta : preguntas) {
                assertEquals(3, PreguntaDbHelper.getInstance(context).getPreguntas(context, examenId, pregunta.getTemaId()).size());
            }
        }
        // The download's notification, on the exams channel, with its large icon.
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Robolectric's notification shadow keeps posted notifications by id, so this finds the
        // download's notification only if it was posted under 42798.
        Notification notification = shadowOf(notificationManager).getNotification(42798);
        assertNotNull(notification.getLargeIcon());
        String channelId = context.getString(R.string.channel_id_notifications_examenes);
        assertEquals(channelId, notification.getChannelId());
        // Comparing the channel's name also checks that the channel itself was created, not only
        // referenced by id.
        assertEquals(context.getString(R.string.channel_name_notifications_examenes),
                notificationManager.getNotificationChannel(channelId).getName().toString());
    }

    @Test
    public void withNoExamsHomeShowsTheNoticeAndCheckingAvailabilityBringsANewExam() throws Exception {
        JsonObject rtdb = sampleData();
        // The original exams array is kept before it is emptied, so one of its exams can be served
        // again later in the test.
        JsonArray examenes = rtdb.getAsJsonArray("examenes");
        rtdb.add("examenes", new JsonArray());
        // The returned folder is the one the new server runs on, so the later rewrite of rtdb.json
        // changes what that server holds.
        Path data = serve(rtdb);
        Activity home = signedInStartToHome();
        String notice = context.getString(R.string.txt_examen_no_hay_titulo);
        // With no exams, the first card slot shows the no-exams title as its card title, so
        // cardTitles yields that notice.
        assertTrue(AppDriver.waitFor(() -> cardTitles(home).contains(notice), WORKERS_MS));
        assertTrue(AppDriver.visibleTexts(home).contains(context.getString(R.string.txt_examen_comprobar_disponibilidad_examenes)));

        JsonArray una = new JsonArray();
        // Only the sample's second exam is served, the one titled Modelo 2 with id 2. That is why
        // the themes are read for exam 2 below.
        una.add(examenes.get(1));
        rtdb.add("examenes", una);
        Files.write(data.resolve("rtdb.json"), rtdb.toString().getBytes(StandardCharsets.UTF_8));
        // The first slot's practice text carries the availability check label while the notice
        // shows, and clicking it starts a new download.
        home.findViewById(R.id.txt_examen_0_practicas).performClick();

        assertTrue(AppDriver.waitFor(() -> cardTitles(home).equals(List.of("Examen del cazador - Modelo 2")), WORKERS_MS));
        assertEquals(2, TemaDbHelper.getInstance(context).getTemas(context, 2).size());
    }

    @Test
    public void homeShowsFourCardsOfFiveActiveExamsAndTheNoticeOnceNoneIsLeft() throws Exception {
        JsonObject rtdb = sampleData();
        JsonArray examenes = rtdb.getAsJsonArray("examenes");
        // Copies of the first exam with ids 3, 4 and 5 and no themes make five active exams. Home
        // has only four card slots, so only the first four titles appear, ending at Examen 4.
        for (int id = 3; id <= 5; id++) {
            JsonObject examen = examenes.get(0).getAsJsonObject().deepCopy();
            examen.addProperty("examenId", id);
            examen.addProperty("titulo", "Examen " + id);
            examen.add("temas", new JsonArray());
            examenes.add(examen);
        }
        serve(rtdb);
        HomeActivity home = (HomeActivity) signedInStartToHome();
        assertTrue(AppDriver.waitFor(() -> cardTitles(home).size() == 4, WORKERS_MS));
        assertEquals(Arrays.asList("Examen del cazador - Modelo 1", "Examen del cazador - Modelo 2", "Examen 3", "Examen 4"),
                cardTitles(home));

        // After the exams are removed from the database, refreshFragments redraws the cards. The
        // 200 ms idle lets that redraw run before only the notice is expected.
        ExamenDbHelper.getInstance(context).removeExamenes(context);
        home.refreshFragments();
        AppDriver.idle(200);
        assertEquals(List.of(context.getString(R.string.txt_examen_no_hay_titulo)), cardTitles(home));
    }

    @Test
    public void examDataThatDoesNotFitTheModelStoresNothingAndShowsNoNotice() throws Exception {
        JsonObject rtdb = sampleData();
        // Gives the second exam a text value for activo. Per the test's name, this value does not
        // fit the model.
        rtdb.getAsJsonArray("examenes").get(1).getAsJsonObject().addProperty("activo", "sí");
        serve(rtdb);
        Activity home = signedInStartToHome();
        // The download fails and the worker asks to be retried.
        assertTrue(AppDriver.waitFor(() -> {
            WorkInfo work = examenesWork();
            // One attempt with the work back in ENQUEUED means the worker ended its run by asking
            // to be retried, not by succeeding or failing.
            return work != null && work.getRunAttemptCount() == 1 && work.getState() == WorkInfo.State.ENQUEUED;
        }, WORKERS_MS));
        AppDriver.idle(200);
        assertTrue(ExamenDbHelper.getInstance(context).getExamenes(context).isEmpty());
        // An empty list shows that not even the notice card is visible.
        assertEquals(List.of(), cardTitles(home));
    }

    // The workers' runs themselves.

    @Test
    public void theExamsDownloadRunInOfflineModeIsRetried() throws Exception {
        Controlador.getInstance().setModoOffline(true);
        // REPLACE drops any exams work already queued under this unique name, so the attempt
        // counted below is this request's.
        WorkManager.getInstance(context).enqueueUniqueWork("EXAMENES_CAZADOR_EXAMENES_WORKER", ExistingWorkPolicy.REPLACE,
                ExamenesCazadorExamenesWorker.getOneTimeWorkRequest(context));
        // The && binds tighter than ||. The poll ends once the first attempt is over or once the
        // work has finished, and the assertion that follows tells a retry, ENQUEUED, apart from a
        // finish.
        assertTrue(AppDriver.waitFor(() -> examenesWork() != null
                && (examenesWork().getRunAttemptCount() == 1 && examenesWork().getState() != WorkInfo.State.RUNNING
                || examenesWork().getState().isFinished()), WORKERS_MS));
        assertEquals(WorkInfo.State.ENQUEUED, examenesWork().getState());
    }

    @Test
    public void aPeriodicRunWithBothDownloadsAlreadyDoneEndsAtOnce() throws Exception {
        ExamenesCazadorWorkerController workers = Controlador.getInstance().getExamenesCazadorWorkerController();
        // With both completion flags set, the periodic run has nothing to wait for. A positive
        // last-sync time is the sign that it ended.
        workers.setAnunciosPromocionesWorkerCompleted(true);
        workers.setExamenesCazadorExamenesWorkerCompleted(true);
        ExamenesCazadorWorker.run(context, Controlador.getInstance(), false);
        assertTrue(AppDriver.waitFor(() -> Controlador.getInstance().getDataManager().getLastSyncExamenesCazador(context) > 0, 10000));
    }

    @Test
    public void cancellingAPeriodicRunThatWaitsForAnExamsDownloadStillToComeEndsIt() throws Exception {
        ExamenesCazadorWorkerController workers = Controlador.getInstance().getExamenesCazadorWorkerController();
        workers.setAnunciosPromocionesWorkerCompleted(true);
        // The exams download waits for its next attempt, an hour away: the run keeps it and no answer comes.
        WorkManager.getInstance(context).enqueueUniqueWork("EXAMENES_CAZADOR_EXAMENES_WORKER", ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(ExamenesCazadorExamenesWorker.class).setInitialDelay(1, TimeUnit.HOURS).build());
        ExamenesCazadorWorker.run(context, Controlador.getInstance(), false);
        // The controller has to report the run as running first. Otherwise the check after the
        // cancel would pass at once.
        assertTrue(AppDriver.waitFor(workers::isExamenesCazadorWorkerRunning, 10000));

        // cancelAllWork also cancels the delayed exams request, and the controller's running flag
        // must drop within 10 seconds.
        WorkManager.getInstance(context).cancelAllWork();
        assertTrue(AppDriver.waitFor(() -> !workers.isExamenesCazadorWorkerRunning(), 10000));
    }

    /** Signed in by the e-mail link, with the encryption step done: the launcher leads to Home. */
    private Activity signedInStartToHome() throws Exception {
        AppDriver.signIn(EMAIL);
        // Fails fast if the launcher led anywhere but Home, so the card polls never run on another
        // screen.
        Activity home = AppDriver.startToHome();
        assertTrue(home instanceof HomeActivity);
        return home;
    }

    private WorkInfo examenesWork() {
        try {
            // get() blocks on the ListenableFuture. Before any enqueue the list is empty and null
            // is returned. Failures become AssertionError, so the waitFor lambdas need not declare
            // checked exceptions.
            List<WorkInfo> works = WorkManager.getInstance(context).getWorkInfosForUniqueWork("EXAMENES_CAZADOR_EXAMENES_WORKER").get();
            return works.isEmpty() ? null : works.get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The titles of the exam cards Home shows, in order. */
    private static List<String> cardTitles(Activity home) {
        // Each pair is a card's container id and its title id. A title counts only when its
        // container is shown, which isShown also requires of every ancestor. The list therefore
        // follows slot order and skips hidden slots.
        int[][] cards = {{R.id.ly_examen_0, R.id.txt_examen_0_title}, {R.id.ly_examen_1, R.id.txt_examen_1_title},
                {R.id.ly_examen_2, R.id.txt_examen_2_title}, {R.id.ly_examen_3, R.id.txt_examen_3_title}};
        List<String> titles = new ArrayList<>();
        for (int[] card : cards) {
            View layout = home.findViewById(card[0]);
            if (layout != null && layout.isShown()) {
                titles.add(((TextView) home.findViewById(card[1])).getText().toString());
            }
        }
        return titles;
    }

    private static JsonObject sampleData() throws Exception {
        // The path is relative to the working directory, and each call parses a fresh object, so
        // tests can change the result without touching the file.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/rtdb.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Serves, on the tests' port, a copy of the backend's data folder whose Realtime Database holds rtdb. */
    private Path serve(JsonObject rtdb) throws Exception {
        Path sample = Paths.get("stubs/server/data");
        // newFolder throws if the data folder already exists, so serve can run only once per test.
        Path data = folder.newFolder("data").toPath();
        // The walk visits the root first, and its empty relative path resolves to data itself,
        // which exists and is skipped. Directories come before their contents, so Files.copy
        // creates each empty directory before the files inside it are copied.
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(sample.relativize(file).toString());
                if (!Files.exists(copy)) {
                    Files.copy(file, copy);
                }
            }
        }
        // Overwrites the copied sample rtdb.json with the edited data.
        Files.write(data.resolve("rtdb.json"), rtdb.toString().getBytes(StandardCharsets.UTF_8));
        // The shared backend is stopped first so the port read from BackendServer.PORT_PROPERTY is
        // free for the new server.
        AppDriver.stopBackend();
        server = BackendServer.start(Integer.getInteger(BackendServer.PORT_PROPERTY), data);
        return data;
    }
}
