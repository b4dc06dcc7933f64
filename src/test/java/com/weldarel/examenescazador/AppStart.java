package com.weldarel.examenescazador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (host side only): runs the app under Robolectric from the launcher activity, follows the activities it
 * starts and prints each screen it reaches. Options: -Dstart.email=… is typed on LoginActivity, then the sign-in link
 * that the Firebase Auth stand-in logs is opened on SplashActivity; -Dstart.offline=true starts without network.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.startBackend();
        AppDriver.boot();
        if (Boolean.getBoolean("start.offline")) {
            ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        String email = System.getProperty("start.email");
        Activity screen = AppDriver.start(AppDriver.launcherIntent());
        for (int step = 0; screen != null && step < 12; step++) {
            AppDriver.idle(1500);
            System.out.println("[start] " + screen.getClass().getSimpleName() + " " + AppDriver.visibleTexts(screen));
            Activity next = AppDriver.next();
            if (next == null && email != null && screen.getClass().getSimpleName().equals("LoginActivity")) {
                ((EditText) screen.findViewById(R.id.txtEmail)).setText(email);
                ((Button) screen.findViewById(R.id.btnLogin)).performClick();
                AppDriver.idle(1500);
                System.out.println("[start] " + screen.getClass().getSimpleName() + " " + AppDriver.visibleTexts(screen));
                email = null;
                String link = AppDriver.signInLink();
                if (link != null) {
                    System.out.println("[start] opening " + link);
                    next = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                            .setClassName(screen, AppDriver.launcherIntent().getComponent().getClassName()));
                }
            }
            screen = next;
        }
        AppDriver.stopBackend();
    }
}
