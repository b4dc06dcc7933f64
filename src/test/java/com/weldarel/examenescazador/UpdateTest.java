/*
 * Runs start-up against an in-app update offered by FakeAppUpdateManager and checks each dialog
 * and screen the app shows along the way. The PlayOnThisMachine shadow makes
 * AppUpdateManagerFactory.create return the static fake, which setUp replaces in each test. Each
 * test sets the update on offer, starts the launcher and plays the user's and Play's side through
 * the fake's methods. Priority 5 leads to the forced dialog and the mandatory flags, and priority
 * 1 leads to the recommended dialog. Flow results reach UpdateActivity through
 * callOnActivityResult.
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
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.weldarel.examenescazador.UI.HomeActivity;
import com.weldarel.examenescazador.UI.SplashActivity;
import com.weldarel.examenescazador.UI.UpdateActivity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** J2: an update Play offers at start-up, installed through UpdateActivity (Play's own FakeAppUpdateManager stands in). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateTest.PlayOnThisMachine.class)
public class UpdateTest {

    /** The app keeps AppUpdateManagerFactory.create; under the tests it hands out Play's FakeAppUpdateManager. */
    @Implements(AppUpdateManagerFactory.class)
    public static class PlayOnThisMachine {
        /**
         * Shared by the tests and the shadow. Whatever is stored here when the app calls create is
         * what the app gets, so it must be set before start-up.
         */
        static FakeAppUpdateManager fake;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            return fake;
        }
    }

    private FakeAppUpdateManager play;

    @Before
    public void setUp() throws Exception {
        AppDriver.startBackend();
        AppDriver.boot();
        Context ctx = RuntimeEnvironment.getApplication();
        // A new fake in each test, so no update state carries over from an earlier test.
        play = PlayOnThisMachine.fake = new FakeAppUpdateManager(ctx);
        // Marks the encryption step finished, as after a first run.
        Controlador.getInstance().getDataManager().setEncryptedDbSharedPreferencesProcessFinished(ctx, true);
        Controlador.getInstance().getDataManager().setTestUser(ctx, true);
    }

    @Test
    public void mandatoryUpdateRunsTheImmediateFlowToTheEnd() throws Exception {
        Activity update = mandatoryImmediateFlow();
        // Plays the user's side of the immediate flow through to a finished install.
        play.userAcceptsUpdate();
        play.downloadStarts();
        play.downloadCompletes();
        assertTrue(play.isInstallSplashScreenVisible());
        play.installCompletes();
        // The flow's result is handed to the activity directly, as RESULT_OK under request code
        // 2324. Success shows the done dialog, and its Aceptar finishes the screen.
        shadowOf(update).callOnActivityResult(2324, Activity.RESULT_OK, null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.text_dialog_update_done), dialogText(done));
        done.findViewById(R.id.btn_dialog_texto_generico_aceptar).performClick();
        assertTrue(update.isFinishing());
    }

    /** Rejected inside Play's flow, a mandatory update's dialog restarts the app from its launcher, once. */
    @Test
    public void rejectedMandatoryUpdateRestartsTheAppOnce() throws Exception {
        Activity update = mandatoryImmediateFlow();
        play.userRejectsUpdate();
        // RESULT_CANCELED is delivered after the user rejects the update inside the flow.
        shadowOf(update).callOnActivityResult(2324, Activity.RESULT_CANCELED, null);
        Dialog notDone = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.text_dialog_update_not_done_restart), dialogText(notDone));
        notDone.findViewById(R.id.btn_dialog_texto_generico_aceptar).performClick();

        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("reloadSplashActivity", false));
        // After idling, no second start has been queued.
        AppDriver.idle(200);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void optionalUpdateDeclinedGoesOnToHome() throws Exception {
        // Version code 38 is offered at priority 1, which gives the recommended dialog. Cancelar
        // skips the update and goes on to Home.
        play.setUpdateAvailable(38);
        play.setUpdatePriority(1);
        Dialog offer = startAndWaitForDialog();
        assertEquals(text(R.string.text_recommended_dialog_update), dialogText(offer));
        offer.findViewById(R.id.btn_dialog_texto_generico_cancelar).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutUpdateStartUpGoesOnToHome() throws Exception {
        AppDriver.start(AppDriver.launcherIntent());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // No update is set on the fake, so Home follows. Either no dialog was ever made, or the
        // latest one is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The flexible flow (an update that allows no immediate flow): progress on screen, then the install and its dialog. */
    @Test
    public void flexibleUpdateShowsProgressAndEndsInstalled() throws Exception {
        // Only the flexible type is allowed for this update.
        play.setUpdateAvailable(38, AppUpdateType.FLEXIBLE);
        play.setUpdatePriority(1);
        startAndWaitForDialog().findViewById(R.id.btn_dialog_texto_generico_aceptar).performClick();
        Intent toUpdate = nextStarted();
        // The default of true means a missing extra fails just as a true one would.
        assertFalse(toUpdate.getBooleanExtra(UpdateActivity.IS_IMMEDIATE, true));
        // Built with a controller so the test can pause and resume the screen around Play's
        // confirmation.
        ActivityController<UpdateActivity> update = Robolectric.buildActivity(UpdateActivity.class, toUpdate).setup();
        assertTrue(AppDriver.waitFor(play::isConfirmationDialogVisible, 5000));

        // Play's confirmation covers the screen; accepting it returns there.
        update.pause();
        play.userAcceptsUpdate();
        update.resume();
        play.downloadStarts();
        // 512 of 2048 bytes is a quarter, shown as "25%" in the downloading text.
        play.setTotalBytesToDownload(2048);
        play.setBytesDownloaded(512);
        AppDriver.idle(200);
        TextView progress = update.get().findViewById(R.id.txt_loading);
        assertEquals(update.get().getString(R.string.dialog_descargando, "25%"), progress.getText().toString());

        play.downloadCompletes();
        AppDriver.idle(200);
        assertTrue(play.isInstallSplashScreenVisible());
        play.installCompletes();
        AppDriver.idle(200);
        assertEquals(text(R.string.text_dialog_update_done), dialogText(ShadowDialog.getLatestDialog()));
    }

    /** Reopened while Play installs a mandatory update, the app resumes it in UpdateActivity as mandatory (SplashActivity.checkUpdateOnResume). */
    @Test
    public void updateInProgressIsResumedAsMandatory() throws Exception {
        // Swapped in before start-up, so create hands out this subclass.
        play = PlayOnThisMachine.fake = new ResumablePlay(RuntimeEnvironment.getApplication());
        play.setUpdateAvailable(38);
        play.setUpdatePriority(5);
        startAndWaitForDialog().findViewById(R.id.btn_dialog_texto_generico_aceptar).performClick();
        AppDriver.start(nextStarted());
        assertTrue(AppDriver.waitFor(play::isImmediateFlowVisible, 5000));
        play.userAcceptsUpdate();
        // The download is under way when the app is reopened from the launcher.
        play.downloadStarts();

        AppDriver.start(AppDriver.launcherIntent());
        Intent resumed = nextStarted();
        assertEquals(UpdateActivity.class.getName(), resumed.getComponent().getClassName());
        // The defaults are false, so only extras set to true pass.
        assertTrue(resumed.getBooleanExtra(UpdateActivity.IS_MANDATORY, false));
        assertTrue(resumed.getBooleanExtra(UpdateActivity.IS_IMMEDIATE, false));
    }

    /**
     * Play answers an update in progress with the immediate flow still open, so that the app can resume it (as Play's
     * docs do); its fake then offers no flow at all. This one hands back the fake's own answer with that flow open,
     * built by the factory the fake itself calls (AppUpdateInfo.zzb in app-update 2.1.0).
     */
    static class ResumablePlay extends FakeAppUpdateManager {
        private final Context context;

        ResumablePlay(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            // Any state other than an update in progress is passed through unchanged.
            AppUpdateInfo info = super.getAppUpdateInfo().getResult();
            if (info.updateAvailability() != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                return Tasks.forResult(info);
            }
            // An immutable broadcast PendingIntent on an empty Intent, so that the rebuilt answer
            // has flow intents to offer. Android requires a mutability flag on new PendingIntents.
            PendingIntent immediate = PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            // Every field except the intents is copied from the fake's answer. The same
            // PendingIntent fills two intent slots, the other two stay null, and the map is empty.
            return Tasks.forResult(AppUpdateInfo.zzb(info.packageName(), info.availableVersionCode(), info.updateAvailability(),
                    info.installStatus(), info.clientVersionStalenessDays(), info.updatePriority(), info.bytesDownloaded(),
                    info.totalBytesToDownload(), 0, 0, immediate, null, immediate, null, new HashMap<>()));
        }
    }

    /** A mandatory update offered at start-up and accepted: UpdateActivity with Play's immediate flow open. */
    private Activity mandatoryImmediateFlow() throws Exception {
        // Version code 38 at priority 5 is offered as mandatory, with the forced dialog.
        play.setUpdateAvailable(38);
        play.setUpdatePriority(5);
        Dialog offer = startAndWaitForDialog();
        assertEquals(text(R.string.text_forced_dialog_update), dialogText(offer));
        offer.findViewById(R.id.btn_dialog_texto_generico_aceptar).performClick();

        Intent toUpdate = nextStarted();
        assertEquals(UpdateActivity.class.getName(), toUpdate.getComponent().getClassName());
        // Accepting starts UpdateActivity marked mandatory, and starting that screen opens Play's
        // immediate flow.
        assertTrue(toUpdate.getBooleanExtra(UpdateActivity.IS_MANDATORY, false));
        Activity update = AppDriver.start(toUpdate);
        assertTrue(AppDriver.waitFor(play::isImmediateFlowVisible, 5000));
        return update;
    }

    private Dialog startAndWaitForDialog() throws Exception {
        AppDriver.start(AppDriver.launcherIntent());
        // Waits up to 5 s for a dialog to be showing, checking for null first because none may
        // exist yet.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog();
    }

    private static Intent nextStarted() {
        // A one-element array holds the result because the lambda can only capture effectively
        // final locals. Each poll takes an intent off the started queue, so the one found is both
        // returned and consumed.
        Intent[] next = new Intent[1];
        AppDriver.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        assertNotNull(next[0]);
        return next[0];
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txt_dialog_texto)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
