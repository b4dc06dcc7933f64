package com.weldarel.examenescazador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.UI.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;

/** Runs the app as a user does under Robolectric: from the launcher activity, following the activities it starts. */
public final class AppDriver {

    private static BackendServer server;

    /** The lines the backend stand-in prints, one per request ("GET /ping [200]"), as they go to stdout. */
    public static final List<String> serverLog = new CopyOnWriteArrayList<>();

    private AppDriver() {}

    /** The backend stand-in on this machine, at the port the tests point the app at. */
    public static synchronized void startBackend() throws Exception {
        if (!(System.out instanceof ServerLogTee)) {
            System.setOut(new ServerLogTee(System.out));
        }
        if (server == null) {
            server = BackendServer.start(Integer.getInteger(BackendServer.PORT_PROPERTY, 8443),
                    Paths.get(System.getProperty(BackendServer.DATA_PROPERTY, "stubs/server/data")));
        }
    }

    public static synchronized void stopBackend() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Singletons that outlive a test in Robolectric's class loader: a new process starts without them. */
    private static final String[] SINGLETONS = {
            "com.weldarel.examenescazador.Controlador", "com.weldarel.examenescazador.UI.Utils.NetworkUtility",
            "com.weldarel.examenescazador.Managers.util.ExamenesCazadorFirebaseAuthUtil",
            "com.weldarel.examenescazador.Managers.DBHelpers.ExamenDbHelper", "com.weldarel.examenescazador.Managers.DBHelpers.TemaDbHelper",
            "com.weldarel.examenescazador.Managers.DBHelpers.PreguntaDbHelper", "com.weldarel.examenescazador.Managers.DBHelpers.PracticaDbHelper",
            "com.weldarel.examenescazador.Managers.DBHelpers.PracticaPreguntaDbHelper", "com.weldarel.examenescazador.Managers.DBHelpers.FileMobileDbHelper",
            "com.google.firebase.auth.FirebaseAuth", "com.google.firebase.database.FirebaseDatabase",
            "androidx.work.impl.WorkManagerImpl", "androidx.startup.AppInitializer",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager"};

    /**
     * What the device does when the app's process starts: a process without the singletons of an earlier test,
     * and the content providers of the manifest created (Firebase, WorkManager, the file provider).
     */
    @SuppressWarnings("unchecked")
    public static void boot() throws Exception {
        FirebaseApp.clearInstancesForTest();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
        ProviderInfo[] providers = info.providers.clone();
        Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /** A device's network with internet access is validated; WorkManager's CONNECTED constraint asks for it. */
    public static void validatedNetwork() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(network, capabilities);
    }

    /** The intent the launcher sends: the MAIN/LAUNCHER activity of the manifest. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** The last sign-in link that the Firebase Auth stand-in logged ("sent"); null when none. */
    public static String signInLink() {
        String link = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuthStub")) {
            link = item.msg.substring(item.msg.indexOf("https://")).trim();
        }
        return link;
    }

    /** A user signed in by the e-mail link, as LoginActivity and the link leave one, past the first-run encryption. */
    public static void signIn(String email) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.sendSignInLinkToEmail(email, ActionCodeSettings.newBuilder().setHandleCodeInApp(true).build());
        auth.signInWithEmailLink(email, signInLink());
        DataManager dataManager = Controlador.getInstance().getDataManager();
        dataManager.setEmailAddress(RuntimeEnvironment.getApplication(), email);
        dataManager.setEncryptedDbSharedPreferencesProcessFinished(RuntimeEnvironment.getApplication(), true);
    }

    /** From the launcher, following the activities the app starts, to HomeActivity. */
    public static HomeActivity startToHome() throws ClassNotFoundException {
        Activity screen = start(launcherIntent());
        for (int step = 0; step < 5 && !(screen instanceof HomeActivity); step++) {
            screen = waitForNext(20000);
        }
        return (HomeActivity) screen;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app started, created and shown; null when it started none. */
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Lets time pass on the main looper while background threads work. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds; false when it does not within the time. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
        }
        return true;
    }

    /** Idles until the app starts an activity, and starts it. */
    public static Activity waitForNext(long timeoutMillis) throws ClassNotFoundException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            idle(50);
            Activity next = next();
            if (next != null) {
                return next;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The texts a user sees: the visible TextViews of the activity and of the dialog on top. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static final class ServerLogTee extends PrintStream {
        ServerLogTee(PrintStream out) {
            super(out, true);
        }

        @Override
        public void println(String line) {
            if (line != null && line.startsWith("[backend] ")) {
                serverLog.add(line.substring("[backend] ".length()));
            }
            super.println(line);
        }
    }
}
