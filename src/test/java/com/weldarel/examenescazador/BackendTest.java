package com.weldarel.examenescazador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.weldarel.examenescazador.Managers.Callbacks.AnunciosCallback;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;
import com.weldarel.examenescazador.Managers.APIManager;
import com.weldarel.examenescazador.Managers.executors.ExamenesCazadorCheckServerExecutor;
import com.weldarel.examenescazador.Managers.executors.ExamenesCazadorOfflineCheckServerExecutor;
import com.weldarel.examenescazador.UI.HomeActivity;
import com.weldarel.examenescazador.UI.Utils.NetworkUtility;

import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.server.BackendServer;

/** Issue 4: the app against the backend stand-in (contribution check, offline banner, server re-check, ads). */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private static final String EMAIL = "ana@correo.test";


    private Application app;
    private DataManager dataManager;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        AppDriver.boot();
        AppDriver.serverLog.clear();
        app = RuntimeEnvironment.getApplication();
        dataManager = Controlador.getInstance().getDataManager();
    }

    // J1: the contribution check of a signed-in start.

    @Test
    public void signedInStartAsksForTheContributionOnceAndReachesHomeWithAds() throws Exception {
        AppDriver.signIn(EMAIL);
        dataManager.setAdsFreeUser(app, true);

        AppDriver.startToHome();

        assertEquals(List.of("POST /contribucion/buscar email=" + EMAIL + " -> status 1 [200]"), requests("POST /contribucion/buscar"));
        assertFalse(dataManager.isAdsFreeUser(app));
    }

    @Test
    public void withTheServerDownTheContributionErrorStillReachesHomeAndLeavesTheFlag() throws Exception {
        AppDriver.stopBackend();
        AppDriver.signIn(EMAIL);
        dataManager.setAdsFreeUser(app, true);

        AppDriver.startToHome();

        assertTrue(dataManager.isAdsFreeUser(app));
        assertFalse(dataManager.isCheckedAdsFreeUser(app));
    }

    // J10: the offline banner.

    @Test
    public void offlineBannerShowsWhenTheNetworkIsLostAndATapHidesItOnceThePingAnswers() throws Exception {
        AppDriver.signIn(EMAIL);
        Activity home = AppDriver.startToHome();
        // The start-up download pings the server too: it is let end first, so only the tap's ping counts here.
        WorkManager.getInstance(home).cancelAllWork();
        AppDriver.idle(1000);
        TextView banner = home.findViewById(R.id.txt_offline);
        assertEquals(View.GONE, banner.getVisibility());

        network(false, true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(home.getString(R.string.modo_offline_no_internet), banner.getText().toString());

        network(true, false);
        // A tap as ShadowView.clickOn makes it, less its idling: the ping may answer within that idle.
        assertTrue(banner.isShown() && banner.isEnabled());
        banner.performClick();
        assertEquals(home.getString(R.string.modo_offline_check), banner.getText().toString());
        assertTrue(waitUntil(() -> banner.getVisibility() == View.GONE, 10000));
        assertEquals(List.of("GET /ping [200]"), requests("GET /ping"));
        assertTrue(Controlador.getInstance().isServerUp());
    }

    @Test
    public void aTapWhileTheNetworkIsStillLostShowsOfflineAgainWithoutAPing() throws Exception {
        AppDriver.signIn(EMAIL);
        Activity home = AppDriver.startToHome();
        TextView banner = home.findViewById(R.id.txt_offline);
        network(false, true);

        ShadowView.clickOn(banner);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(home.getString(R.string.modo_offline_no_internet), banner.getText().toString());
        assertTrue(requests("GET /ping").isEmpty());
    }

    @Test
    public void aBroadcastWithTheNetworkBackHidesTheBannerAndPingsTheServer() throws Exception {
        AppDriver.signIn(EMAIL);
        Activity home = AppDriver.startToHome();
        TextView banner = home.findViewById(R.id.txt_offline);
        network(false, true);

        network(true, true);

        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(waitUntil(() -> Controlador.getInstance().isServerUp(), 10000));
        assertEquals(List.of("GET /ping [200]"), requests("GET /ping"));
    }

    // The 30-second re-check while the server is down.

    @Test
    public void withTheServerDownAtStartThePingFailsAndTheReCheckRepeatsUntilTheServerAnswers() throws Exception {
        AppDriver.stopBackend();
        AppDriver.signIn(EMAIL);
        AppDriver.startToHome();
        NetworkUtility networkUtility = Controlador.getInstance().getNetworkUtility();

        // Losing and regaining the network makes the app ping the server: it is down.
        network(false, true);
        network(true, true);
        assertTrue(waitUntil(() -> logged("ExamenesCazadorCheckServerExecutor", "¡No hay conexión al servidor!") == 1
                && reCheckPending(networkUtility), 10000));
        assertFalse(Controlador.getInstance().isServerUp());

        // 30 s later the re-check pings again: still down, so another one is scheduled.
        thirtySecondsPass();
        assertTrue(waitUntil(() -> logged(NetworkUtility.TAG, "¡No hay conexión al servidor!") == 1
                && reCheckPending(networkUtility), 10000));
        assertFalse(Controlador.getInstance().isServerUp());

        // The server is started again: the next re-check reaches it and the app counts it up.
        AppDriver.startBackend();
        thirtySecondsPass();
        assertTrue(waitUntil(() -> Controlador.getInstance().isServerUp(), 10000));
        assertEquals(List.of("GET /ping [200]"), requests("GET /ping"));
        assertEquals(1, logged(NetworkUtility.TAG, "¡Hay conexión al servidor!"));
        assertFalse(networkUtility.isEnqueueRetryingOnServer());
        // Each re-check's thread has ended with it.
        assertTrue(waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("serverOfflineRetryOnIt")), 10000));
    }

    @Test
    public void aReCheckWhosePingAnswersAnErrorAfterOneThatSucceededCountsTheServerDown() throws Exception {
        assertEquals(Boolean.TRUE, reCheck());
        System.setProperty(BackendServer.PING_STATUS_PROPERTY, "500");
        try {
            assertEquals(Boolean.FALSE, reCheck());
        } finally {
            System.clearProperty(BackendServer.PING_STATUS_PROPERTY);
        }
        assertEquals(List.of("GET /ping [200]", "GET /ping [500]"), requests("GET /ping"));
    }

    @Test
    public void aServerThatAcceptsTheConnectionButNeverAnswersEndsBothChecksAsDown() throws Exception {
        AppDriver.stopBackend();
        try (ServerSocket silent = new ServerSocket(Integer.getInteger(BackendServer.PORT_PROPERTY, 8443), 50, InetAddress.getLoopbackAddress())) {
            dataManager.setLastCheckServerAvailable(app, new Date(0));
            AtomicReference<Boolean> reCheck = new AtomicReference<>();
            new ExamenesCazadorOfflineCheckServerExecutor(Controlador.getInstance(), app, reCheck::set).execute();
            AtomicReference<Boolean> check = new AtomicReference<>();
            new ExamenesCazadorCheckServerExecutor(Controlador.getInstance(), app, false, 4000L, check::set).execute();
            assertTrue(waitUntil(() -> check.get() != null && reCheck.get() != null, 20000));
            assertFalse(check.get());
            assertFalse(reCheck.get());
        }
    }

    // J8's request: the ads of the data folder, and the counts sent back.

    @Test
    public void getAnunciosReturnsTheAdsOfTheDataFolderAndSendsTheCountsThatAreNotZero() throws Exception {
        dataManager.setEmailAddress(app, EMAIL);
        AnuncioJSON seen = AnuncioJSON.deserializeFromJson("{\"anuncioId\":1,\"espacioPublicitarioId\":1,\"vecesSeenExamenes\":3,\"vecesClickExamenes\":1}");
        AnuncioJSON unseen = AnuncioJSON.deserializeFromJson("{\"anuncioId\":2,\"espacioPublicitarioId\":1}");
        dataManager.persistirAnuncios(app, new ArrayList<>(List.of(seen, unseen)));

        AtomicReference<List<AnuncioJSON>> received = new AtomicReference<>();
        Controlador.getInstance().getAnuncios(app, new AnunciosCallback() {
            @Override
            public void onAnunciosRecibidos(List<AnuncioJSON> listaAnuncios) {
                received.set(listaAnuncios);
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(waitUntil(() -> received.get() != null, 10000));

        List<AnuncioJSON> data = APIManager.getJSONResponse().fromJson(
                new String(Files.readAllBytes(Paths.get("stubs/server/data/anuncios.json")), StandardCharsets.UTF_8),
                new TypeToken<List<AnuncioJSON>>() {}.getType());
        assertEquals(describe(data), describe(received.get()));
        assertEquals(List.of("POST /anuncios email=" + EMAIL + " vistos/clicks: [anuncio 1/espacio 1 vistos=3 clicks=1] -> 3 anuncios [200]"),
                requests("POST /anuncios email=" + EMAIL + " vistos/clicks: [anuncio 1/"));
    }

    // Helpers

    /**
     * A later start of a user who signed in before: the encryption step is done, and EMAIL is signed in with the
     * Firebase Auth stand-in's e-mail link and stored, as the sign-in flow does.
     */
    /** The network as the system reports it, then (with broadcast) the connectivity broadcast the system sends. */
    private void network(boolean connected, boolean broadcast) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What one run of the 30-second re-check reports, past the 29 s since the last check, or null after 10 s. */
    private Boolean reCheck() throws InterruptedException {
        dataManager.setLastCheckServerAvailable(app, new Date(0));
        AtomicReference<Boolean> result = new AtomicReference<>();
        new ExamenesCazadorOfflineCheckServerExecutor(Controlador.getInstance(), app, result::set).execute();
        waitUntil(() -> result.get() != null, 10000);
        return result.get();
    }

    /** A re-check is scheduled and no check is running. */
    private static boolean reCheckPending(NetworkUtility networkUtility) {
        return networkUtility.isEnqueueRetryingOnServer() && !networkUtility.isTryingOnServer()
                && !ExamenesCazadorCheckServerExecutor.Companion.getRUNNING() && !ExamenesCazadorOfflineCheckServerExecutor.RUNNING;
    }

    /**
     * 30 s pass: Robolectric's clock, which runs the re-check's delay, and the wall clock, which the app reads
     * (new Date()) against the stored time of the last check, each move on by 30 s.
     */
    private void thirtySecondsPass() {
        dataManager.setLastCheckServerAvailable(app, new Date(dataManager.getLastCheckServerAvailable(app) - 30000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    /** Runs what is due on the main looper, without moving the clock, until the condition holds. */
    private static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    private static List<String> requests(String prefix) {
        return AppDriver.serverLog.stream().filter(line -> line.startsWith(prefix)).collect(Collectors.toList());
    }

    private static long logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> message.equals(item.msg)).count();
    }

    private static List<String> describe(List<AnuncioJSON> anuncios) {
        return anuncios.stream().map(a -> a.getAnuncioId() + " " + a.getFriendlyURL() + " " + a.getTitulo() + " " + a.getBannerURL())
                .collect(Collectors.toList());
    }

    /** Passes stdout on and keeps the backend stand-in's lines. */
}
