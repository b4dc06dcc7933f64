/*
 * Checks in the background whether the server answers, and records when it checked. execute sets
 * the static RUNNING flag and submits the work to a new single-thread executor. The worker stops
 * early if the last check was under 29000 ms ago or if the app is offline. It reports success
 * without a request when the controller already marks the server as up. Otherwise it requests the
 * ping endpoint and treats HTTP 200 as success. Every path ends in postExecute, which notifies the
 * listener, stores the check time and, on success, the connection time.
 */
package com.weldarel.examenescazador.Managers.executors;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.APIManager;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.UI.Utils.NetworkUtility;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class ExamenesCazadorOfflineCheckServerExecutor {

    private final String TAG = "ExamenesCazadorOfflineCheckServerExecutor";
    private static final long MAX_MILLISECONDS_TO_EXECUTE = 60000;
    private static boolean FINISHED = false;
    /**
     * Static time of the current run. It is set before any check, and postExecute stores it as the
     * last check time and, on success, as the last connection time.
     */
    private static Date ahora;
    private static boolean SUCCESS = false;
    public static boolean RUNNING = false;

    private NetworkUtility networkUtility;
    private Controlador controlador;
    private DataManager dataManager;
    private Context context;
    private ExamenesCazadorOfflineCheckServerExecutorInterface listener;

    public ExamenesCazadorOfflineCheckServerExecutor(Controlador controlador, Context context, ExamenesCazadorOfflineCheckServerExecutorInterface listener) {
        this.controlador = controlador;
        this.context = context;
        this.listener = listener;
        this.networkUtility = controlador.getNetworkUtility();
        this.dataManager = controlador.getDataManager();
    }

    private static void runBackgroundWork(ExamenesCazadorOfflineCheckServerExecutor examenesCazadorOfflineCheckServerExecutor) {
        examenesCazadorOfflineCheckServerExecutor.executeBackgroundWork();
    }

    private void executeBackgroundWork() {
        HttpsURLConnection conn = null;

        long millisLastCheckServerAvailable = dataManager.getLastCheckServerAvailable(context);
        //No comprobar si ha pasado menos de 29 segundos desde la última comprobación
        ahora = new Date();
        // Because postExecute also stores ahora on this path, each skipped call restarts the
        // 29-second window; SUCCESS keeps the value of an earlier run.
        if (ahora.getTime() - millisLastCheckServerAvailable < 29000) {
            FINISHED = true;
            postExecute();
            return;
        }

        if (!controlador.isModoOffline()) {
            if (!controlador.isServerUp()) {
                try {
                    URL url = new URL(APIManager.getPingEndpoint());
                    // This runs inside the try, so a failed cast to HttpsURLConnection is caught
                    // by the generic handler and counts as a failure.
                    conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    if (conn != null) {
                        // Ask the server to close the connection after the response
                        conn.setRequestProperty("Connection", "close");
                        // Both the connect step and the wait for the response are limited to 6000 ms.
                        conn.setConnectTimeout(6000);
                        conn.setReadTimeout(6000);
                        conn.connect();
                        // Assume that the host is available if HTTP status is 200 OK
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            SUCCESS = true;
                        } else {
                            SUCCESS = false;
                        }
                    }
                } catch (NoRouteToHostException noRouteToHostException) {
                    SUCCESS = false;
                } catch (SocketTimeoutException socketTimeoutException) {
                    SUCCESS = false;
                } catch (ConnectException connectException) {
                    SUCCESS = false;
                } catch (IOException ioException) {
                    SUCCESS = false;
                } catch (Exception genericException) {
                    SUCCESS = false;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    FINISHED = true;
                    postExecute();
                }
            } else {
                SUCCESS = true;
                FINISHED = true;
                postExecute();
            }
        } else {
            // In offline mode no request is sent, and SUCCESS keeps the value of an earlier run.
            FINISHED = true;
            postExecute();
        }
    }

    private void postExecute() {
        if (FINISHED) {
            listener.onExamenesCazadorOfflineCheckServerExecutorCompleted(SUCCESS);
            controlador.getDataManager().setLastCheckServerAvailable(context, ahora);
            if (SUCCESS) {
                controlador.getDataManager().setLastConnectionWithServer(context, ahora);
            }
        }
        RUNNING = false;
    }

    public void execute() {
        RUNNING = true;
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ExamenesCazadorOfflineCheckServerExecutor.runBackgroundWork(ExamenesCazadorOfflineCheckServerExecutor.this);
            }
        });
        executorService.shutdown();
    }
}
