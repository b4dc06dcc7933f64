/*
 * Robolectric tests of the ad flow against the backend that AppDriver starts. Each setUp boots the
 * app, reads the DataManager and reports a validated network. Most tests then sign in, build
 * activities and wait on WorkManager tags and on visible texts. Helpers take the next started
 * Intent, find Home ad slots by their description, pick the last ads POST from AppDriver.serverLog
 * and check whether all work under a tag has finished.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;
import com.weldarel.examenescazador.Managers.Modelo.Examen;
import com.weldarel.examenescazador.Managers.workers.AnunciosPromocionesWorker;
import com.weldarel.examenescazador.Managers.workers.DownloadImageMobileWorker;
import com.weldarel.examenescazador.UI.HomeActivity;
import com.weldarel.examenescazador.UI.PracticasActivity;
import com.weldarel.examenescazador.UI.TemasActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;


/** J8: ads downloaded by the workers, shown on Home and the other screens, views and clicks counted. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static final String EMAIL = "cazador@correo.es";
    /**
     * Upper bound in ms for each wait on the workers and on the screens they fill.
     */
    private static final long WORKERS_MS = 60000;


    private final Context context = RuntimeEnvironment.getApplication();
    private DataManager data;

    /**
     * The backend is started before the app boots, and the DataManager is read from the
     * Controlador singleton only after boot.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        AppDriver.boot();
        data = Controlador.getInstance().getDataManager();
        AppDriver.validatedNetwork();
    }

    @Test
    public void homeAndTemasShowTheirAdsAndAWebClickIsSentWithTheNextDownload() throws Exception {
        ActivityController<HomeActivity> home = signedInStartToHome();
        // Passes only when both ad workers have finished, Home shows a downloaded advertiser's
        // name and the first exam block is shown.
        assertTrue(AppDriver.waitFor(() -> finished("ANUNCIOS_PROMOCIONES") && finished("DOWNLOAD_IMAGE_MOBILE")
                && AppDriver.visibleTexts(home.get()).contains("Autoescuela de Caza Sierra")
                && home.get().findViewById(R.id.ly_examen_0).isShown(), WORKERS_MS));

        home.get().findViewById(R.id.txt_examen_0_practicar).performClick();
        Intent toTemas = nextIntent();
        // Robolectric does not run the lifecycle of a started activity, so Home is paused and
        // stopped by hand before Temas is built from the captured Intent.
        home.pause().stop();
        ActivityController<TemasActivity> temas = Robolectric.buildActivity(TemasActivity.class, toTemas).setup();
        List<String> texts = AppDriver.visibleTexts(temas.get());
        assertTrue(texts.contains("Club de Tiro Los Pinos"));
        assertTrue(texts.contains("Prepara el examen con nuestras jornadas de tiro"));

        temas.get().findViewById(R.id.publicidadGolinkButtonId).performClick();
        Intent web = nextIntent();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The Temas ad button opens a VIEW intent on the advertiser's web address.
        assertEquals("https://club-de-tiro-los-pinos.test/", web.getDataString());

        // Back on Home: the banner its worker downloaded, and the advertiser's name of the ad without one.
        temas.get().onBackPressed();
        // Pausing Temas, restarting and resuming Home, then stopping Temas follows the order
        // Android uses when going back.
        temas.pause();
        home.restart().resume();
        temas.stop().destroy();
        ImageView banner = (ImageView) slotView(home.get(), "Todo para tu primera temporada de caza", 1);
        assertTrue(banner.isShown());
        Bitmap bitmap = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        // A 32 by 16 bitmap shows that the drawable is the downloaded banner.
        assertEquals(32, bitmap.getWidth());
        assertEquals(16, bitmap.getHeight());
        texts = AppDriver.visibleTexts(home.get());
        assertFalse(texts.contains("Armería El Coto"));
        assertTrue(texts.contains("Autoescuela de Caza Sierra"));

        // Twelve hours later the next download sends the view and the click back.
        int from = AppDriver.serverLog.size();
        // Moving the last sync twelve hours back lets the next worker run download again.
        data.setLastSyncAnuncios(context, new Date(System.currentTimeMillis() - 12 * 3600 * 1000L));
        // KEEP with the worker's unique name does not add this request while a run under that name
        // is pending.
        WorkManager.getInstance(context).beginUniqueWork("ANUNCIOS_PROMOCIONES_WORKER", ExistingWorkPolicy.KEEP,
                AnunciosPromocionesWorker.getOneTimeWorkRequest(context)).enqueue();
        assertTrue(AppDriver.waitFor(() -> anunciosRequest(from) != null, WORKERS_MS));
        // The request is the failure message, so a failed check shows what was sent.
        assertTrue(anunciosRequest(from), anunciosRequest(from).contains("anuncio 3/espacio 2 vistos=1 clicks=1"));
    }

    @Test
    public void homeAdsWriteToAndCallTheirAdvertisersAndAScreenWithoutAnAdInvitesToAdvertise() throws Exception {
        AppDriver.signIn(EMAIL);
        // Home is built straight from an Intent, without the launcher chain of the first test.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class)).setup();
        // The banner worker is not awaited: this test uses only the texts and buttons.
        assertTrue(AppDriver.waitFor(() -> finished("ANUNCIOS_PROMOCIONES")
                && AppDriver.visibleTexts(home.get()).contains("Autoescuela de Caza Sierra")
                && home.get().findViewById(R.id.ly_examen_0).isShown(), WORKERS_MS));

        // which = 2 picks the slot's button; the e-mail ad's button opens SENDTO and the phone
        // ad's button opens DIAL.
        slotView(home.get(), "Todo para tu primera temporada de caza", 2).performClick();
        Intent email = nextIntent();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:tienda@armeria-el-coto.test", email.getDataString());
        slotView(home.get(), "Clases presenciales para el examen del cazador", 2).performClick();
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:600000000", call.getDataString());
        // Two ads for Home and two exams: the third slot stays empty.
        assertFalse(home.get().findViewById(R.id.ly_publicidad_main_activity_2).isShown());

        // No ad is tagged for the practices screen: its block shows the invitation, not another screen's ad.
        home.get().findViewById(R.id.txt_examen_0_practicas).performClick();
        List<String> texts = AppDriver.visibleTexts(AppDriver.start(nextIntent()));
        assertTrue(texts.contains(context.getString(R.string.publicidad_ejemplo_go_title)));
        assertFalse(texts.contains("Club de Tiro Los Pinos"));
    }

    @Test
    public void anAdsFreeUserSeesNoAdsAndTheWorkerDownloadsNone() throws Exception {
        AppDriver.signIn(EMAIL);
        // Set before Home is built, so the ads worker already sees an ads-free user.
        data.setAdsFreeUser(context, true);
        // Marks the log before Home starts, so a null from anunciosRequest proves no ads POST was
        // made in this test.
        int from = AppDriver.serverLog.size();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class)).setup();
        assertTrue(AppDriver.waitFor(() -> finished("ANUNCIOS_PROMOCIONES") && home.get().findViewById(R.id.ly_examen_0).isShown(), WORKERS_MS));
        assertNull(anunciosRequest(from));
        // All five Home ad slots are checked.
        for (int slot : new int[]{R.id.ly_publicidad_main_activity_0, R.id.ly_publicidad_main_activity_1,
                R.id.ly_publicidad_main_activity_2, R.id.ly_publicidad_main_activity_3, R.id.ly_publicidad_main_activity_4}) {
            assertFalse(home.get().findViewById(slot).isShown());
        }

        home.get().findViewById(R.id.txt_examen_0_practicar).performClick();
        Activity temas = AppDriver.start(nextIntent());
        assertTrue(temas instanceof TemasActivity);
        // The Temas screen hides its single ad block as well.
        assertFalse(temas.findViewById(R.id.ly_publicidad_main_activity).isShown());
    }

    /** Two ads for one screen that each last less than a day are weighed as one-day ads: the first is shown. */
    @Test
    public void adsLastingLessThanADayAreWeighedAndShown() throws Exception {
        // Both ads run from an hour before now to an hour after, so each lasts two hours, under a
        // day, on the same screen's friendlyURL.
        List<AnuncioJSON> anuncios = new ArrayList<>();
        for (String anunciante : new String[]{"Armería El Coto", "Club de Tiro Los Pinos"}) {
            AnuncioJSON anuncio = new AnuncioJSON();
            anuncio.setAnunciante(anunciante);
            anuncio.setFriendlyURL("examenes-cazador-practicas");
            anuncio.setFechaDesde(new Date(System.currentTimeMillis() - 3600000L));
            anuncio.setFechaHasta(new Date(System.currentTimeMillis() + 3600000L));
            anuncios.add(anuncio);
        }
        // Persisted directly, without the worker or the server.
        data.persistirAnuncios(context, anuncios);
        Examen examen = new Examen(1, "Examen del cazador", "Modelo 1", 2, 10, 3, 4, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, true, 1735689600000L);
        // The exam is passed under the "examen" extra.
        List<String> texts = AppDriver.visibleTexts(AppDriver.start(new Intent(context, PracticasActivity.class).putExtra("examen", examen)));
        assertTrue(texts.contains("Armería El Coto"));
        assertFalse(texts.contains("Club de Tiro Los Pinos"));
    }

    @Test
    public void aBannerDownloadRunInOfflineModeIsRetried() throws Exception {
        // Offline mode is set before the banner work is enqueued.
        Controlador.getInstance().setModoOffline(true);
        AnuncioJSON anuncio = AnuncioJSON.deserializeFromJson("{\"anuncioId\":1,\"bannerURL\":\"/banner-armeria.png\"}");
        OneTimeWorkRequest request = DownloadImageMobileWorker.getOneTimeWorkRequest(context, anuncio);
        WorkManager.getInstance(context).enqueue(request);
        // Stops waiting after one attempt that is no longer running, or once the work has
        // finished; ENQUEUED afterwards means the worker asked for a retry instead of succeeding
        // or failing.
        assertTrue(AppDriver.waitFor(() -> work(request).getRunAttemptCount() == 1 && work(request).getState() != WorkInfo.State.RUNNING
                || work(request).getState().isFinished(), WORKERS_MS));
        assertEquals(WorkInfo.State.ENQUEUED, work(request).getState());
    }

    /**
     * Blocks on the future and turns checked exceptions into AssertionError, so the wait lambdas
     * can call it.
     */
    private static WorkInfo work(OneTimeWorkRequest request) {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfoById(request.getId()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A signed-in start from the launcher, following the activities it starts up to Home. */
    private ActivityController<HomeActivity> signedInStartToHome() throws Exception {
        // The loop idles 50 ms per turn for up to 20 s, launching each started activity that is
        // not Home so the start chain goes on; Home is set up and returned.
        AppDriver.signIn(EMAIL);
        AppDriver.start(AppDriver.launcherIntent());
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            AppDriver.idle(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                return Robolectric.buildActivity(HomeActivity.class, next).setup();
            } else if (next != null) {
                AppDriver.start(next);
            }
        }
        throw new AssertionError("Home not reached");
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so consecutive calls walk through the
     * started activities in order; none fails the test.
     */
    private static Intent nextIntent() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The last ads request the server received since its log had from lines. */
    private static String anunciosRequest(int from) {
        // Later matches overwrite earlier ones, so the last POST wins; null when there is none.
        String request = null;
        for (String line : AppDriver.serverLog.subList(from, AppDriver.serverLog.size())) {
            if (line.startsWith("POST /anuncios")) {
                request = line;
            }
        }
        return request;
    }

    /** In the Home ad slot whose description is titulo: its image (1) or its button (2). */
    private static View slotView(Activity home, String titulo, int which) {
        // One row per Home slot holds its description, image and button ids; which indexes into
        // the matched row.
        int[][] slots = {
                {R.id.publicidadDescripcionTxt0, R.id.publicidadTitleImg0, R.id.publicidadGolinkButtonId0},
                {R.id.publicidadDescripcionTxt1, R.id.publicidadTitleImg1, R.id.publicidadGolinkButtonId1},
                {R.id.publicidadDescripcionTxt2, R.id.publicidadTitleImg2, R.id.publicidadGolinkButtonId2}};
        for (int[] slot : slots) {
            if (((TextView) home.findViewById(slot[0])).getText().toString().equals(titulo)) {
                return home.findViewById(slot[which]);
            }
        }
        throw new AssertionError("no ad slot shows " + titulo);
    }

    /**
     * An empty result counts as unfinished, so a wait cannot pass before the worker has been
     * enqueued.
     */
    private static boolean finished(String tag) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(tag).get();
            if (infos.isEmpty()) {
                return false;
            }
            for (WorkInfo info : infos) {
                if (!info.getState().isFinished()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
