/*
 * Adapts a Play Services update-info task to UpdateActivity: each instance serves as a success or
 * failure listener, and its mode picks which activity method receives the result.
 */
package com.weldarel.examenescazador.UI;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

// Modo 0/1: éxito/fallo de la actualización inmediata; el resto: actualización flexible
public final class UpdateResultListener implements OnSuccessListener, OnFailureListener {
	public final int mode;
	public final UpdateActivity activity;

	public UpdateResultListener(UpdateActivity activity, int mode){
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onFailure(Exception e) {
		// Only mode 1 reaches the immediate failure handler; 0, 2, 3 and any other value go to the
		// flexible one.
		switch(mode){
			case 1:
				activity.onImmediateUpdateFailed(e);
				break;
			default:
				activity.onFlexibleUpdateFailed(e);
				break;
		}
	}

	@Override
	public final void onSuccess(Object param) {
		AppUpdateInfo appUpdateInfo = (AppUpdateInfo) param;
		// Only mode 0 starts the immediate flow; every other mode starts the flexible flow.
		switch(mode){
			case 0:
				activity.startImmediateUpdate(appUpdateInfo);
				break;
			default:
				activity.startFlexibleUpdate(appUpdateInfo);
				break;
		}
	}
}
