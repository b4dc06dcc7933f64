/*
 * Base activity that links each screen to the shared Controlador singleton and keeps an offline
 * banner in step with the controller's offline and server-up flags. onCreate fetches the
 * controller, data manager and network utility, enables the up arrow, shows a loading dialog and
 * registers a local broadcast receiver. onResume re-fetches those references, attaches a network
 * observer, finds the banner, redraws it and dismisses the dialog. Broadcasts with the five UI
 * actions set controller flags and redraw the banner. Tapping the banner starts a manual
 * connection check that ends by broadcasting the finished action.
 */
package com.weldarel.examenescazador.UI;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.NetworkManager;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Dialogs.CustomProgressDialog;
import com.weldarel.examenescazador.UI.Utils.NetworkUtility;
import com.weldarel.examenescazador.UI.Utils.TextoUtil;

import java.util.Date;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Fetched from Controlador.getInstance() in onCreate and again in onResume; its offline and
     * server-up flags decide which banner state is drawn.
     */
    public Controlador controller;
    public BaseActivity activity;
    public ActionBar actionBar;
    public Window window;
    public ProgressDialog progressDialog;

    /**
     * Looked up in onResume; null when the current layout has no R.id.txt_offline view, and then
     * refreshOfflineBanner does nothing.
     */
    public TextView offlineBanner;

    public NetworkManager networkManager;
    public NetworkUtility networkUtility;
    public DataManager dataManager;
    public LocalBroadcastManager broadcastManager;

    public static void onResumeCallback(Boolean aBoolean) {
        onResumeResult(aBoolean);
    }

    private static void onResumeResult(Boolean aBoolean) {
        return;
    }

    /**********
     * SET TITLE Y SUBTITLE DE ACTIONBAR CON VALIDACIÓN
     **********/

    public final void applySubtitle(String subtitle) {

        // Sets the subtitle only when the action bar exists and the text passes
        // TextoUtil.isTextoValido; otherwise the current subtitle is kept.
        if (actionBar != null && TextoUtil.isTextoValido(subtitle)) {
            actionBar.setSubtitle(subtitle);
        }
    }

    public final void applyTitle(String title) {

        // Same guard as applySubtitle: a missing action bar or text that fails the check leaves
        // the current title unchanged.
        if (actionBar != null && TextoUtil.isTextoValido(title)) {
            actionBar.setTitle(title);
        }
    }

    /**********
     * MANAGE OFFLINE BANNER
     **********/

    public final void refreshOfflineBanner() {

        // Relies on networkUtility and controller already being set by onCreate or onResume.
        // States are checked in order: a manual check in progress (visible, disabled), offline
        // (visible, tappable), online (hidden).
        if (offlineBanner != null) {

            if (networkUtility.isCheckingConnectionManually()) {
                offlineBanner.setEnabled(false);
                offlineBanner.setText(R.string.modo_offline_check);
                offlineBanner.setBackgroundResource(R.color.checking_connection_background);
                offlineBanner.setVisibility(View.VISIBLE);

            } else if (controller.isModoOffline()) {
                // Left enabled: a tap checks whether the network and the server are back.
                offlineBanner.setEnabled(true);
                offlineBanner.setText(R.string.modo_offline_no_internet);
                offlineBanner.setBackgroundResource(R.color.offline_background);
                offlineBanner.setVisibility(View.VISIBLE);

            } else {
                offlineBanner.setEnabled(true);
                offlineBanner.setText(R.string.modo_offline);
                offlineBanner.setBackgroundResource(R.color.offline_background);
                offlineBanner.setVisibility(View.GONE);
            }

            // The listener is replaced on every redraw, so one is attached at a time. A tap
            // records the manual-check flag and a timestamp and shows the checking state until a
            // later redraw.
            offlineBanner.setOnClickListener(new CustomSafeClickListener() {

                @Override
                public void performClick(View v) {

                    final BaseActivity activity = BaseActivity.this;

                    activity.networkUtility.setCheckingConnectionManually(true);

                    activity.offlineBanner.setText(R.string.modo_offline_check);
                    activity.offlineBanner.setBackgroundResource(R.color.checking_connection_background);
                    activity.offlineBanner.setEnabled(false);

                    activity.networkUtility.setLastCheckConnectionManually(new Date().getTime());
                    // Re-enables the banner after 30 000 ms whatever state the check is in, so a
                    // check that never reports back does not leave it untappable.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.offlineBanner != null)
                                activity.offlineBanner.setEnabled(true);
                        }
                    }, 30 * 1000);  // 30 segundos.

                    boolean offline = activity.controller.isModoOffline();

                    // When offline, continue only if the device has a network again; when online,
                    // !offline is true so it always continues. Example: offline with no network
                    // goes to the else branch, which ends the check and redraws the offline state.
                    if (offline ? activity.networkUtility.isNetworkAvailable(activity) : !offline) {

                        // With the server still flagged down, isServerAvailable is asked to check
                        // it and the manual-check flag stays set, so the banner keeps its checking
                        // state.
                        if (!activity.controller.isServerUp()) {
                            activity.networkUtility.isServerAvailable(activity, activity.controller, true, false);

                        } else {
                            // Cleared before the broadcast and redraw, otherwise
                            // refreshOfflineBanner would still pick the checking state.
                            activity.networkUtility.setCheckingConnectionManually(false);

                            // Tells every activity with this receiver registered to redraw its
                            // banner; the direct call below redraws this one at once, because
                            // LocalBroadcastManager.sendBroadcast delivers later on the main
                            // thread.
                            Intent intent = new Intent("com.weldarel.examenescazador.UI.CHECKING_CONNECTION_MANUALLY_FINISHED");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                            activity.refreshOfflineBanner();
                        }

                    } else {
                        // Offline with no network: the check ends here.
                        activity.networkUtility.setCheckingConnectionManually(false);

                        Intent intent = new Intent("com.weldarel.examenescazador.UI.CHECKING_CONNECTION_MANUALLY_FINISHED");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                        activity.refreshOfflineBanner();
                    }
                }
            });
        }
    }

    /**********
     * BROADCAST RECEIVER UPDATE UI
     **********/

    private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Each action stores the matching flag in the shared controller before redrawing, so
            // the banner reads the new value; the finished action only redraws.
            if (intent.getAction().equals("com.weldarel.examenescazador.UI.OFFLINE_TRUE")) {
                controller.setModoOffline(true);
                refreshOfflineBanner();

            } else if (intent.getAction().equals("com.weldarel.examenescazador.UI.OFFLINE_FALSE")) {
                controller.setModoOffline(false);
                refreshOfflineBanner();

            } else if (intent.getAction().equals("com.weldarel.examenescazador.UI.SERVER_UP_TRUE")) {
                controller.setServerUp(true);
                refreshOfflineBanner();

            } else if (intent.getAction().equals("com.weldarel.examenescazador.UI.SERVER_UP_FALSE")) {
                controller.setServerUp(false);
                refreshOfflineBanner();

            } else if (intent.getAction().equals("com.weldarel.examenescazador.UI.CHECKING_CONNECTION_MANUALLY_FINISHED")) {
                refreshOfflineBanner();
            }
        }
    };

    /**********
     * LIFE CYCLE
     **********/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Controller first, since the data manager and network utility are obtained from it.
        controller = Controlador.getInstance();
        dataManager = this.controller.getDataManager();

        activity = this;
        networkUtility = controller.getNetworkUtility();

        if (getDelegate() != null) {
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // Loading dialog shown at creation and dismissed in onResume, or in onDestroy if the
        // activity is finishing.
        progressDialog = CustomProgressDialog.show(
                BaseActivity.this,
                "",
                getResources().getString(R.string.dialog_cargando_general),
                true
        );

        // Registered here and unregistered in onDestroy, so the receiver keeps updating the
        // controller while the activity is in the background.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.weldarel.examenescazador.UI.OFFLINE_FALSE");
        filter.addAction("com.weldarel.examenescazador.UI.OFFLINE_TRUE");
        filter.addAction("com.weldarel.examenescazador.UI.SERVER_UP_TRUE");
        filter.addAction("com.weldarel.examenescazador.UI.SERVER_UP_FALSE");
        filter.addAction("com.weldarel.examenescazador.UI.CHECKING_CONNECTION_MANUALLY_FINISHED");
        broadcastManager.registerReceiver(updateBroadcastReceiver, filter);

        window = getWindow();
        if (window != null) {
            // clear FLAG_TRANSLUCENT_STATUS flag
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // FLAG_TRANSLUCENT_STATUS cleared, hence the two flag changes above.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.main_color));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(updateBroadcastReceiver);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and acts like the back
            // button.
            case android.R.id.home:
                onBackPressed();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-fetched on every resume so the fields follow the current Controlador singleton.
        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();

        activity = this;
        networkUtility = controller.getNetworkUtility();

        // Created once per activity instance; observe is called with this activity and a new
        // BooleanResultObserver on every resume.
        if (this.networkManager == null) {
            this.networkManager = new NetworkManager(this);
        }

        if (this.networkManager != null) {
            this.networkManager.observe(this, new BooleanResultObserver());
        }

        offlineBanner = findViewById(R.id.txt_offline);
        // Redrawn on each resume so a newly found banner view matches the current controller
        // flags.
        refreshOfflineBanner();

        // Skipped while finishing; onDestroy dismisses the dialog in that case.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
