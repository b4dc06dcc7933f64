/*
 * Runs a Google Play in-app update, chosen as immediate or flexible by an Intent extra, and ends
 * by asking the user to restart, reinstall from the store or leave the app. onCreate asks
 * AppUpdateManager for update info and hands the task's result to UpdateResultListener, which
 * calls back startImmediateUpdate or startFlexibleUpdate on success, or the matching failure
 * method. Both flows report through onActivityResult by request code, and the flexible one also
 * reports through an install-state listener. Failure paths end in finishAppNotUpdated and success
 * in finishAppUpdated, and each builds and shows its non-cancelable dialog at most once. Static
 * root checks are also exposed for other callers.
 */
package com.weldarel.examenescazador.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.util.GlobalCustomUtil;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Dialogs.CustomAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class UpdateActivity extends BaseActivity {

	private final static String TAG = "UpdateActivity";

	/**
	 * Intent extra keys read in onCreate; both default to false, so a launch without extras runs a
	 * flexible, non-mandatory update.
	 */
	public final static String IS_MANDATORY = "isMandatory";
	public final static String IS_IMMEDIATE = "isImmediate";
	private boolean isMandatory = false;
	private boolean isImmediate = false;

	/**
	 * Passed to startUpdateFlowForResult and matched in onActivityResult to tell the two flows
	 * apart.
	 */
	private static final int REQUEST_CODE_UPDATE_FLEXIBLE = 2323;
	private static final int REQUEST_CODE_UPDATE_IMMEDIATE = 2324;
	private AppUpdateManager appUpdateManager;
	/**
	 * Created only in startFlexibleUpdate; while it is null, onResume and onStop skip
	 * registration.
	 */
	private InstallStateUpdatedListener installStateUpdatedListener;

	private TextView txtLoading;

	private CustomAlertDialog dialogUpdateDone;
	private CustomAlertDialog dialogUpdateNotDone;


	private static boolean checkRootMethod1() {
		String buildTags = Build.TAGS;
		return buildTags != null && buildTags.contains("test-keys");
	}

	/*
	Return true if su command exists
	 */
	private static boolean checkRootMethod2() {
		String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
				"/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
		for (String path : paths) {
			if (new File(path).exists()) return true;
		}
		return false;
	}

	/*
	Return true if "su" binary is in path and executable
	 */
	private static boolean checkRootMethod3() {
		// Asks which to locate su: any output line counts as found, and a failure to start the
		// process or read from it counts as not found. The process is destroyed on every path.
		Process process = null;
		String s;
		try {
			process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			s = in.readLine();
		}
		catch (Throwable t) {
			if (process != null) process.destroy();
			return false;
		}
		if (s != null){
			process.destroy();
			return true;
		}else{
			process.destroy();
			return false;
		}
	}

	/**
	 * Short-circuits, so the file checks and the process launch run only when the earlier checks
	 * return false.
	 */
	public static boolean isDeviceRooted() {
		return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
	}

	//region Listener de Correcto/No Correcto para la Finalización de Carga
	private void finishAppUpdated(){
		// The null check makes this one-shot: once the dialog exists, later success reports show
		// nothing more.
		if(dialogUpdateDone==null){
			dialogUpdateDone = new CustomAlertDialog(UpdateActivity.this, getString(R.string.text_dialog_update_done), R.drawable.update_w, CustomAlertDialog.CABECERA_COLOR_MAIN, true, false, false);
			dialogUpdateDone.setBtnAceptarText(getString(R.string.dialog_aceptar));
			dialogUpdateDone.setBotonAceptarListener(new CustomSafeClickListener() {
				@Override
				public void performClick(View v) {
					// Dismisses only while the dialog is visible and the activity alive, then
					// exits the app either way.
					if(dialogUpdateDone!=null &&dialogUpdateDone.isShowing() && !isFinishing()) {
						dialogUpdateDone.dismiss();
					}

					GlobalCustomUtil.killApp(activity);
				}
			});

			// Neither back nor an outside tap can close it, so the button is the only way out.
			dialogUpdateDone.setCancelable(false);
			dialogUpdateDone.setCanceledOnTouchOutside(false);

			if(dialogUpdateDone!=null && !isFinishing()) {
				dialogUpdateDone.show();
			}
		}
	}

	/**
	 * goToPlayStoreWeb picks both the message and the button action, and isMandatory, which
	 * shadows the field, matters only when it is false. Only the first call builds and shows a
	 * dialog, so a later failure with other flags keeps the first call's choices.
	 */
	private void finishAppNotUpdated(boolean isMandatory, boolean goToPlayStoreWeb){
		if(dialogUpdateNotDone==null){
			dialogUpdateNotDone = new CustomAlertDialog(UpdateActivity.this, goToPlayStoreWeb?getString(R.string.text_dialog_update_not_done_go_to_playstore):getString(R.string.text_dialog_update_not_done_restart), R.drawable.update_w, CustomAlertDialog.CABECERA_COLOR_MAIN, true, false, false);
			dialogUpdateNotDone.setBtnAceptarText(getString(R.string.dialog_aceptar));
			dialogUpdateNotDone.setBotonAceptarListener(new CustomSafeClickListener() {
				@Override
				public void performClick(View v) {
					if(dialogUpdateNotDone!=null &&dialogUpdateNotDone.isShowing() && !isFinishing()) {
						dialogUpdateNotDone.dismiss();
					}

					// Example: when startImmediateUpdate gets false from the flow it passes true
					// here, so the button opens the store page and kills the app; after an
					// exception it passes false, so a mandatory update relaunches the app and an
					// optional one just kills it.
					if(goToPlayStoreWeb){
						redirectToPlaystore(activity,activity,true);
					}else{
						if(isMandatory){
							GlobalCustomUtil.prepareToRestartApp(activity,activity);
							// The launcher intent carries reloadSplashActivity set to true, and
							// NEW_TASK with CLEAR_TASK drops the current back stack before the
							// relaunch.
							Intent intentMain = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
							intentMain.putExtra("reloadSplashActivity", true);
							intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							activity.startActivity(intentMain);
						}else{
							GlobalCustomUtil.killApp(activity);
						}
					}
				}
			});

			dialogUpdateNotDone.setCancelable(false);
			dialogUpdateNotDone.setCanceledOnTouchOutside(false);

			if(dialogUpdateNotDone!=null && !isFinishing()) {
				dialogUpdateNotDone.show();
			}
		}
	}
	//endregion

	//region Update
	void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
		try {
			// A false return means the flow did not start, so the user is pointed to the store
			// page; a SendIntentException is logged to Crashlytics and handled as a plain failure.
			boolean result = appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, REQUEST_CODE_UPDATE_IMMEDIATE);
			if (!result) {
				finishAppNotUpdated(isMandatory, true);
			}
		} catch (IntentSender.SendIntentException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			finishAppNotUpdated(isMandatory, false);
		}
	}

	void onImmediateUpdateFailed(Exception e){
		finishAppNotUpdated(isMandatory, false);
	}

	void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
		// Built before the flow starts. Example progress: 2,500,000 of 10,000,000 bytes gives 0.25
		// × 100 = 25.0, shown as 25%; with a total of zero the division gives NaN, which casts to
		// 0.
		installStateUpdatedListener = new InstallStateUpdatedListener() {
			@Override
			public void onStateUpdate(@NonNull InstallState installState) {
				float bytesDownloaded = (float) installState.bytesDownloaded();
				float bytesTotal = (float) installState.totalBytesToDownload();
				float porcentaje = (bytesDownloaded / bytesTotal) * 100;
				int status = installState.installStatus();
				if (status == InstallStatus.DOWNLOADING) {
					txtLoading.setText(getString(R.string.dialog_descargando, (String.valueOf((int) porcentaje) + "%")));
				} else if (installState.installStatus() == InstallStatus.DOWNLOADED) {
					// The downloaded update is installed right away by calling completeUpdate in
					// the same callback.
					appUpdateManager.completeUpdate();
					txtLoading.setText(R.string.dialog_actualizacion_descargada);
				} else if (installState.installStatus() == InstallStatus.FAILED) {
					txtLoading.setText(R.string.dialog_actualizacion_fallida);
					finishAppNotUpdated(isMandatory, false);
				} else if (installState.installStatus() == InstallStatus.CANCELED) {
					txtLoading.setText(R.string.dialog_actualizacion_cancelada);
					finishAppNotUpdated(isMandatory, false);
				} else if (installState.installStatus() == InstallStatus.INSTALLING) {
					txtLoading.setText(R.string.dialog_instalando);
				} else if (installState.installStatus() == InstallStatus.INSTALLED) {
					txtLoading.setText(R.string.dialog_actualizacion_instalada);
					finishAppUpdated();
					// INSTALLED ends the flow, so the listener removes itself here as well as in
					// onStop.
					if (appUpdateManager != null && installStateUpdatedListener != null) {
						appUpdateManager.unregisterListener(installStateUpdatedListener);
					}
				}
			}
		};

		try {
			// Same outcome handling as the immediate flow: false sends the user to the store page,
			// and an exception is logged and treated as a failure.
			boolean result = appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, REQUEST_CODE_UPDATE_FLEXIBLE);
			if (!result) {
				finishAppNotUpdated(isMandatory, true);
			}
		} catch (IntentSender.SendIntentException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			finishAppNotUpdated(isMandatory, false);
		}
	}

	void onFlexibleUpdateFailed(Exception e){
		finishAppNotUpdated(isMandatory, false);
	}
	//endregion

	public static void redirectToPlaystore(Context context, AppCompatActivity activity, boolean killApp){
		// Always opens the store at UPDATE_WEB_URL; killApp then chooses between ending the whole
		// app and finishing only the given activity.
		GlobalCustomUtil.goToPlayStore(context, GlobalCustomUtil.UPDATE_WEB_URL);
		if(killApp){
			GlobalCustomUtil.killApp(activity);
		}else{
			activity.finish();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		txtLoading = findViewById(R.id.txt_loading);

		isMandatory = getIntent().getBooleanExtra(IS_MANDATORY,false);
		isImmediate = getIntent().getBooleanExtra(IS_IMMEDIATE, false);

		controller = Controlador.getInstance();
		dataManager = controller.getDataManager();
		activity = this;

		appUpdateManager = AppUpdateManagerFactory.create(this);
		// A missing manager, or a missing info task in immediate mode, goes straight to the
		// not-updated dialog without the store redirect.
		if(appUpdateManager!=null) {
			Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
			if(isImmediate){
				if(appUpdateInfoTask!=null) {
					// Modes 0 and 1 reach the immediate callbacks, and modes 2 and 3 fall through
					// to the flexible ones in UpdateResultListener.
					appUpdateInfoTask.addOnSuccessListener(new UpdateResultListener(UpdateActivity.this, 0));
					appUpdateInfoTask.addOnFailureListener(new UpdateResultListener(UpdateActivity.this, 1));
				}else{
					finishAppNotUpdated(isMandatory, false);
				}
			}else{
				appUpdateInfoTask.addOnSuccessListener(new UpdateResultListener(UpdateActivity.this, 2));
				appUpdateInfoTask.addOnFailureListener(new UpdateResultListener(UpdateActivity.this, 3));
			}
		}else{
			finishAppNotUpdated(isMandatory, false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_UPDATE_FLEXIBLE:
				switch (resultCode) {
					// RESULT_OK ends nothing for the flexible flow: the download goes on and its
					// outcome arrives through installStateUpdatedListener.
					case Activity.RESULT_OK:
						break;
					case Activity.RESULT_CANCELED:
						finishAppNotUpdated(isMandatory, false);
						break;
					case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:
						finishAppNotUpdated(isMandatory, false);
						break;
				}
				break;
			case REQUEST_CODE_UPDATE_IMMEDIATE:
				switch (resultCode) {
					// For the immediate flow RESULT_OK counts as finished and shows the restart
					// dialog; result codes not listed in either switch are ignored.
					case Activity.RESULT_OK:
						finishAppUpdated();
						break;
					case Activity.RESULT_CANCELED:
						finishAppNotUpdated(isMandatory, false);
						break;
					case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:
						finishAppNotUpdated(isMandatory, false);
						break;
				}
				break;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Registered on each resume and removed on each stop, so install states reach txtLoading
		// only between those two points.
		if (appUpdateManager != null && installStateUpdatedListener != null) {
			appUpdateManager.registerListener(installStateUpdatedListener);
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		if (appUpdateManager != null && installStateUpdatedListener != null) {
			appUpdateManager.unregisterListener(installStateUpdatedListener);
		}
	}
}
