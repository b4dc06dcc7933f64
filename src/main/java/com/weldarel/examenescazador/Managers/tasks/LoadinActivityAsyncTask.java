/*
 * Shows a loading dialog that cannot be cancelled for a brief moment, then tells a listener that
 * loading is complete. The dialog is created in onPreExecute, the listener is called from
 * onProgressUpdate, and the dialog is dismissed in onPostExecute. Unlike the other tasks here, the
 * FINISHED and SUCCESS flags belong to each instance.
 */
package com.weldarel.examenescazador.Managers.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Dialogs.CustomProgressDialog;

/**
 * Clase para simular una pequeña carga.
 */
public class LoadinActivityAsyncTask extends AsyncTask<Object, Object, Object> {

    private final String TAG = LoadinActivityAsyncTask.class.getSimpleName();
    private Context context;
    private AppCompatActivity activity;
    private LoadingActivityAsyncTaskInterface listener;
    /**
     * Public so callers can reach the dialog; it stays null until onPreExecute runs.
     */
    public ProgressDialog progressDialog = null;
    private boolean FINISHED = false;
    private boolean SUCCESS = false;

    public LoadinActivityAsyncTask(Context _context, LoadingActivityAsyncTaskInterface _listener) {
        context = _context;
        listener = _listener;

        // Kept only when the context is an activity, so that onPostExecute can skip dismissing
        // while that activity is finishing.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        } else {
            activity = null;
        }
    }

    @Override
    public final Object doInBackground(Object... objects) {
        // No real work is done here. The dialog shows only between onPreExecute and onPostExecute.
        // The finished run is published so that the listener is called.
        FINISHED = true;
        SUCCESS = true;
        publishProgress();
        return true;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        progressDialog = CustomProgressDialog.show(context, "", context.getResources().getString(R.string.dialog_cargando_general), true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public final void onPostExecute(Object o) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // With a context that is not an activity, a showing dialog is always dismissed.
            if (activity == null || !activity.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public final void onProgressUpdate(Object... values) {
        super.onProgressUpdate();

        if (FINISHED) {
            // SUCCESS is always true at this point, so the listener is always told the load
            // succeeded.
            listener.OnTaskCompleted(SUCCESS);
        }
    }
}
