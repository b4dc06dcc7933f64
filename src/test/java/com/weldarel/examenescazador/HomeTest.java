/*
 * Tests Home under Robolectric: the first-run dialogs and their rejection path, the drawer items,
 * sign-out from settings, the privacy screen, a failing review prompt, the notifications banner
 * and the footer links. Each test signs in, then either stores the first run as done with
 * firstRunDone or walks the dialogs itself. It opens Home either directly with home or through the
 * launcher and splash with launchToHome. Dialogs are found newest first among Robolectric's shown
 * dialogs by showing. Started screens are read from AppDriver.next, or from the activity shadow's
 * next started intent when only the intent matters.
 */
package com.weldarel.examenescazador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.UI.AboutActivity;
import com.weldarel.examenescazador.UI.ContribucionActivity;
import com.weldarel.examenescazador.UI.Dialogs.BienvenidaDialog;
import com.weldarel.examenescazador.UI.Dialogs.CustomAlertDialog;
import com.weldarel.examenescazador.UI.Dialogs.PrivacyTermsOfUseDialog;
import com.weldarel.examenescazador.UI.HomeActivity;
import com.weldarel.examenescazador.UI.HomeFragment;
import com.weldarel.examenescazador.UI.LoginActivity;
import com.weldarel.examenescazador.UI.PonerNotaActivity;
import com.weldarel.examenescazador.UI.PrivacidadActivity;
import com.weldarel.examenescazador.UI.PrivacidadFileActivity;
import com.weldarel.examenescazador.UI.SettingsActivity;
import com.weldarel.examenescazador.UI.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J11, J12, J13: Home around the exams. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String EMAIL = "cazador@correo.es";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        // Unlike the download tests, no validated network is set up here.
        AppDriver.boot();
    }

    @Test
    public void firstRunShowsTermsThenPolicyThenWelcomeAndASecondRunNone() throws Exception {
        AppDriver.signIn(EMAIL);
        HomeActivity home = launchToHome();

        // Checks the order terms, then policy, then welcome. After that no dialog may remain
        // showing, and both acceptance times must be stored as positive values.
        acceptFirstRunDialogs(true);
        assertNull(showing(Dialog.class));
        assertTrue(dataManager().getAcceptedTermsOfUse(context) > 0 && dataManager().getAcceptedPrivacyPolicy(context) > 0);

        // Finishing and relaunching through the launcher shows that the stored acceptances
        // suppress every first-run dialog on the second start.
        home.finish();
        launchToHome();
        assertNull(showing(PrivacyTermsOfUseDialog.class));
        assertNull(showing(BienvenidaDialog.class));
    }

    @Test
    public void rejectingTheTermsOffersOnlyLeaving() throws Exception {
        AppDriver.signIn(EMAIL);
        HomeActivity home = home();

        // The first rejection shows a notice with the required-text message. Accepting that notice
        // brings back the terms dialog and leaves Home open.
        showing(PrivacyTermsOfUseDialog.class).findViewById(R.id.btn_dialog_reject).performClick();
        Dialog notice = showing(CustomAlertDialog.class);
        assertEquals(context.getString(R.string.dialog_required), ((TextView) notice.findViewById(R.id.txt_dialog_texto)).getText().toString());

        notice.findViewById(R.id.btn_dialog_texto_generico_aceptar).performClick();
        assertNotNull(showing(PrivacyTermsOfUseDialog.class));
        assertFalse(home.isFinishing());

        // Lets the re-shown terms dialog settle before the second rejection. On this second
        // notice, the cancel button is labelled as leaving.
        AppDriver.idle(300);
        showing(PrivacyTermsOfUseDialog.class).findViewById(R.id.btn_dialog_reject).performClick();
        Button salir = showing(CustomAlertDialog.class).findViewById(R.id.btn_dialog_texto_generico_cancelar);
        assertEquals(context.getString(R.string.dialog_salir), salir.getText().toString());
        salir.performClick();
        assertTrue(home.isFinishing());
        // Leaving finishes Home without storing acceptance of the latest terms.
        assertFalse(dataManager().getAcceptedLastTermsOfUse(context));
    }

    @Test
    public void eachDrawerItemOpensItsScreenOrDialog() throws Exception {
        AppDriver.signIn(EMAIL);
        firstRunDone();
        HomeActivity home = home();
        NavigationView drawer = home.findViewById(R.id.navigation_menu);
        // The drawer header shows the signed-in e-mail.
        assertEquals(EMAIL, ((TextView) drawer.getHeaderView(0).findViewById(R.id.header_email)).getText().toString());

        // Each choice returns the screen it started, so every line checks one drawer item's
        // target.
        assertTrue(choose(drawer, R.id.menu_settings) instanceof SettingsActivity);
        assertTrue(choose(drawer, R.id.menu_about) instanceof AboutActivity);
        assertTrue(choose(drawer, R.id.menu_comprar) instanceof ContribucionActivity);
        assertTrue(choose(drawer, R.id.menu_privacidad) instanceof PrivacidadActivity);

        // The rate item starts no screen and shows a dialog. Its positive button starts a store
        // intent, and the idle lets that intent be posted before it is read.
        assertNull(choose(drawer, R.id.menu_rate));
        AlertDialog rate = showing(AlertDialog.class);
        assertEquals(context.getString(R.string.rate_now_title), ((TextView) rate.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertEquals("market://details?id=com.weldarel.examenescazador", shadowOf(home).getNextStartedActivity().getDataString());

        ViewGroup column = (ViewGroup) home.findViewById(R.id.viewpager).getParent();
        // The index depends on the column's child order, so adding or moving a view in that column
        // changes which view this clicks.
        column.getChildAt(column.getChildCount() - 2).performClick(); // Home's own imgDianary, under the pages, above its word
        assertTrue(AppDriver.next() instanceof PonerNotaActivity);
    }

    @Test
    public void signingOutInSettingsSendsTheNextStartToLogin() throws Exception {
        AppDriver.signIn(EMAIL);
        firstRunDone();
        HomeActivity home = home();
        Activity settings = choose(home.findViewById(R.id.navigation_menu), R.id.menu_settings);
        // Settings shows the signed-in e-mail before sign-out.
        assertEquals(EMAIL, ((TextView) settings.findViewById(R.id.txt_settings_email)).getText().toString());

        settings.findViewById(R.id.btn_cerrar_sesion).performClick();
        assertTrue(AppDriver.next() instanceof LoginActivity);

        // A fresh launcher start that lands on Login shows that the sign-out was stored, not only
        // acted on by the open screen.
        AppDriver.start(AppDriver.launcherIntent());
        assertTrue(AppDriver.waitForNext(15000) instanceof LoginActivity);
    }

    @Test
    public void privacyScreenShowsBothDocumentsAcceptedAfterAFirstRunAndOpensEach() throws Exception {
        AppDriver.signIn(EMAIL);
        HomeActivity home = home();
        // Accepts both documents without the order checks, so the privacy screen then shows
        // check_yes for each.
        acceptFirstRunDialogs(false);

        Activity privacidad = choose(home.findViewById(R.id.navigation_menu), R.id.menu_privacidad);
        assertEquals(R.drawable.check_yes, shadowOf(((ImageView) privacidad.findViewById(R.id.img_terminos_uso)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.check_yes, shadowOf(((ImageView) privacidad.findViewById(R.id.img_politica_privacidad)).getDrawable()).getCreatedFromResId());

        privacidad.findViewById(R.id.buttonTerminosUso).performClick();
        // Each button opens the document screen with its own title, and the shown HTML is checked
        // by its heading.
        assertTrue(documentShown(AppDriver.next(), R.string.btn_terminos_uso).contains("<h1>Terms of use</h1>"));
        privacidad.findViewById(R.id.buttonPoliticaPrivacidad).performClick();
        assertTrue(documentShown(AppDriver.next(), R.string.btn_politica_privacidad).contains("<h1>Privacy policy</h1>"));
    }

    @Test
    public void aFailingReviewPromptIsRecordedAndTheUserStaysOnHome() throws Exception {
        AppDriver.signIn(EMAIL);
        firstRunDone();
        HomeActivity home = home();

        // Home's review prompt fails under the test. The poll waits up to 10 seconds for the
        // failure text in a file under the app's data folder, and Home must stay open with no
        // screen started.
        assertTrue(AppDriver.waitFor(() -> recorded("ReviewException") != null, 10000));
        assertFalse(home.isFinishing());
        assertNull(AppDriver.next());
    }

    @Test
    public void withNotificationsOffTheBannerAndThePermissionRequestShowAndGrantingHidesTheBanner() throws Exception {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are turned off before Home starts, so the banner is visible from the first
        // layout.
        shadowOf(notificationManager).setNotificationsEnabled(false);
        AppDriver.signIn(EMAIL);
        firstRunDone();
        HomeActivity home = home();
        View banner = home.findViewById(R.id.txt_no_notification);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        // Tapping the banner opens the app's notification settings by that intent action.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());

        // The dialog's positive button leads to the notification permission request under Home's
        // own request code.
        showing(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(HomeActivity.PERMISO_NOTIFICACIONES, request.requestCode);
        assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions[0]);

        // Notifications are enabled again before the granted result is delivered, so the state
        // Home reads after the result matches the grant.
        shadowOf(notificationManager).setNotificationsEnabled(true);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void footerShareWebInstagramAndCompanionAppStartTheirIntents() throws Exception {
        AppDriver.signIn(EMAIL);
        firstRunDone();
        HomeActivity home = home();
        // The footer views are searched inside HomeFragment's view. Home itself has another
        // imgDianary in its column, and searching from the activity could match that one instead.
        View footer = homeFragment(home).getView();

        footer.findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        // The share goes through a chooser that wraps the real send intent in EXTRA_INTENT, and
        // the shared text is the app's store link.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.weldarel.examenescazador",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        footer.findViewById(R.id.imgWeb).performClick();
        assertEquals("https://www.hunting-exams.example", shadowOf(home).getNextStartedActivity().getDataString());
        footer.findViewById(R.id.imgInstagram).performClick();
        assertEquals("http://instagram.com/_u/app_account", shadowOf(home).getNextStartedActivity().getDataString());
        footer.findViewById(R.id.imgDianary).performClick();
        assertEquals("market://details?id=com.example.companion", shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** Accepts the terms, then the policy, then closes the welcome, checking their order when asked. */
    private void acceptFirstRunDialogs(boolean checkOrder) {
        if (checkOrder) {
            assertEquals(context.getString(R.string.dialog_terms_of_use), dialogText(PrivacyTermsOfUseDialog.class));
        }
        // The same dialog type shows the terms first and then the policy, so each step taps the
        // newest showing one.
        showing(PrivacyTermsOfUseDialog.class).findViewById(R.id.btn_dialog_ok).performClick();
        if (checkOrder) {
            assertEquals(context.getString(R.string.dialog_privacy_policy), dialogText(PrivacyTermsOfUseDialog.class));
            assertNull(showing(BienvenidaDialog.class));
        }
        showing(PrivacyTermsOfUseDialog.class).findViewById(R.id.btn_dialog_ok).performClick();
        // The welcome dialog comes only after both documents are accepted.
        showing(BienvenidaDialog.class).findViewById(R.id.btn_dialog_bienvenida_entendido).performClick();
    }

    /** What the first run's dialogs leave stored. */
    private void firstRunDone() {
        // Stores the same flags the first-run dialogs leave, so Home opens without any of them.
        dataManager().setAcceptedLastTermsOfUse(context, true);
        dataManager().setAcceptedLastPrivacyPolicy(context, true);
        dataManager().setPrimeraEjecucionDialogoMostrado(context);
    }

    private HomeActivity home() throws Exception {
        HomeActivity home = (HomeActivity) AppDriver.start(new Intent(context, HomeActivity.class));
        // The 300 ms idle lets Home's startup work and any dialogs it opens run before the test
        // looks at them.
        AppDriver.idle(300);
        return home;
    }

    private static HomeActivity launchToHome() throws Exception {
        Activity screen = AppDriver.start(AppDriver.launcherIntent());
        // The launcher may pass through the splash screen, so the loop waits for each next screen
        // until one is not splash. The cast then fails if that screen is not Home.
        while (screen instanceof SplashActivity) {
            screen = AppDriver.waitForNext(15000);
        }
        AppDriver.idle(300);
        return (HomeActivity) screen;
    }

    /** Taps the drawer item; the screen it opened, or null when it opened none. */
    private static Activity choose(NavigationView drawer, int item) throws Exception {
        // Runs the item's action as a tap would. Activities it starts are then read through
        // AppDriver.next.
        drawer.getMenu().performIdentifierAction(item, 0);
        return AppDriver.next();
    }

    private static Fragment homeFragment(HomeActivity home) {
        // Returns the first HomeFragment among the attached fragments, or null if none is
        // attached.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return fragment;
            }
        }
        return null;
    }

    /** The latest dialog shown of that type that is still showing, or null. */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T showing(Class<T> type) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walking from the end finds the most recently shown dialog. isShowing skips dialogs that
        // were shown earlier and have since been dismissed.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return (T) dialogs.get(i);
            }
        }
        return null;
    }

    private static String dialogText(Class<? extends Dialog> type) {
        // Reads the message text of the newest showing dialog of that type. If none is showing,
        // showing returns null and this call throws.
        return ((TextView) showing(type).findViewById(R.id.txt_dialog)).getText().toString();
    }

    /** The HTML the document screen shows, after checking its title. */
    private String documentShown(Activity screen, int title) {
        assertTrue(screen instanceof PrivacidadFileActivity);
        assertEquals(context.getString(title), screen.getIntent().getStringExtra(PrivacidadActivity.TITLE));
        // The WebView's last loaded data holds the document as Base64, which is decoded as UTF-8
        // here.
        String data = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadData().data;
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** The file of the app's data folder that Crashlytics wrote a text into, or null. */
    private File recorded(String text) {
        // Reads every regular file under the data folder as ISO-8859-1, so any bytes map to
        // characters without decoding errors. Unreadable files and a failed walk count as not
        // found, so the caller's poll simply tries again.
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(context.getDataDir().toPath())) {
            return files.filter(Files::isRegularFile).filter(f -> {
                try {
                    return new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains(text);
                } catch (IOException e) {
                    return false;
                }
            }).map(java.nio.file.Path::toFile).findFirst().orElse(null);
        } catch (IOException e) {
            return null;
        }
    }

    private static DataManager dataManager() {
        // Every test reads and writes the stored flags through the singleton's DataManager.
        return Controlador.getInstance().getDataManager();
    }
}
