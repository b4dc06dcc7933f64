package com.weldarel.examenescazador.UI.Dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Loading dialog: an indeterminate spinner with a message. show builds it and shows it at once,
 * so callers only keep it to dismiss it later.
 */
public class CustomProgressDialog {

    public static ProgressDialog show(Context context, String title, String message, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        // An empty title leaves the dialog without a title row.
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }
}
