/*
 * Tracks reachability in a lazily created single instance and mirrors it into Controlador's
 * offline-mode and server-up flags, broadcasting each flip locally. ConnectivityManager checks
 * switch between online and offline; going online either restarts pending workers or, in the
 * TryOnServer variant, probes the server. Server probes go through isServerAvailable, guarded by
 * the tryingOnServer flag and the executor's RUNNING flag. A server-down state instead schedules a
 * 30-second delayed offline check that reschedules itself on failure, for as long as the app stays
 * online and the server stays marked down.
 */
package com.weldarel.examenescazador.UI.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.executors.ExamenesCazadorCheckServerExecutor;
import com.weldarel.examenescazador.Managers.executors.ExamenesCazadorCheckServerExecutorInterface;
import com.weldarel.examenescazador.Managers.executors.ExamenesCazadorOfflineCheckServerExecutor;
import com.weldarel.examenescazador.Managers.executors.ExamenesCazadorOfflineCheckServerExecutorInterface;
import com.weldarel.examenescazador.Managers.workers.ExamenesCazadorWorkerController;

import java.util.Date;

/**
 * Process-wide holder of connection state. Changes are announced as local broadcasts with
 * com.weldarel.examenescazador.UI action names.
 */
public class NetworkUtility {

    public static final String TAG = "NetworkUtility";
    private static NetworkUtility singleton;
    /**
     * Epoch milliseconds of the last server check, refreshed from the data manager in tryOnServer
     * right before it is compared.
     */
    private long lastTryOnServer;
    /**
     * True while a server check has been started and not yet reported finished; setTryingOnServer
     * keeps it in step with the STARTED and FINISHED broadcasts.
     */
    private boolean tryingOnServer;
    /**
     * True from scheduling a delayed offline retry until its check reports back, so
     * serverOfflineRetryOnIt does not stack a second retry.
     */
    private boolean enqueueRetryingOnServer;
    private boolean relogin;
    private boolean checkingConnectionManually;
    private long lastCheckConnectionManually;

    private NetworkUtility() {
    }

    /**
     * Static entry that takes the instance explicitly, so the retry callback can reach the private
     * scheduling method of the instance that scheduled it.
     */
    public static void retryServerOfflineCheck(final Context context, final Controlador controlador, NetworkUtility networkUtility) {
        networkUtility.serverOfflineRetryOnIt(controlador,context);

    }

    public long getLastCheckConnectionManually() {
        return lastCheckConnectionManually;
    }

    public long getLastTryOnServer() {
        return lastTryOnServer;
    }

    public boolean isCheckingConnectionManually() {
        return checkingConnectionManually;
    }

    public boolean isEnqueueRetryingOnServer() {
        return enqueueRetryingOnServer;
    }

    public boolean isRelogin() {
        return relogin;
    }

    public boolean isTryingOnServer() {
        return tryingOnServer;
    }

    public void setCheckingConnectionManually(boolean checkingConnectionManually) {
        this.checkingConnectionManually = checkingConnectionManually;
    }

    public void setEnqueueRetryingOnServer(boolean enqueueRetryingOnServer) {
        this.enqueueRetryingOnServer = enqueueRetryingOnServer;
    }

    public void setLastCheckConnectionManually(long lastCheckConnectionManually) {
        this.lastCheckConnectionManually = lastCheckConnectionManually;
    }

    public void setLastTryOnServer(long lastTryOnServer) {
        this.lastTryOnServer = lastTryOnServer;
    }

    public void setRelogin(boolean isReloggin) {
        this.relogin = isReloggin;
    }

    /**
     * Creates the instance on first call and returns that same one afterwards.
     */
    public static NetworkUtility getInstance() {
        if (singleton == null) {
            singleton = new NetworkUtility();
        }
        return singleton;
    }

    private void serverOfflineRetryOnIt(final Controlador controlador, final Context context){
        // Retries only while the app is in online mode and the server is marked down; otherwise
        // nothing is scheduled.
        if(!controlador.isModoOffline()&& !controlador.isServerUp()){
            if(!isEnqueueRetryingOnServer()) {
                setEnqueueRetryingOnServer(true);
                final ExamenesCazadorOfflineCheckServerExecutor offlineCheckExecutor = new ExamenesCazadorOfflineCheckServerExecutor(controlador,context, new ExamenesCazadorOfflineCheckServerExecutorInterface() {
                    @Override
                    public void onExamenesCazadorOfflineCheckServerExecutorCompleted(boolean isCheckOK) {
                        // Both flags are cleared before the outcome is handled, because the
                        // failure branch re-enters serverOfflineRetryOnIt, which returns at once
                        // while enqueueRetryingOnServer is still true.
                        setTryingOnServer(context, false);
                        setEnqueueRetryingOnServer(false);
                        // On success the server is marked up, so no further retry is scheduled; on
                        // failure a fresh 30-second wait begins.
                        if(isCheckOK){
                            Log.i(TAG, "¡Hay conexión al servidor!");
                            setServerUp(context);
                        }else {
                            Log.i(TAG, "¡No hay conexión al servidor!");
                            retryServerOfflineCheck(context, controlador, NetworkUtility.this);
                        }
                    }
                });

                // Each scheduled retry starts its own background HandlerThread to run the delayed
                // check; it quits once the check is handed on.
                HandlerThread handlerThread = new HandlerThread("serverOfflineRetryOnIt", Process.THREAD_PRIORITY_BACKGROUND);
                // Start the HandlerThread
                handlerThread.start();
                // Get the handlerThread's Looper object
                Looper looper = handlerThread.getLooper();
                // Create the handler and attach it to the looper
                Handler handler = new Handler(looper);
                // vuelve a comprobar el servidor pasados 30 segundos
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 30 * 1000 = 30000 ms after posting and starts the check unless the
                        // executor class already reports a run. tryingOnServer is raised first so
                        // TRYING_ON_SERVER_STARTED goes out before the check begins.
                        if(offlineCheckExecutor!=null && !ExamenesCazadorOfflineCheckServerExecutor.RUNNING) {
                            setTryingOnServer(context, true);
                            offlineCheckExecutor.execute();
                        }
                        handlerThread.quitSafely();
                    }
                }, 30 * 1000);

            }
        }
    }

    /**
     * Probes at most once per 5 seconds, and only when no check is in flight and the server is
     * down. With the last check at t, a call at t + 3000 ms does nothing, while one at t + 6000 ms
     * runs isServerAvailable with the 7000 ms timeout.
     */
    private void tryOnServer(Context context, Controlador controlador) {
        setLastTryOnServer(controlador.getDataManager().getLastCheckServerAvailable(context));
        if (!isTryingOnServer() && (!controlador.isServerUp()) && ((new Date().getTime() - getLastTryOnServer()) > 5 * 1000)) {
            isServerAvailable(context, controlador, false,false);
        }

    }

    /**
     * Reads only whether the active network reports connected and pushes that into offline mode; a
     * missing ConnectivityManager counts as no network.
     */
    public boolean isNetworkAvailable(Context context) {
        // No siempre funciona, solo si conecta a una red que no tiene acceso a Internet
        // da disponible pero no hay conexión
        boolean available = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        } else {
            activeNetwork = null;
        }

        if ((activeNetwork != null && activeNetwork.isConnected())) {
            available = true;
        }

        if (available) {
            Log.i(TAG, "¡Hay conexión a internet!");
            setOnline(context);
        } else {
            Log.i(TAG, "¡No hay conexión a internet!");
            setOffline(context, false);
        }
        return available;
    }

    /**
     * Same check as isNetworkAvailable, but going online probes the server instead of resuming
     * workers.
     */
    public boolean isNetworkAvailableAndTryOnServer(Context context) {
        //No siempre funciona, solo si conecta a una red que no tiene acceso a Internet
        //Da disponible a pesar de no haber conexión

        boolean available = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        } else {
            activeNetwork = null;
        }

        if ((activeNetwork != null && activeNetwork.isConnected())) {
            available = true;
        }

        if (available) {
            Log.i(TAG, "¡Hay conexión a internet!");
            setOnlineAndTryOnServer(context);
        } else {
            Log.i(TAG, "¡No hay conexión a internet!");
            setOffline(context, false);
        }
        return available;
    }

    /**
     * forceSend re-broadcasts OFFLINE_TRUE even when already offline; otherwise only a switch from
     * online announces anything.
     */
    public void setOffline(Context context, boolean forceSend) {
        Controlador controlador = Controlador.getInstance();
        if (forceSend || !controlador.isModoOffline()) {
            controlador.setModoOffline(true);
            Intent intent = new Intent("com.weldarel.examenescazador.UI.OFFLINE_TRUE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Log.i(TAG, "Modo offline");
        }
    }
    /**
     * Starts one server probe when none is in flight and the app is online; the timeout is 4000 ms
     * with isShortTimeout set and 7000 ms otherwise.
     */
    public void isServerAvailable(Context context, Controlador controlador, boolean isCheckingManually, boolean isShortTimeout) {
        if (!isTryingOnServer()) {
            if (!controlador.isModoOffline()) {
                setTryingOnServer(context, true);
                final ExamenesCazadorCheckServerExecutor examenesCazadorCheckServerExecutor = new ExamenesCazadorCheckServerExecutor(controlador, context, isCheckingManually, isShortTimeout ? 1000L *4 : 1000L *7, new ExamenesCazadorCheckServerExecutorInterface() {
                    @Override
                    public void onExamenesCazadorCheckServerExecutorCompleted(boolean isCheckOK) {
                    }
                });
                // If the executor class already reports a run, this probe is dropped and the flag
                // raised above is lowered again, which broadcasts TRYING_ON_SERVER_FINISHED.
                if(!ExamenesCazadorCheckServerExecutor.Companion.getRUNNING()) {
                    examenesCazadorCheckServerExecutor.execute();
                }else{
                    setTryingOnServer(context,false);
                    // A manual check that starts no probe must still end: the manual flag is
                    // cleared and CHECKING_CONNECTION_MANUALLY_FINISHED is sent. The two branches
                    // below do the same for offline mode and for a probe already in flight.
                    if(isCheckingManually) {
                        controlador.getNetworkUtility().setCheckingConnectionManually(false);
                        Intent intent = new Intent("com.weldarel.examenescazador.UI.CHECKING_CONNECTION_MANUALLY_FINISHED");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            }else if(isCheckingManually) {
                controlador.getNetworkUtility().setCheckingConnectionManually(false);
                Intent intent = new Intent("com.weldarel.examenescazador.UI.CHECKING_CONNECTION_MANUALLY_FINISHED");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }else if(isCheckingManually) {
            controlador.getNetworkUtility().setCheckingConnectionManually(false);
            Intent intent = new Intent("com.weldarel.examenescazador.UI.CHECKING_CONNECTION_MANUALLY_FINISHED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Acts only on a switch from offline: it clears offline mode, broadcasts OFFLINE_FALSE, and
     * then restarts the worker controller's workers when they have not completed or ask for a
     * re-run.
     */
    public void setOnline(Context context) {
        Controlador controlador = Controlador.getInstance();
        if (controlador.isModoOffline()) {
            controlador.setModoOffline(false);
            Intent intent = new Intent("com.weldarel.examenescazador.UI.OFFLINE_FALSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Log.i(TAG, "Modo online");
            ExamenesCazadorWorkerController examenesCazadorWorkerController  = controlador.getExamenesCazadorWorkerController();
            if (!controlador.isModoOffline()) {
                if (examenesCazadorWorkerController != null) {
                    if (!examenesCazadorWorkerController.isExamenesCazadorWorkerCompleted() || examenesCazadorWorkerController.isExamenesCazadorWorkerRequiredReRun()) {
                        examenesCazadorWorkerController.startManageAndRunWorkers(context, controlador, true);
                    }
                }
            }
        }
    }

    /**
     * Like setOnline, but the switch to online leads to a rate-limited server probe instead of a
     * worker restart.
     */
    public void setOnlineAndTryOnServer(Context context) {
        Controlador controlador = Controlador.getInstance();
        if (controlador.isModoOffline()) {
            controlador.setModoOffline(false);
            Intent intent = new Intent("com.weldarel.examenescazador.UI.OFFLINE_FALSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Log.i(TAG, "Modo online");
            tryOnServer(context, controlador);
        }
    }

    /**
     * Broadcasts SERVER_UP_TRUE only on a change from down; repeated calls do nothing.
     */
    public void setServerUp(Context context) {
        Controlador controlador = Controlador.getInstance();
        if (!controlador.isServerUp()) {
            controlador.setServerUp(true);
            Intent intent = new Intent("com.weldarel.examenescazador.UI.SERVER_UP_TRUE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Log.i(TAG, "Server up");
        }
    }

    /**
     * On a change from up it broadcasts SERVER_UP_FALSE and probes at once through tryOnServer. If
     * the server was already down, it schedules the 30-second retry instead, which is skipped
     * while one is pending.
     */
    public void setServerDown(Context context) {
        Controlador controlador = Controlador.getInstance();
        if (controlador.isServerUp()) {
            controlador.setServerUp(false);
            Intent intent = new Intent("com.weldarel.examenescazador.UI.SERVER_UP_FALSE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Log.i(TAG, "Server down");
            tryOnServer(context, controlador);
        }else{
            // si ya está en servidor caído, se vuelve a programar el reintento
            serverOfflineRetryOnIt(Controlador.getInstance(),context);
        }

    }


    /**
     * Unlike the other setters, this broadcasts on every call, even when the value is unchanged.
     */
    public void setTryingOnServer(Context context, boolean stateValue) {
        this.tryingOnServer = stateValue;
        if (stateValue) {
            Intent intent = new Intent("com.weldarel.examenescazador.UI.TRYING_ON_SERVER_STARTED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }else{
            Intent intent = new Intent("com.weldarel.examenescazador.UI.TRYING_ON_SERVER_FINISHED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }



}
