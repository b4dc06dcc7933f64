/*
 * Fetches the exams through ExamenesCazadorFirebaseDatabaseUtil unless the controller already
 * marks their download complete, and reports the outcome to the listener from onProgressUpdate on
 * the main thread. The outcome travels through static FINISHED and SUCCESS flags shared by every
 * instance. A successful run marks the controller complete, so later runs skip the fetch. The
 * database callback may fire after doInBackground has returned, and publishProgress still posts
 * the update then.
 */
package com.weldarel.examenescazador.Managers.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.util.ExamenesCazadorFirebaseDatabaseUtil;
import com.weldarel.examenescazador.Managers.util.ExamenesCazadorFirebaseDatabaseUtilInterface;

/**
 * An {@link AsyncTask} being used to asynchronously get the Examenes from FirebaseDatabase
 */
public class ExamenesCazadorExamenesAsyncTask extends AsyncTask<Object, Object, Object> {

  private final String TAG = ExamenesCazadorExamenesAsyncTask.class.getSimpleName();

  private Controlador controlador;
  private Context context;
  private DataManager dataManager;

  /**
   * These are static, so all instances share them; FINISHED is never reset, and only the fetch
   * callback writes SUCCESS.
   */
  private static boolean FINISHED = false;
  private static boolean SUCCESS = false;

  private ExamenesCazadorExamenesAsyncTaskInterface listener;

  public ExamenesCazadorExamenesAsyncTask(Controlador controlador,
                                          Context context,
                                          ExamenesCazadorExamenesAsyncTaskInterface listener) {
    this.controlador = controlador;
    this.context = context;
    this.listener = listener;

    this.dataManager = controlador.getDataManager();
  }

  private static void setSuccess (boolean success) {
    SUCCESS = success;
  }
  private static void setFinished () { FINISHED = true; }

  private void getExamenes(Context context) {
    ExamenesCazadorFirebaseDatabaseUtil.getExamenes(
        context,
        new ExamenesCazadorFirebaseDatabaseUtilInterface() {
          @Override
          public void onExamenesCazadorFirebaseDatabaseUtilAsyncTaskCompleted(boolean success) {
            // SUCCESS is written before publishProgress so that onProgressUpdate sees this run's
            // result.
            setSuccess(success);
            setFinished();

            publishProgress();
          }
        });
  }

  @Override
  public final void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  public final Object doInBackground(Object... params) {
    if (!controlador.isExamenesDownloadCompleted()) {
      getExamenes(context);
    } else {
      // On this path SUCCESS is left untouched, so the listener gets the value the previous run
      // left, which is false in a fresh process.
      FINISHED = true;
      publishProgress();
    }

    return null;
  }

  @Override
  public final void onProgressUpdate(Object... values) {
    super.onProgressUpdate();

    if (FINISHED) {
      if (SUCCESS) {
        controlador.setExamenesDownloadCompleted(true);
        listener.onExamenesCazadorExamenesAsyncTaskCompleted(SUCCESS);
      } else {
        listener.onExamenesCazadorExamenesAsyncTaskCompleted(SUCCESS);
      }
    }
  }

  @Override
  public final void onPostExecute(Object result) {

  }
}
