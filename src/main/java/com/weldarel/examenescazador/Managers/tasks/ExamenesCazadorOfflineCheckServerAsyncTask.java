/*
 * Checks on a background thread whether the server can be reached, then reports the answer to a
 * listener on the main thread and stores check timestamps through DataManager. doInBackground
 * skips the network call when the previous check is under 29 seconds old, when offline mode is on,
 * or when the controller already reports the server up; otherwise it pings the endpoint over
 * HTTPS. Every path sets FINISHED and calls publishProgress, so the listener call and the
 * timestamp writes happen in onProgressUpdate rather than onPostExecute.
 */
package com.weldarel.examenescazador.Managers.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.APIManager;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.UI.Utils.NetworkUtility;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

/**
 * Clase para comprobar la conexion con el servidor de forma asincrona.
 */
public class ExamenesCazadorOfflineCheckServerAsyncTask extends AsyncTask<Object, Object, Object> {

    private final String TAG = ExamenesCazadorOfflineCheckServerAsyncTask.class.getSimpleName();
    private ExamenesCazadorOfflineCheckServerAsyncTaskInterface listener;
    private Controlador controlador;
    private Context context;
    private NetworkUtility networkUtility;
    private DataManager dataManager;
    /**
     * FINISHED, SUCCESS and ahora are static, so they are shared by every instance of this task.
     */
    private static boolean FINISHED = false;
    private static boolean SUCCESS = false;
    private static Date ahora;

    public ExamenesCazadorOfflineCheckServerAsyncTask(Controlador _controlador, Context _context,
                                                      ExamenesCazadorOfflineCheckServerAsyncTaskInterface _listener) {
        controlador = _controlador;
        context = _context;
        listener = _listener;
        networkUtility = controlador.getNetworkUtility();
        dataManager = controlador.getDataManager();
    }

    @Override
    public final Object doInBackground(Object... objects) {

        long lastCheckServerAvailable = dataManager.getLastCheckServerAvailable(context);

        // Set before any early return so that onProgressUpdate can store this moment as the last
        // check time, and as the last connection time on success.
        ahora = new Date();

        // Throttle: with a last check at 100000 ms and now at 120000 ms the gap is 20000, below
        // 29000, so no ping is made and the listener receives whatever SUCCESS already holds.
        if (ahora.getTime() - lastCheckServerAvailable < 29000L) {
            FINISHED = true;
            publishProgress();
            return null;
        }

        // In offline mode no request is made and SUCCESS is left unchanged.
        if (controlador.isModoOffline()) {
            FINISHED = true;
            publishProgress();
            return null;
        }

        // The server is already known to be up, so success is reported without a network request.
        if (controlador.isServerUp()) {
            SUCCESS = true;
            FINISHED = true;
            publishProgress();
            return null;
        }

        HttpsURLConnection urlConnection = null;

        try {
            // The connection is wrapped for Firebase Performance monitoring and cast to
            // HttpsURLConnection; a failure to build or open it ends in one of the catch blocks.
            urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection
                    .instrument(new URL(APIManager.getPingEndpoint()).openConnection());

            if (urlConnection != null) {
                urlConnection.setRequestProperty("Connection", "close");
                // The connect phase and the wait for the response are each bounded at 6000 ms.
                urlConnection.setConnectTimeout(6000);
                urlConnection.setReadTimeout(6000);
                urlConnection.connect();

                // Only status 200 counts as reachable; any other status reports false.
                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    SUCCESS = true;
                } else {
                    SUCCESS = false;
                }
            }
        } catch (NoRouteToHostException ex) {
            SUCCESS = false;
        } catch (SocketTimeoutException ex) {
         SUCCESS = false;
        } catch (ConnectException ex) {
            SUCCESS = false;
        } catch (IOException ex) {
            SUCCESS = false;
        } catch (Exception ex) {
            SUCCESS = false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            // Se notifica el final incluso si se propaga un error
            FINISHED = true;
            publishProgress();
        }

        return null;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public final void onPostExecute(Object o) {
        super.onPostExecute(o);
    }

    @Override
    public final void onProgressUpdate(Object... values) {
        super.onProgressUpdate();

        if (FINISHED) {
            listener.onExamenesCazadorOfflineCheckServerAsyncTaskCompleted(SUCCESS);
            // The check time is stored whether or not the server answered, which starts the next
            // 29-second window.
            controlador.getDataManager().setLastCheckServerAvailable(context, ahora);

            if (SUCCESS) {
                controlador.getDataManager().setLastConnectionWithServer(context, ahora);
            }
        }
    }
}
