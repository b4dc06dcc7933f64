/*
 * Decides where the app goes after launch. After a 500 ms delay it checks for a rooted device, an
 * unfinished encryption step, offline mode and Play in-app update availability. It then refreshes
 * the ads-free flag for a signed-in user and opens HomeActivity, or starts email-link sign-in. Two
 * flags travel with the launch intent through every step: whether it carries a push notification
 * (a non-empty activityId extra) and whether it is a view URI with share parameters. Control
 * passes through async callbacks (update-info task, contribution lookup, dialog buttons), and most
 * paths converge on continueAfterUpgradeCheck; the static ONCREATEFINISHED gates reruns from
 * onNewIntent.
 */
package com.weldarel.examenescazador.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.Callbacks.RespuestaGenericaCallback;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.Modelo.MensajeGenericoRespuesta;
import com.weldarel.examenescazador.Managers.util.ExamenesCazadorFirebaseAuthUtil;
import com.weldarel.examenescazador.Managers.util.GlobalCustomUtil;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Dialogs.CustomAlertDialog;
import com.weldarel.examenescazador.UI.Dialogs.FatalErrorDialog;

import java.util.Date;

/**
 * Extends BaseActivity, which supplies the controller, dataManager, networkUtility and activity
 * fields used here without being declared in this class.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance: set true only after the first delayed loadSplash
     * run, reset in onDestroy, and read by onNewIntent so a new intent cannot start a second load
     * before the first has happened.
     */
    private static boolean ONCREATEFINISHED;
    private static final int REQUEST_CODE_UPDATE = 2323;
    /**
     * Milliseconds to wait before the first loadSplash run and before opening the login screen in
     * mostrarLogin.
     */
    private static final long TIEMPO_CARGA_SPLASH = 500;
    private static final long TIEMPO_CARGA_LANDING_PAGE = 500;
    private static final long TIEMPO_CARGA_RELOGIN = 1;
    private static final long TIEMPO_CARGA_HOME_PAGE = 500;
    private static final String TAG = "SplashActivity";

    public static final String MODO_OFFLINE = "modoOffline";

    public static final String DATA_GENERAL_NOTIFICACION_DATA = "notificacionData";

    /**
     * Keys for push-notification extras: read from the incoming intent as strings and written onto
     * the home intent by putOnIntentPushNotifications, the id keys as longs.
     */
    public static final String DATA_GENERAL_ENTIDADID = "entidadId";
    public static final String DATA_GENERAL_ENTIDADEXTRA = "clase";
    public static final String DATA_GENERAL_ACTIVITYID = "activityId";
    public static final String DATA_GENERAL_NOTIFICACIONID = "notificacionId";
    public static final String DATA_GENERAL_CAZADORID = "cazadorId";
    public static final String DATA_GENERAL_TIPONOTIFICACIONID = "tipoNotificacionId";


    /**
     * Query parameter names read from a view URI; codigoShare wins over nick when both are
     * present.
     */
    public static final String DATA_GENERAL_CODIGO_SHARE = "codigoShare";
    public static final String DATA_GENERAL_NICK_AMIGO = "nick";
    public static final String DATA_GENERAL_NOMBRE_AMIGO = "nombre";

    public static final String DATA_GENERAL_FROM_NOTIFICACION = "fromNotificacion";


    /**
     * Created in loadSplash's online branch or lazily in onResume; onResume reuses an existing
     * instance, and showDialogUpdate receives this field.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * True only when the activityId extra is present and non-empty; for example an intent with
     * extras but activityId "" returns false, so the launch is treated as a normal start.
     */
    private boolean checkPushNotificationOnIntent(Intent intent) {

        if (intent.getExtras() != null) {
            String activityId     = intent.getStringExtra(DATA_GENERAL_ACTIVITYID);

            if (activityId != null && !activityId.equals("")) {
                return true;
            } else {
                return false;
            }

        } else {

            return false;

        }

    }

    /**
     * True for an ACTION_VIEW intent whose URI has a codigoShare or nick query parameter. A
     * parameter present with an empty value returns "" rather than null, so it still counts here,
     * while putOnIntentURIData ignores empty values.
     */
    private boolean checkURIOnIntent(Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();

            if (uri != null ) {

                String codigoShare     = uri.getQueryParameter(DATA_GENERAL_CODIGO_SHARE);
                String nickAmigo     = uri.getQueryParameter(DATA_GENERAL_NICK_AMIGO);

                if (codigoShare != null || nickAmigo != null) {

                    return true;

                } else {
                    return false;
                }

            } else {
                return false;
            }

        } else {

            return false;
        }

    }


    /**
     * Shared continuation after the update check: reached on update-info failure, when no update
     * dialog is needed, or when an optional update is declined. A signed-in user gets the ads-free
     * status refreshed before going home; a signed-out test user goes straight home; anyone else
     * is handed to email-link sign-in.
     */
    private void continueAfterUpgradeCheck(Context context, DataManager dataManager, FirebaseCrashlytics firebaseCrashlytics, TextView txt_loading, Intent intent, boolean fromNotificacion, boolean fromURI) {
        ExamenesCazadorFirebaseAuthUtil authUtil = ExamenesCazadorFirebaseAuthUtil.getInstance();
        if( authUtil.getFirebaseUser() != null ) {

            // Clearing the checked flag first means the condition below takes the lookup branch on
            // this pass, so the ads-free status is fetched again on each start.
            dataManager.setCheckedAdsFreeUser(SplashActivity.this,false);

            if (!dataManager.isCheckedAdsFreeUser(SplashActivity.this)) {
                // The lookup is asynchronous; HomeActivity is opened only from its callbacks, so
                // the splash stays on screen until the server answers or fails.
                Controlador.getInstance().getApiManager().buscarContribucion(context, dataManager.getEmailAddress(SplashActivity.this), new RespuestaGenericaCallback() {
                    @Override
                    public void onError(Exception e) {
                        // On error the ads-free flags are left untouched and navigation still
                        // proceeds, so a failed lookup never blocks startup.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        goToHomeActivity(intent, fromNotificacion, fromURI);
                    }

                    @Override
                    public void onRespuesta(MensajeGenericoRespuesta respuestaStandard) {

                        // Status 0 is the only value that marks the user ads-free; any other
                        // status clears the flag. Either way the user is then marked as checked.
                        if (respuestaStandard.getStatus() == 0){
                            dataManager.setAdsFreeUser(context,true);
                        } else {
                            dataManager.setAdsFreeUser(context,false);
                        }

                        dataManager.setCheckedAdsFreeUser(context,true);
                        goToHomeActivity(intent, fromNotificacion, fromURI);
                    }
                });
            } else {
                goToHomeActivity(intent, fromNotificacion, fromURI);
            }
        } else {

            if (dataManager.getTestUser(SplashActivity.this)) {
                goToHomeActivity(intent, fromNotificacion, fromURI);
            } else {
                // Sign-in receives the original intent so its launch data can be carried past this
                // screen; navigation after sign-in is left to the auth helper.
                authUtil.signInWithEmailLink(this, this, dataManager, intent);
            }

        }
    }

    /**
     * Builds the home intent; when both flags are set the notification extras win and the URI data
     * is not copied.
     */
    private void goToHomeActivity(Intent intent, boolean fromNotificacion, boolean fromURI) {
        Intent homePage = new Intent(SplashActivity.this, HomeActivity.class);

        if( fromNotificacion ) {
            homePage = putOnIntentPushNotifications(intent, homePage);
        } else if( fromURI ) {
            homePage = putOnIntentURIData(intent, homePage);
        }
        // NEW_TASK with CLEAR_TOP plus finish() keeps the splash out of the back stack, so Back
        // from home does not return here.
        homePage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homePage);
        finish();
    }



    /**
     * Main decision chain, run once after the initial delay and again for each new intent once
     * ONCREATEFINISHED is set. Order matters: root check, then the relaunch shortcut, then
     * encryption, then offline detection, then the update check.
     */
    private void loadSplash(Intent intentInicialCreate) {
        if (!UpdateActivity.isDeviceRooted()) {
            // Reset before any navigation so the home page state is recomputed for this launch.
            controller.setHomePageShowed(false);

            DataManager dataManager = controller.getDataManager();

            boolean fromNotificacion;

            // Without extras there can be no activityId, so the notification check is skipped and
            // the flag is false.
            if(intentInicialCreate.getExtras() != null ) {
                fromNotificacion = checkPushNotificationOnIntent(intentInicialCreate);
            } else {
                fromNotificacion = false;
            }
            boolean fromURI = checkURIOnIntent(intentInicialCreate);


            // Not being the task root means the splash was stacked onto an existing task, for
            // example by tapping the launcher icon while the app is already running.
            if (!isTaskRoot()) {
                // Launched from the launcher while the task already exists
                if (intentInicialCreate.hasCategory(Intent.CATEGORY_LAUNCHER) && intentInicialCreate.getAction() != null && intentInicialCreate.getAction().equals(Intent.ACTION_MAIN)) {

                    // The reloadSplashActivity extra forces a full reload; it is removed so a
                    // later pass with the same intent object takes the normal path.
                    if (intentInicialCreate.getBooleanExtra("reloadSplashActivity", false)) {
                        intentInicialCreate.removeExtra("reloadSplashActivity");

                    } else {

                        // When no server resync is required, the splash just finishes and returns,
                        // exposing the already running task instead of redoing startup.
                        if (!dataManager.requiredReloadSyncWithServer(SplashActivity.this)) {

                            boolean modoOffline = false;

                            if (controller.isModoOfflineSet()) {
                                modoOffline = controller.isModoOffline();
                            } else {
                                if (!networkUtility.isNetworkAvailable(this)) {
                                    modoOffline = true;
                                }
                            }

                            finish();
                            return;
                        }
                    }
                }
            }

            ProgressBar pb_loading = findViewById(R.id.pb_loading);
            TextView txt_loading = findViewById(R.id.txt_loading);

            boolean requiereCleanDbAndSyncForUpgrade = dataManager.getRequiredCleanAndSyncAfterUpgrade(SplashActivity.this);
            boolean forceCleanAndSyncApp = dataManager.getForceCleanAndSyncAfterUpgrade(SplashActivity.this);

            // Until the encrypted database and preferences step has finished, nothing else runs;
            // EncryptActivity takes over and this activity finishes.
            if (!dataManager.getEncryptedDbSharedPreferencesProcessFinished(SplashActivity.this)) {

                Intent encryptPage = new Intent(SplashActivity.this, EncryptActivity.class);
                encryptPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(encryptPage);
                finish();

            } else {

                FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();

                boolean modoOffline;

                // An explicit offline setting on the controller takes priority; otherwise the
                // device is treated as offline only when no network is available.
                if (controller.isModoOfflineSet()) {
                    modoOffline = controller.isModoOffline();
                } else if(!networkUtility.isNetworkAvailable(this)) {
                    modoOffline = true;
                } else {
                    modoOffline = false;
                }


                if(!modoOffline) {
                    appUpdateManager = AppUpdateManagerFactory.create(SplashActivity.this);
                    // Checks whether an update is available
                    Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

                    // Both listeners are registered so exactly one of the success or failure paths
                    // continues startup; success decides whether an update dialog is shown.
                    appUpdateInfoTask.addOnSuccessListener(result -> onUpdateInfoReceived(dataManager, firebaseCrashlytics, txt_loading, intentInicialCreate, modoOffline, fromNotificacion, fromURI, result));

                    appUpdateInfoTask.addOnFailureListener(e -> continueAfterUpgradeCheck(SplashActivity.this, dataManager, firebaseCrashlytics, txt_loading, intentInicialCreate, fromNotificacion, fromURI));


                } else {
                    // Offline, the version cannot be checked, so a non-cancelable dialog is shown
                    // and accepting it kills the app instead of continuing.
                    String error_update_text = getString(R.string.text_no_check_version_no_internet_dialog);

                    CustomAlertDialog alertDialog = new CustomAlertDialog(this, error_update_text,R.drawable.prohibited, CustomAlertDialog.CABECERA_COLOR_MAIN, true, false, false);
                    alertDialog.setBtnAceptarText(getString(R.string.dialog_aceptar));
                    alertDialog.setBotonAceptarListener(new CustomSafeClickListener() {
                        @Override
                        public void performClick(View v) {
                            // Dismiss only a showing dialog on a live activity, since dismissing
                            // after the window is gone can throw.
                            if (alertDialog != null && alertDialog.isShowing() && !SplashActivity.this.isFinishing() ) {
                                alertDialog.dismiss();
                            }

                            GlobalCustomUtil.killApp(SplashActivity.this);
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    // Showing a dialog for a finishing activity has no valid window, so it is
                    // skipped in that case.
                    if (!this.isFinishing()) {
                        alertDialog.show();
                    }
                }
            }

        } else {
            // On a rooted device none of the startup chain runs; only the blocking dialog is
            // shown.
            showDialogRootDevice(this, this);

        }
    }


    /**
     * Opens the login screen after TIEMPO_CARGA_SPLASH milliseconds, clearing the task so the
     * splash is not returned to.
     */
    private void mostrarLogin() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent loginPage = new Intent(SplashActivity.this, LoginActivity.class);
                loginPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginPage);
                finish();
            }
        }, TIEMPO_CARGA_SPLASH);
    }




    /**
     * Waits TIEMPO_CARGA_SPLASH milliseconds, then runs loadSplash with the activity's launch
     * intent on the UI thread, where the view lookups and dialogs in loadSplash must run.
     */
    private void initialStartRequested() {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Read when the delayed task runs, not in onCreate, so it is the intent
                        // the activity holds at that moment.
                        Intent intentInicialCreate = getIntent();
                        loadSplash(intentInicialCreate);

                        // Set after loadSplash returns, so onNewIntent calls arriving during the
                        // initial delay are ignored rather than starting a second load.
                        ONCREATEFINISHED = true;
                    }
                };

                runOnUiThread(myRunnable);
            }
        }, TIEMPO_CARGA_SPLASH);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        controller = Controlador.getInstance();
        // These inherited fields must be set before the delayed loadSplash run, which reads
        // controller and dataManager.
        dataManager = controller.getDataManager();

        activity = this;

        initialStartRequested();


    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Reset so a later SplashActivity instance waits for its own first load before reacting to
        // new intents.
        ONCREATEFINISHED = false;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Before the first load has run, the pending delayed task will handle startup, so the new
        // intent is not processed.
        if (ONCREATEFINISHED) {

            loadSplash(intent);
        }
    }

    /**
     * On each resume the update info is queried again so an update the app started earlier can be
     * picked up again; only success is handled here.
     */
    @Override
    public final void onResume() {
        super.onResume();


        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this);
        }
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            checkUpdateOnResume(appUpdateInfo);
        });

    }

    /**
     * Acts only when a developer-triggered update is already in progress; any other state, or null
     * info, returns without doing anything.
     */
    private void checkUpdateOnResume(AppUpdateInfo appUpdateInfo) {

        if (appUpdateInfo == null || appUpdateInfo.updateAvailability() != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            return;
        }

        boolean isMandatory = false;

            // Mandatory thresholds by priority: 5 needs only IMMEDIATE allowed, 4 needs 5 or more
            // stale days, 3 needs 30, 2 needs 90. Example: priority 3, 40 days, IMMEDIATE allowed
            // gives mandatory; priority 1 is never mandatory here.
            if (appUpdateInfo.updatePriority() == 5){

                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    isMandatory = true;
                }

            } else if (appUpdateInfo.updatePriority() == 4){
                Integer stalenessDays = appUpdateInfo.clientVersionStalenessDays();
                if (stalenessDays != null && (stalenessDays >= 5) && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    isMandatory = true;
                }

            } else if (appUpdateInfo.updatePriority() == 3){
                Integer stalenessDays = appUpdateInfo.clientVersionStalenessDays();
                if (stalenessDays != null && (stalenessDays >= 30) && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    isMandatory = true;
                }
            } else if (appUpdateInfo.updatePriority() == 2){
                Integer stalenessDays = appUpdateInfo.clientVersionStalenessDays();
                if (stalenessDays != null && (stalenessDays >= 90) && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    isMandatory = true;
                }
            }

        // UpdateActivity is opened with both flags without finishing the splash, so the splash
        // remains beneath it.
        Intent intent = new Intent(this, UpdateActivity.class);
        intent.putExtra("isMandatory", isMandatory);

        boolean isImmediate = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);

        intent.putExtra("isImmediate", isImmediate);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Shows a non-cancelable-by-default fatal error dialog whose dismissal finishes the activity,
     * and leaves a Crashlytics log line marking where it happened.
     */
    private void onFatalError() {
        Dialog dialog = new FatalErrorDialog(this, false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SplashActivity.this.finish();
            }
        });
        // The log line is written whether or not the dialog could be shown.
        if (!this.isFinishing()) {
            dialog.show();
        }

        FirebaseCrashlytics.getInstance().log("onFatalError"+" "+"in Splash"+"Activity");

    }

    /**
     * Copies the notification extras onto the home intent with defaults, -1 for ids and "" for
     * strings, so every key is always present for the receiver.
     */
    private Intent putOnIntentPushNotifications(Intent intent, Intent data) {
        long notificacionId = -1;
        long cazadorId = -1;
        long entidadId = -1;
        long tipoNotificacionId = -1;
        String activityId = "";
        String clase = "";

        if (intent.getExtras() != null) {
            // The ids arrive as strings and are parsed to longs, so receivers must read them with
            // getLongExtra. A non-numeric value makes Long.parseLong throw NumberFormatException,
            // which is not caught here.
            if (intent.getStringExtra(DATA_GENERAL_NOTIFICACIONID) != null) {
                notificacionId = Long.parseLong(intent.getStringExtra(DATA_GENERAL_NOTIFICACIONID));
            }

            if (intent.getStringExtra(DATA_GENERAL_CAZADORID) != null) {
                cazadorId = Long.parseLong(intent.getStringExtra(DATA_GENERAL_CAZADORID));
            }

            if (intent.getStringExtra(DATA_GENERAL_ENTIDADID) != null) {
                entidadId = Long.parseLong(intent.getStringExtra(DATA_GENERAL_ENTIDADID));
            }

            if (intent.getStringExtra(DATA_GENERAL_TIPONOTIFICACIONID) != null) {
                tipoNotificacionId = Long.parseLong(intent.getStringExtra(DATA_GENERAL_TIPONOTIFICACIONID));
            }

            if (intent.getStringExtra(DATA_GENERAL_ACTIVITYID) != null) {
                activityId = intent.getStringExtra(DATA_GENERAL_ACTIVITYID);
            }

            if (intent.getStringExtra(DATA_GENERAL_ENTIDADEXTRA) != null) {
                clase = intent.getStringExtra(DATA_GENERAL_ENTIDADEXTRA);
            }
        }

        data.putExtra(DATA_GENERAL_NOTIFICACIONID, notificacionId);
        data.putExtra(DATA_GENERAL_CAZADORID, cazadorId);
        data.putExtra(DATA_GENERAL_ENTIDADID, entidadId);
        data.putExtra(DATA_GENERAL_TIPONOTIFICACIONID, tipoNotificacionId);
        data.putExtra(DATA_GENERAL_ACTIVITYID, activityId);
        data.putExtra(DATA_GENERAL_ENTIDADEXTRA, clase);

        return data;
    }

    /**
     * Copies share data from the view URI: a non-empty codigoShare alone, or else a non-empty nick
     * with its nombre. With neither, the intent is returned unchanged.
     */
    private Intent putOnIntentURIData(Intent intent, Intent data) {
        if( intent.getData() != null ) {

            String codigoShare = intent.getData().getQueryParameter(DATA_GENERAL_CODIGO_SHARE);

            if (codigoShare != null && !codigoShare.equals("")) {

                data.putExtra(DATA_GENERAL_CODIGO_SHARE, codigoShare);

            } else {

                String nick = intent.getData().getQueryParameter(DATA_GENERAL_NICK_AMIGO);

                if (nick != null && !nick.equals("")) {

                    data.putExtra(DATA_GENERAL_NICK_AMIGO, nick);
                    // nombre is copied whenever nick is, and may be null if the URI lacks that
                    // parameter.
                    data.putExtra(DATA_GENERAL_NOMBRE_AMIGO, intent.getData().getQueryParameter(DATA_GENERAL_NOMBRE_AMIGO));

                }
            }
        }

        return data;
    }

    /**
     * Blocking root dialog: it cannot be cancelled or touched away, and its only button finishes
     * the given activity.
     */
    private void showDialogRootDevice(Context context, AppCompatActivity activity) {
        String root_device_text = context.getString(R.string.text_forced_dialog_root_device);
        CustomAlertDialog alertDialog = new CustomAlertDialog(context, root_device_text,R.drawable.prohibited,CustomAlertDialog.CABECERA_COLOR_PROHIBITED,true, false, false, context.getString(R.string.text_ok_dialog_root_device), null);
        alertDialog.setBotonAceptarListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                if (alertDialog != null && alertDialog.isShowing() && !SplashActivity.this.isFinishing() ) {
                    alertDialog.dismiss();
                }
                activity.finish();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        if (!this.isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Maps Play update info to a dialog decision. Only UPDATE_AVAILABLE is considered; otherwise
     * startup continues. Here modoOffline is always false, since this is only reached from the
     * online branch of loadSplash.
     */
    private void onUpdateInfoReceived(DataManager dataManager, FirebaseCrashlytics firebaseCrashlytics, TextView txt_loading, Intent intentInicialCreate, boolean modoOffline, boolean fromNotificacion, boolean fromURI, AppUpdateInfo result) {

        boolean showOptionDialog = false;
        boolean isMandatory = false;

        if (result != null && result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // Priority 5 without IMMEDIATE allowed shows no dialog and startup continues.
            if (result.updatePriority() == 5){
                if (result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    showOptionDialog = true;
                    isMandatory = true;
                }
            } else {
                // Priorities 4, 3 and 2 use two staleness thresholds: the higher one with
                // IMMEDIATE allowed forces the update, the lower one with FLEXIBLE allowed
                // recommends it. Example: priority 4, 4 stale days, FLEXIBLE allowed gives an
                // optional dialog; 2 stale days gives none.
                if (result.updatePriority() == 4){
                    Integer stalenessDays = result.clientVersionStalenessDays();
                    if (stalenessDays != null && (stalenessDays >= 5) && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        showOptionDialog = true;
                        isMandatory = true;

                    } else if (stalenessDays != null && (stalenessDays >= 3) && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        showOptionDialog = true;
                        isMandatory = false;
                    }
                } else {

                    if (result.updatePriority() == 3){
                        Integer stalenessDays = result.clientVersionStalenessDays();
                        if (stalenessDays != null && (stalenessDays >= 30) && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            showOptionDialog = true;
                            isMandatory = true;

                        } else if (stalenessDays != null && (stalenessDays >= 15) && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            showOptionDialog = true;
                            isMandatory = false;
                        }
                    } else {

                        if (result.updatePriority() == 2){
                            Integer stalenessDays = result.clientVersionStalenessDays();
                            if (stalenessDays != null && (stalenessDays >= 90) && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                showOptionDialog = true;
                                isMandatory = true;

                            } else if (stalenessDays != null && (stalenessDays >= 30) && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                showOptionDialog = true;
                                isMandatory = false;
                            }
                        } else {

                            // Priority 1 always recommends. Any other priority (0, or above 5)
                            // forces the update when IMMEDIATE is allowed and recommends it
                            // otherwise.
                            if (result.updatePriority() == 1) {
                                showOptionDialog = true;
                                isMandatory = false;
                            } else {
                                if (result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                    showOptionDialog = true;
                                    isMandatory = true;
                                } else {
                                    showOptionDialog = true;
                                    isMandatory = false;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (showOptionDialog) {

            // isImmediate is derived separately from isMandatory, so a recommended update can
            // still report IMMEDIATE as allowed to UpdateActivity.
            showDialogUpdate(this, this, dataManager, firebaseCrashlytics, txt_loading, intentInicialCreate, modoOffline, isMandatory, result != null && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE), fromNotificacion, fromURI, appUpdateManager, result);

        } else {
            continueAfterUpgradeCheck(this, dataManager, firebaseCrashlytics, txt_loading, intentInicialCreate, fromNotificacion, fromURI);
        }

    }

    /**
     * Shows the update dialog, forced or recommended wording by isMandatory. Accepting opens
     * UpdateActivity; declining either finishes the activity or resumes startup, depending on
     * isMandatory.
     */
    private void showDialogUpdate(Context context, AppCompatActivity activity, DataManager dataManager, FirebaseCrashlytics firebaseCrashlytics, TextView txt_loading, Intent intentInicialCreate, boolean modoOffline, boolean isMandatory, boolean isImmediate, boolean fromNotificacion, boolean fromURI, AppUpdateManager appUpdateManager, AppUpdateInfo result) {
        String recommended_error_update_text = isMandatory ? context.getString(R.string.text_forced_dialog_update) : context.getString(R.string.text_recommended_dialog_update);

        CustomAlertDialog alertDialog = new CustomAlertDialog(context, recommended_error_update_text,R.drawable.update_w, CustomAlertDialog.CABECERA_COLOR_WARNING, true, true, false, context.getString(R.string.text_ok_dialog_update), context.getString(R.string.text_ko_dialog_update));

        alertDialog.setBotonAceptarListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                if (alertDialog != null && alertDialog.isShowing() && !SplashActivity.this.isFinishing() ) {
                    alertDialog.dismiss();
                }

                // The splash is not finished here, so UpdateActivity takes over with the splash
                // left below it.
                Intent data = new Intent(SplashActivity.this, UpdateActivity.class);
                data.putExtra("isMandatory", isMandatory);
                data.putExtra("isImmediate", isImmediate);
                data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SplashActivity.this.startActivity(data);
            }
        });

        alertDialog.setBotonCancelarListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                if (alertDialog != null && alertDialog.isShowing() && !SplashActivity.this.isFinishing() ) {
                    alertDialog.dismiss();
                }

                // A mandatory update cannot be skipped: declining closes the activity, while an
                // optional one continues startup as if no update existed.
                if (isMandatory) {

                    activity.finish();

                } else {

                    continueAfterUpgradeCheck(context, dataManager, firebaseCrashlytics, txt_loading, intentInicialCreate, fromNotificacion, fromURI);
                }
            }
        });

        // Non-cancelable, so only the two buttons can leave the dialog and startup never stalls on
        // a dismissed dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        if (!this.isFinishing()) {
            alertDialog.show();
        }

        // Records the time the dialog was offered; it is stored even when the activity was
        // finishing and the dialog was not shown.
        dataManager.setLastUpdateAvailableShow(context, new Date());
    }


}
