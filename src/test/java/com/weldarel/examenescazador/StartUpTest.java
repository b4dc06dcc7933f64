/*
 * Walks the start-up screens in order through AppDriver. On a fresh install the app goes through
 * encryption and splash to login. The test types an address and opens the link AppDriver reports
 * as a VIEW intent on SplashActivity. The app must then end on Home with that address stored. The
 * other tests check that login refuses bad addresses without producing a link, and that an offline
 * start stops at a dialog that closes the app.
 */
package com.weldarel.examenescazador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldarel.examenescazador.UI.EncryptActivity;
import com.weldarel.examenescazador.UI.HomeActivity;
import com.weldarel.examenescazador.UI.LoginActivity;
import com.weldarel.examenescazador.UI.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J1 and J3: start-up through the encryption step and the e-mail link sign-in to Home. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        AppDriver.boot();
    }

    @Test
    public void freshInstallEncryptsThenSignsInByEmailLinkAndReachesHome() throws Exception {
        AppDriver.start(AppDriver.launcherIntent());
        // Each waitForNext returns the next screen started, waiting up to the given milliseconds.
        // A fresh install must pass encryption, then splash, before login.
        assertTrue(AppDriver.waitForNext(5000) instanceof EncryptActivity);
        assertTrue(AppDriver.waitForNext(5000) instanceof SplashActivity);
        Activity login = AppDriver.waitForNext(10000);
        assertTrue(login instanceof LoginActivity);

        ((EditText) login.findViewById(R.id.txtEmail)).setText("cazador@correo.es");
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
        AppDriver.idle(500);
        // The link produced for the typed address. Opening it through SplashActivity completes the
        // sign-in.
        String link = AppDriver.signInLink();
        AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(context, SplashActivity.class));

        Activity screen = AppDriver.waitForNext(10000);
        // Splash may be started more than once on the way to Home, so repeated splash screens are
        // skipped.
        while (screen instanceof SplashActivity) {
            screen = AppDriver.waitForNext(10000);
        }
        assertTrue(screen instanceof HomeActivity);
        assertEquals("cazador@correo.es", Controlador.getInstance().getDataManager().getEmailAddress(context));
    }

    @Test
    public void loginRefusesAnEmptyOrMalformedEmail() throws Exception {
        Activity login = AppDriver.start(new Intent(context, LoginActivity.class));
        EditText email = login.findViewById(R.id.txtEmail);
        // Both an empty text and one with nothing after the @ must set an error on the field.
        for (String typed : new String[]{"", "cazador@"}) {
            email.setText(typed);
            ((Button) login.findViewById(R.id.btnLogin)).performClick();
            AppDriver.idle(200);
            assertTrue(email.getError() != null);
        }
        // Neither attempt produced a link or left the login screen.
        assertNull(AppDriver.signInLink());
        assertNull(AppDriver.next());
    }

    @Test
    public void offlineStartShowsADialogWhoseOnlyButtonClosesTheApp() throws Exception {
        // Marks the encryption step finished, as after a first run.
        Controlador.getInstance().getDataManager().setEncryptedDbSharedPreferencesProcessFinished(context, true);
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Activity splash = AppDriver.start(AppDriver.launcherIntent());
        AppDriver.idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.text_no_check_version_no_internet_dialog),
                ((TextView) dialog.findViewById(R.id.txt_dialog_texto)).getText().toString());

        // Aceptar is the dialog's only button. It finishes the splash and starts nothing else.
        dialog.findViewById(R.id.btn_dialog_texto_generico_aceptar).performClick();
        assertTrue(splash.isFinishing());
        assertNull(AppDriver.next());
    }
}
