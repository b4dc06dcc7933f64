/*
 * Drives the practice screens end to end under Robolectric, using a small fixed exam saved in
 * setUp: one exam, two topics and five questions. Each test opens a screen through AppDriver with
 * the exam as an extra. It then taps answers and buttons on laid-out list cells and reads back
 * counters, dialogs and the next started screen. Answers are picked by matching a cell's question
 * text against the correctas and temas maps filled in setUp, so the tests work whatever order or
 * numbering the app gives the questions. The main looper is idled by hand, and idling it is also
 * what advances the responder's clock.
 */
package com.weldarel.examenescazador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldarel.examenescazador.Managers.DBHelpers.ExamenDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.PracticaDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.PracticaPreguntaDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.PreguntaDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.TemaDbHelper;
import com.weldarel.examenescazador.Managers.Modelo.Examen;
import com.weldarel.examenescazador.Managers.Modelo.Pregunta;
import com.weldarel.examenescazador.Managers.Modelo.Tema;
import com.weldarel.examenescazador.UI.Dialogs.CustomAlertDialog;
import com.weldarel.examenescazador.UI.HomeActivity;
import com.weldarel.examenescazador.UI.PracticasActivity;
import com.weldarel.examenescazador.UI.ResponderActivity;
import com.weldarel.examenescazador.UI.ResumenActivity;
import com.weldarel.examenescazador.UI.TemasActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J5-J7: practise a topic, simulate an exam, see the summary, resume a past practice. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Correct option, from 1 to 3, of each question, keyed by the question's full text; answer
     * reads it to choose which option to tap. The question texts here are all distinct, so no
     * entry overwrites another.
     */
    private final Map<String, Integer> correctas = new HashMap<>();
    /**
     * Topic id of each question, keyed by its text; porTema uses it to count how a simulation drew
     * its questions.
     */
    private final Map<String, Long> temas = new HashMap<>();
    /**
     * Questions a simulation should draw per topic id: 3 from topic 1 and 1 from topic 2. It is
     * compared with the HashMap porTema builds, and the two maps are equal by content.
     */
    private static final Map<Long, Integer> QUOTAS = Map.of(1L, 3, 2L, 1);
    /**
     * The exam as read back from the database after saving. homeIntent and the summary test send
     * it as the "examen" extra.
     */
    private Examen examen;

    @Before
    public void setUp() throws Exception {
        // Brings up AppDriver's backend and boots the app before anything here writes to the
        // databases.
        AppDriver.startBackend();
        AppDriver.boot();
        // One exam of 10 minutes, 4 questions drawn 3 from topic 1 and 1 from topic 2, 3 right to pass; two topics of 3
        // and 2 questions.
        Examen nuevo = new Examen(1, "Examen del cazador", "Modelo 1", 2, 10, 3, 4, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, true, 1735689600000L);
        ExamenDbHelper.getInstance(context).saveExamenes(context, Controlador.getInstance().getDataManager(), Arrays.asList(nuevo));
        TemaDbHelper.getInstance(context).saveTemas(context, 1, Arrays.asList(
                new Tema(1, 1, 1, 3, "Especies cinegéticas", "Caza mayor y menor"),
                new Tema(1, 2, 2, 2, "Armas y munición", "Transporte y munición")));
        List<Pregunta> preguntas = Arrays.asList(
                new Pregunta(1, 1, 1, "¿Cuál es de caza mayor?", "El jabalí", "La perdiz", "El conejo", 1, 0),
                new Pregunta(1, 1, 2, "¿Cuál es de caza menor?", "El águila real", "La perdiz roja", "La cigüeña", 2, 0),
                new Pregunta(1, 1, 3, "¿A qué familia pertenece la liebre?", "Roedores", "Mustélidos", "Lepóridos", 3, 0),
                new Pregunta(1, 2, 4, "¿Cómo se transporta el arma?", "Cargada", "Descargada y enfundada", "Montada", 2, 0),
                new Pregunta(1, 2, 5, "¿Cuándo se carga el arma?", "En la zona de caza", "En casa", "En el vehículo", 1, 0));
        PreguntaDbHelper.getInstance(context).savePreguntas(context, 1, preguntas);
        // Built from the saved list rather than from the screen, so the tests know each question's
        // answer and topic however the app orders them.
        for (Pregunta pregunta : preguntas) {
            correctas.put(pregunta.getPregunta(), pregunta.getRespuestaCorrecta());
            temas.put(pregunta.getPregunta(), pregunta.getTemaId());
        }
        // Read back from the database rather than reusing nuevo, so the extras carry the exam as
        // the database returns it.
        examen = ExamenDbHelper.getInstance(context).getExamen(context, 1);
    }

    @Test
    public void topicPracticeEndsOnItsSummaryAfterConfirming() throws Exception {
        // A query that matches no topic empties the grid, and clearing the query brings both
        // topics back. waitFor polls for up to 5000 ms for each count.
        Activity temas = AppDriver.start(homeIntent(TemasActivity.class));
        RecyclerView grid = temas.findViewById(R.id.lvTemas);
        SearchView search = temas.findViewById(R.id.searchViewTemas);
        search.setQuery("ballena", false);
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getItemCount() == 0, 5000));
        search.setQuery("", false);
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getItemCount() == 2, 5000));
        // The first cell is the topic with three questions, as the responder's count below
        // confirms.
        item(grid, 0).findViewById(R.id.lay_tema).performClick();

        Activity responder = loaded(AppDriver.next());
        assertEquals(3, preguntas(responder).getAdapter().getItemCount());
        // One right and one wrong answer leave the third question unanswered, so the finish tap
        // asks for confirmation.
        answer(responder, 0, true);
        answer(responder, 1, false);
        responder.findViewById(R.id.finish_btn).performClick();
        CustomAlertDialog confirm = alertShowing(R.string.responder_finish);
        // Cancelling the confirmation keeps the practice open, so no new screen is started.
        confirm.getBtnCancelar().performClick();
        assertNull(AppDriver.next());
        // Runs the clock for a second before the second finish tap, which is accepted this time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        responder.findViewById(R.id.finish_btn).performClick();
        alertShowing(R.string.responder_finish).getBtnAceptar().performClick();

        Activity resumen = AppDriver.next();
        assertTrue(resumen instanceof ResumenActivity);
        // Expected tally is 1 hit, 1 miss and 3 questions. One hit is under the exam's minimum of
        // 3, so the insufficient phrase shows.
        assertEquals("1", text(resumen, R.id.txt_numero_aciertos));
        assertEquals("1", text(resumen, R.id.txt_numero_fallos));
        assertEquals("3", text(resumen, R.id.txt_numero_preguntas));
        assertEquals(context.getString(R.string.resumen_frase_insuficiente), text(resumen, R.id.txt_resumen_frase));
        // Exit leads back to Home, checked from the intent the application recorded as started.
        resumen.findViewById(R.id.exit_btn).performClick();
        AppDriver.idle(200);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void pastPracticeIsListedAndResumesWithItsAnswersAndTime() throws Exception {
        // A topic practice opened directly: the TEMA extra carries topic 1 as read from the
        // database, with no topic list in between.
        Intent intent = homeIntent(ResponderActivity.class).putExtra(ResponderActivity.TEMA, TemaDbHelper.getInstance(context).getTema(context, 1, 1));
        Activity first = loaded(AppDriver.start(intent));
        // Four seconds pass on the practice clock before leaving; the resumed screen must show
        // them again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        answer(first, 0, true);
        answer(first, 1, false);
        // Back followed by Aceptar leaves the practice unfinished, and the list below must still
        // show it.
        first.onBackPressed();
        alertShowing(R.string.responder_back).getBtnAceptar().performClick();
        assertTrue(first.isFinishing());

        Activity practicas = AppDriver.start(homeIntent(PracticasActivity.class));
        RecyclerView list = practicas.findViewById(R.id.lvPracticas);
        assertEquals(1, list.getAdapter().getItemCount());
        SearchView search = practicas.findViewById(R.id.searchViewPracticas);
        // The practice is on "Especies cinegéticas". "armas" matches nothing, and lower-case
        // "especies" must still match it.
        search.setQuery("armas", false);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 0, 5000));
        search.setQuery("especies", false);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
        // An unfinished practice offers the resume action in its cell.
        TextView action = item(list, 0).findViewById(R.id.txt_accion_sugerida);
        assertEquals(context.getString(R.string.cell_practica_reanudar), action.getText().toString());
        action.performClick();

        Activity resumed = loaded(AppDriver.next());
        assertTrue(answered(resumed, 0));
        assertTrue(answered(resumed, 1));
        assertFalse(answered(resumed, 2));
        // A practice clock counts up, so the resumed screen shows about the 4 s spent before,
        // within one second either way.
        long before = seconds(text(resumed, R.id.txt_contador_tiempo));
        assertTrue(Math.abs(before - 4) <= 1);
        // Idles 5 s, answers, then idles 5 s more. With before at 4, the counter must read about
        // 14.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        answer(resumed, 2, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long after = seconds(text(resumed, R.id.txt_contador_tiempo));
        assertTrue("10 s later the counter went from " + before + " to " + after, Math.abs(after - before - 10) <= 1);

        // With all three questions answered, the finish tap goes straight to the summary with no
        // confirmation dialog.
        resumed.findViewById(R.id.finish_btn).performClick();
        Activity resumen = AppDriver.next();
        // The hits are the first and third questions, both answered right. The duration shown and
        // the stored one, in ms divided by 1000, both equal the counter's last value.
        assertEquals("2", text(resumen, R.id.txt_numero_aciertos));
        assertEquals(after, seconds(text(resumen, R.id.txt_duracion)));
        assertEquals(after, PracticaDbHelper.getInstance(context).getPracticas(context, 1).get(0).getDuracion() / 1000);
    }

    @Test
    public void simulationDrawsTheQuotaAndEndsOnTimeUp() throws Exception {
        // Without a TEMA extra the responder runs a timed simulation of the whole exam.
        Activity responder = loaded(AppDriver.start(homeIntent(ResponderActivity.class)));
        assertEquals(4, preguntas(responder).getAdapter().getItemCount());
        assertEquals(QUOTAS, porTema(responder));
        long left = seconds(text(responder, R.id.txt_contador_tiempo));
        // The exam's 10 minutes count down from 600 s, or from 599 if a tick has already passed.
        assertTrue(left == 600 || left == 599);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three idled seconds take exactly three off the counter.
        assertEquals(left - 3, seconds(text(responder, R.id.txt_contador_tiempo)));
        for (int i = 0; i < 3; i++) {
            answer(responder, i, true);
        }

        // Running out the 10 minutes brings up the time-up dialog. Its Aceptar opens a summary
        // with 3 of 4 right, which meets the minimum of 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        alertShowing(R.string.responder_timeup).getBtnAceptar().performClick();
        Activity resumen = AppDriver.next();
        assertTrue(resumen instanceof ResumenActivity);
        assertEquals("3", text(resumen, R.id.txt_numero_aciertos));
        assertEquals("4", text(resumen, R.id.txt_numero_preguntas));
        assertEquals(context.getString(R.string.resumen_frase_suficiente), text(resumen, R.id.txt_resumen_frase));
    }

    /** A simulation left with back and Aceptar stays resumable: once the screen is gone its clock no longer runs out. */
    @Test
    public void leftSimulationStaysResumableAfterItsMinutes() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Each round builds its own controller, so the screen can be taken through pause, stop
            // and destroy after it finishes.
            ActivityController<ResponderActivity> left = Robolectric.buildActivity(ResponderActivity.class, homeIntent(ResponderActivity.class)).setup();
            loaded(left.get());
            assertEquals(QUOTAS, porTema(left.get()));
            answer(left.get(), 0, true);
            left.get().onBackPressed();
            alertShowing(R.string.responder_back).getBtnAceptar().performClick();
            assertTrue(left.get().isFinishing());
            left.pause().stop().destroy();
        }

        // Eleven minutes outlast both 10-minute clocks. The latest dialog is still the dismissed
        // back dialog rather than a time-up one, and no summary was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppDriver.next());
        RecyclerView list = AppDriver.start(homeIntent(PracticasActivity.class)).findViewById(R.id.lvPracticas);
        // Both left simulations are listed, and each offers resume.
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            TextView action = item(list, i).findViewById(R.id.txt_accion_sugerida);
            assertEquals(context.getString(R.string.cell_practica_reanudar), action.getText().toString());
        }
    }

    /** The phrase follows the exam's minimum of hits (3 of 4): all right is perfect, under the minimum fails. */
    @Test
    public void summaryPassOrFailFollowsTheExamMinimum() throws Exception {
        // Opens the summary screen directly, with the exam and a duration of 60000 ms as extras.
        Intent intent = new Intent(context, ResumenActivity.class).putExtra("examen", examen).putExtra("duracion", 60000L);
        // Each case copies the base intent so that one case's extras never reach the other. 2 hits
        // of 4 falls under the minimum of 3, and 4 of 4 is perfect.
        Activity fail = AppDriver.start(new Intent(intent).putExtra("numeroAciertos", 2).putExtra("numeroFallos", 2));
        assertEquals(context.getString(R.string.resumen_frase_insuficiente), text(fail, R.id.txt_resumen_frase));
        Activity perfect = AppDriver.start(new Intent(intent).putExtra("numeroAciertos", 4));
        assertEquals(context.getString(R.string.resumen_frase_perfect), text(perfect, R.id.txt_resumen_frase));
    }

    /** Databases that cannot be opened, even after the encryption retry, read as empty and take no writes: no crash. */
    @Test
    public void unopenableDatabasesReadAsEmpty() throws Exception {
        // Built first, while the topic database still opens, because the topic extra is read from
        // it.
        Intent practice = homeIntent(ResponderActivity.class).putExtra(ResponderActivity.TEMA, TemaDbHelper.getInstance(context).getTema(context, 1, 1));
        // Closing the open connections lets the files be deleted. A directory then takes each
        // database's path, so opening that database fails.
        TemaDbHelper.getInstance(context).getReadableDatabase().close();
        PracticaDbHelper.getInstance(context).getReadableDatabase().close();
        PracticaPreguntaDbHelper.getInstance(context).getReadableDatabase().close();
        for (String name : new String[]{TemaDbHelper.DATABASE_NAME, PracticaDbHelper.DATABASE_NAME, PracticaPreguntaDbHelper.DATABASE_NAME}) {
            context.deleteDatabase(name);
            assertTrue(context.getDatabasePath(name).mkdir());
        }
        RecyclerView grid = AppDriver.start(homeIntent(TemasActivity.class)).findViewById(R.id.lvTemas);
        // With no readable topics the grid is empty. The practice still loads its 3 questions,
        // whose database is untouched, and it reaches the summary.
        assertEquals(0, grid.getAdapter().getItemCount());
        Activity responder = loaded(AppDriver.start(practice));
        assertEquals(3, preguntas(responder).getAdapter().getItemCount());
        answer(responder, 0, true);
        responder.findViewById(R.id.finish_btn).performClick();
        alertShowing(R.string.responder_finish).getBtnAceptar().performClick();
        assertTrue(AppDriver.next() instanceof ResumenActivity);
        RecyclerView list = AppDriver.start(homeIntent(PracticasActivity.class)).findViewById(R.id.lvPracticas);
        // The finished practice could not be written, so the list of practices is empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void responderWithoutExamClosesWithOneError() throws Exception {
        // A responder started with no exam extra at all.
        Activity responder = AppDriver.start(new Intent(context, ResponderActivity.class));
        AppDriver.idle(500);
        assertTrue(responder.isFinishing());
        // Exactly one toast is shown, carrying the exam load error text, and the screen is
        // finishing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.toast_load_examen_ko), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Every screen gets the exam as the "examen" extra. REORDER_TO_FRONT brings an already running
     * instance of the screen forward instead of stacking a new one.
     */
    private Intent homeIntent(Class<? extends Activity> screen) {
        return new Intent(context, screen).putExtra("examen", examen).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    /** The responder once its questions are loaded, with its clock still where it started. */
    private static Activity loaded(Activity responder) throws InterruptedException {
        assertTrue(responder instanceof ResponderActivity);
        // Polls up to 500 times, 20 ms apart, which is about 10 s of real time. The main looper is
        // idled after each sleep so that results posted to it are delivered. The adapter is set
        // once the questions have loaded.
        for (int i = 0; i < 500 && preguntas(responder).getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(preguntas(responder).getAdapter());
        return responder;
    }

    private static RecyclerView preguntas(Activity responder) {
        return responder.findViewById(R.id.lvRespuestas);
    }

    private static View cell(Activity responder, int position) {
        return item(preguntas(responder), position);
    }

    /** The view of a list's item, once the list is laid out. */
    private static View item(RecyclerView list, int position) {
        // A RecyclerView binds view holders only when it is laid out. The list is laid out in a
        // 1000 by 10000 frame, and an item outside that frame would have no view holder, so the
        // next call would throw.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The question a cell shows, without its number. */
    private static String pregunta(View cell) {
        String texto = ((TextView) cell.findViewById(R.id.txt_pregunta_pregunta)).getText().toString();
        // Cuts the number prefix up to the first ") ". For "2) ¿Cuál es de caza menor?", indexOf
        // gives 1, so the text from index 3 on is returned.
        return texto.substring(texto.indexOf(") ") + 2);
    }

    /** How many of the responder's questions come from each topic, by topic id. */
    private Map<Long, Integer> porTema(Activity responder) {
        Map<Long, Integer> porTema = new HashMap<>();
        for (int i = 0; i < preguntas(responder).getAdapter().getItemCount(); i++) {
            // Looks up each cell's topic by its question text and adds 1 to that topic id's count.
            porTema.merge(temas.get(pregunta(cell(responder, i))), 1, Integer::sum);
        }
        return porTema;
    }

    /** Taps the right answer of the question, or the one after it. */
    private void answer(Activity responder, int position, boolean right) {
        View cell = cell(responder, position);
        int correcta = correctas.get(pregunta(cell));
        // A wrong answer taps the next option, wrapping around: correct 1 taps 2, 2 taps 3, and 3
        // taps 1, so it never taps the correct one.
        int respuesta = right ? correcta : correcta % 3 + 1;
        int[] ids = {R.id.ly_pregunta_respuesta1, R.id.ly_pregunta_respuesta2, R.id.ly_pregunta_respuesta3};
        cell.findViewById(ids[respuesta - 1]).performClick();
        // Runs whatever the click posted to the main looper before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An answered question shows its check icons and takes no other answer. */
    private static boolean answered(Activity responder, int position) {
        View cell = cell(responder, position);
        return cell.findViewById(R.id.img_pregunta_respuesta1).getVisibility() == View.VISIBLE
                && !cell.findViewById(R.id.ly_pregunta_respuesta1).isEnabled();
    }

    private static CustomAlertDialog alertShowing(int texto) {
        // Lets a dialog posted by the last tap appear before the latest dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();
        CustomAlertDialog dialog = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Matching the text ensures this is the expected dialog, not an earlier one still recorded
        // as the latest.
        assertEquals(RuntimeEnvironment.getApplication().getString(texto),
                ((TextView) dialog.findViewById(R.id.txt_dialog_texto)).getText().toString());
        return dialog;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "mm:ss" or "hh:mm:ss" in seconds. */
    private static long seconds(String duracion) {
        long total = 0;
        for (String part : duracion.split(":")) {
            // Each part multiplies the running total by 60 before adding itself. "10:00" gives
            // 600, and "01:02:03" gives (1·60+2)·60+3 = 3723.
            total = total * 60 + Long.parseLong(part);
        }
        return total;
    }
}
