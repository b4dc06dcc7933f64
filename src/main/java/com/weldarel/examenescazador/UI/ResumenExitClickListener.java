/*
 * Handles the summary screen's exit button. It shows a loading dialog and starts HomeActivity with
 * NEW_TASK and CLEAR_TOP, so that if a home instance already exists, the activities above it, this
 * summary included, are closed.
 */
package com.weldarel.examenescazador.UI;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Dialogs.CustomProgressDialog;

class ResumenExitClickListener extends CustomSafeClickListener {

    public final ResumenActivity activity;

    public ResumenExitClickListener(final ResumenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void performClick(View v) {
        final Dialog progressDialog = CustomProgressDialog.show(activity, "", activity.getResources().getString(R.string.dialog_cargando_general), true);
        progressDialog.show();
        Intent intentFinish = new Intent(activity, HomeActivity.class);
        intentFinish.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intentFinish);
        // The dialog is dismissed as soon as startActivity returns, so it is visible only for that
        // call. Dismissal is skipped once the activity is finishing.
        if (progressDialog.isShowing() && !activity.isFinishing())
            progressDialog.dismiss();
    }
}
