package com.weldarel.examenescazador.Managers.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.Callbacks.AnunciosCallback;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;
import com.weldarel.examenescazador.UI.Utils.AnuncioUtil;

import java.util.Date;
import java.util.List;

public class ExamenesCazadorAnunciosPromocionesAsyncTask extends AsyncTask<Object, Object, Object> {

  private final String TAG = ExamenesCazadorAnunciosPromocionesAsyncTask.class.getSimpleName();

  private Controlador controlador;
  private Context context;
  private DataManager dataManager;

  /**
   * These flags are static, so every instance in the process shares them. SUCCESS is reset to false
   * at the start of each run; FINISHED is never reset.
   */
  private static boolean FINISHED = false;
  private static boolean SUCCESS = false;

  private ExamenesCazadorAnunciosPromocionesAsyncTaskInterface listener;

  public ExamenesCazadorAnunciosPromocionesAsyncTask(Controlador controlador, Context context, ExamenesCazadorAnunciosPromocionesAsyncTaskInterface listener) {
    this.controlador = controlador;
    this.context = context;
    this.listener = listener;

    this.dataManager = controlador.getDataManager();
  }

  private static void setFinished() {
    FINISHED = true;
  }
  private static void setSuccess() {
    SUCCESS = true;
  }

  /**
   * Asks Controlador for the ads and starts an image fetch for each ad that has a banner URL.
   * Either callback then marks the task finished and publishes progress, so the listener is
   * notified exactly once per callback.
   */
  private void getAnuncios(final Context context) {
    final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    controlador.getAnuncios(
        context,
        new AnunciosCallback() {
          @Override
          public void onAnunciosRecibidos(List<AnuncioJSON> anuncios) {
            if (anuncios != null && !anuncios.isEmpty()) {
              for (AnuncioJSON anuncio : anuncios) {
                if (anuncio.getBannerURL() != null) {
                  AnuncioUtil.getImageAnuncio(context, controlador, anuncio);
                }
              }
            }

            // SUCCESS is set even when the list is null or empty. Receiving no ads still counts as
            // a successful sync.
            setFinished();
            setSuccess();
            publishProgress();
          }

          @Override
          public void onError(Exception e) {
            // Only FINISHED is set here, so SUCCESS keeps the false this run started with.
            crashlytics.recordException(e);

            setFinished();
            publishProgress();
          }
        }
    );
  }

  @Override
  public final void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  public final Object doInBackground(Object... params) {
    final long lastSync = dataManager.getLastSyncAnuncios(context);
    final long now = (new Date()).getTime();
    // 12 h × 60 min × 60 s × 1000 ms = 43200000 ms.
    final long cacheDuration = 43200000L; // 12 horas
    SUCCESS = false;

    // si pasa el threshold se vuelve a sincronizar con el server
    if ((now - lastSync) >= cacheDuration) {
      getAnuncios(context);
    } else {
      // On a cache hit SUCCESS stays false, so the listener gets false and the sync time is kept.
      FINISHED = true;
      publishProgress();
    }

    return null;
  }

  @Override
  public final void onProgressUpdate(Object... values) {
    super.onProgressUpdate();

    // The sync time is stored only on success. A failed or cached run passes a null date.
    if (FINISHED) {
      if (SUCCESS) {
        final Date syncDate = new Date();
        dataManager.setLastSyncAnuncios(context, syncDate);

        listener.onExamenesCazadorAnunciosPromocionesAsyncTaskCompleted(SUCCESS, syncDate);
      } else {
        listener.onExamenesCazadorAnunciosPromocionesAsyncTaskCompleted(SUCCESS, null);
      }
    }
  }

  @Override
  public final void onPostExecute(Object result) {

  }
}
