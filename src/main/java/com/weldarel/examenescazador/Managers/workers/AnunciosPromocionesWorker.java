/*
 * Fetches the list of anuncios through Controlador in a WorkManager job and passes each one that
 * has a banner URL to AnuncioUtil.getImageAnuncio. On success it records the last sync date.
 * doWork runs on the worker thread and starts the fetch on a separate HandlerThread. It then polls
 * the shared atomic flags once per second until the callback sets completed, the loop limit is
 * reached or WorkManager stops the work. After the loop, doWork reads success and retryRequired to
 * choose success, retry or failure, updates the worker controller flags and sends local start and
 * finish broadcasts.
 */
package com.weldarel.examenescazador.Managers.workers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.APIManager;
import com.weldarel.examenescazador.Managers.Callbacks.AnunciosCallback;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;
import com.weldarel.examenescazador.UI.Utils.AnuncioUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AnunciosPromocionesWorker extends Worker {

    private static final String TAG = "AnunciosPromocionesWorker";

    public static final String PROGRESS = "PROGRESS";

    /**
     * Each pass of the polling loop sleeps one second, so 300000 passes bound the wait at about
     * 300000 seconds, roughly 83 hours, before the run is ended with a retry.
     */
    private final int NUMERO_MAXIMO_LOOPS = 300000;
    private final int NUMERO_MAXIMO_REINTENTOS = 2;
    private final long TIEMPO_ESPERA_ENTRE_PETICIONES = 500;
    private final long TIEMPO_ESPERA_ENTRE_PETICIONES_AFTER_ERROR = 3000;

    private Controlador controlador;
    private APIManager apiManager;
    private Context context;
    private AppCompatActivity activity;
    private DataManager dataManager;
    private AtomicInteger numberOfLoops;
    /**
     * completed, success and retryRequired are written from the fetch callbacks and read by the
     * polling loop on the worker thread, which is why they are atomic rather than plain booleans.
     */
    private AtomicBoolean completed;
    private AtomicBoolean retryRequired;
    private AtomicBoolean running;
    private AtomicBoolean success;
    /**
     * totalAnuncios and completedAnuncios are filled by the success callback and read by
     * updateProgress to compute the published percentage.
     */
    private AtomicInteger totalAnuncios;
    private AtomicInteger completedAnuncios;

    public AnunciosPromocionesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        running = new AtomicBoolean(false);
        completed = new AtomicBoolean(false);
        retryRequired = new AtomicBoolean(false);
        success = new AtomicBoolean(false);
        numberOfLoops = new AtomicInteger(0);
        totalAnuncios = new AtomicInteger(0);
        completedAnuncios = new AtomicInteger(0);
    }

    /**
     * completed is set last, so by the time the polling loop sees it true, success and
     * retryRequired already hold their final values.
     */
    private void finishWorkerOnSuccess() {
        success.set(true);
        retryRequired.set(false);
        completed.set(true);
    }

    /**
     * Starts a background-priority HandlerThread and posts the request to it, then returns at
     * once; doWork learns the outcome only through the flags the callback sets.
     */
    private void getAnuncios(Context context) {
        HandlerThread handlerThread = new HandlerThread("AnunciosPromocionesWorkerStep",
                Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler stepsHandler = new Handler(looper);
        stepsHandler.post(new Runnable() {
            @Override
            public void run() {
                final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                controlador.getAnuncios(context, new AnunciosCallback() {
                    @Override
                    public void onAnunciosRecibidos(List<AnuncioJSON> anuncios) {
                        // A null or empty list skips the loop but still counts as success, so the
                        // sync date is updated even when there are no anuncios.
                        if (anuncios != null && !anuncios.isEmpty()) {
                            totalAnuncios.set(anuncios.size());

                            for (AnuncioJSON anuncio : anuncios) {
                                // Anuncios without a banner URL are still counted as completed
                                // below, so the progress counter reaches the list size.
                                if (anuncio.getBannerURL() != null) {
                                    AnuncioUtil.getImageAnuncio(
                                            context,
                                            controlador,
                                            anuncio
                                    );
                                }
                                completedAnuncios.set(completedAnuncios.get() + 1);
                            }
                        }
                        finishWorkerOnSuccess();
                    }

                    @Override
                    public void onError(Exception exception) {
                        // Any fetch error is recorded and ends the run with retry requested, so
                        // WorkManager schedules it again under the backoff policy.
                        crashlytics.recordException(exception);
                        onErrorStop(true);
                    }
                });
                // The callbacks arrive on the main thread, so this thread is no longer needed.
                looper.quitSafely();
            }
        });
    }

    /**
     * Requires a connected network and uses exponential backoff from 30000 ms, so successive
     * retries wait about 30 s, 60 s, 120 s and so on; the tag lets callers look up or cancel this
     * work by name.
     */
    public static OneTimeWorkRequest getOneTimeWorkRequest(Context context){
        Constraints.Builder constraintBuilder = new Constraints.Builder();
        constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);

        Data.Builder inputDataBuilder = new Data.Builder();

        return new OneTimeWorkRequest.Builder(AnunciosPromocionesWorker.class)
                .addTag("ANUNCIOS_PROMOCIONES")
                .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        30000L,
                        TimeUnit.MILLISECONDS
                )
                .setInputData(inputDataBuilder.build())
                .setConstraints(constraintBuilder.build())
                .build();
    }

    /**
     * Setting completed ends the polling loop; retry decides whether doWork later returns
     * Result.retry or Result.failure.
     */
    private void onErrorStop(boolean retry) {
        success.set(false);
        retryRequired.set(retry);
        completed.set(true);
    }

    private void startGetAnuncios(Context context) {
        // Offline mode ends the run with a retry instead of calling the API.
        if (!controlador.isModoOffline()) {
            getAnuncios(context);
        } else {
            onErrorStop(true);
        }
    }

    private void updateProgress() {
        int progress = 0;

        if (totalAnuncios.get() != 0) {
            // The per-anuncio factor is truncated to an int. With 3 anuncios, 1.0/3*100 is 33.33
            // and becomes 33, so all 3 completed report 99. With 7, the factor is 14 and the total
            // is 98. A total of 0 keeps progress at 0.
            int factorAnuncios = (int) (1.0 / totalAnuncios.get() * 100.0);
            progress = completedAnuncios.get() * factorAnuncios;
        }

        setProgressAsync(new Data.Builder().putInt(PROGRESS, progress).build());
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork");

        // running is an instance field, so this only rejects a second doWork call on the same
        // worker object.
        if (running.get())
            return Result.failure();

        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        } else {
            activity = null;
        }

        controlador = Controlador.getInstance();
        apiManager = controlador.getApiManager();
        dataManager = controlador.getDataManager();

        completed.set(false);
        running.set(true);

        // The worker controller may be absent; its flags are only updated when it exists.
        if (controlador.getExamenesCazadorWorkerController() != null) {
            controlador.getExamenesCazadorWorkerController().setAnunciosPromocionesWorkerRunning(true);
        }

        // The start broadcast is sent before the eligibility check, and every normal return below
        // sends a matching finish broadcast, so listeners always see the pair.
        Intent intent = new Intent("ANUNCIOS_PROMOCIONES_WORKER_STARTED");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        if (controlador.getExamenesCazadorWorkerController() != null) {
            controlador.getExamenesCazadorWorkerController().setAnunciosPromocionesWorkerCompleted(false);
        }

        // When this check refuses the run, the flags are set with completed false and
        // retryRequired false, and no fetch starts.
        boolean canRunAnunciosPromociones = ExamenesCazadorWorkerController.checkAnunciosPromociones(
                context,
                controlador,
                dataManager
        );

        if (canRunAnunciosPromociones) {
            if (!controlador.isModoOffline()) {
                // Published before the fetch starts, while totalAnuncios is still 0, so listeners
                // first see 0.
                updateProgress();
                startGetAnuncios(context);

                try {
                    while (!completed.get() && !isStopped()) {
                        // Once the limit is reached, completed is set and the loop exits after one
                        // more sleep. A stop by WorkManager also ends the loop.
                        if (numberOfLoops.get() >= NUMERO_MAXIMO_LOOPS) {
                            onErrorStop(true);
                        }

                        updateProgress();

                        numberOfLoops.set(numberOfLoops.get() + 1);

                        // Because of the one-second sleep, a completion set by the callback is
                        // noticed up to a second later.
                        Thread.sleep(1000L);
                    }
                } catch (InterruptedException e) {
                    // Clearing completed sends the interrupted run to the final fall-through,
                    // where retryRequired makes it return retry.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    success.set(false);
                    retryRequired.set(true);
                    completed.set(false);
                }
            } else {
                success.set(false);
                retryRequired.set(true);
                completed.set(false);
            }
        } else {
            success.set(false);
            retryRequired.set(false);
            completed.set(false);
        }

        // Si se ha completado correctamente, actualizar el ultimo sync, en caso contrario no
        if (completed.get() && success.get()) {
            updateProgress();
            // The last sync date is written only on this path, when the fetch finished and
            // reported success.
            controlador.getDataManager().setLastSyncAnuncios(context, new Date());

            if (controlador.getExamenesCazadorWorkerController() != null) {
                controlador.getExamenesCazadorWorkerController().setAnunciosPromocionesWorkerRequiredReRun(false);
                controlador.getExamenesCazadorWorkerController().setAnunciosPromocionesWorkerCompleted(true);
                controlador.getExamenesCazadorWorkerController().setAnunciosPromocionesWorkerRunning(false);
            }

            intent = new Intent("ANUNCIOS_PROMOCIONES_WORKER_FINISHED");
            intent.putExtra("ANUNCIOS_PROMOCIONES_WORKER_SUCCESS", success.get());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            running.set(false);

            return Result.success();
        }

        // On every non-success outcome the controller is told the worker is neither running nor
        // completed, and no re-run is flagged.
        if (controlador.getExamenesCazadorWorkerController() != null) {
            controlador.getExamenesCazadorWorkerController().setAnunciosPromocionesWorkerRequiredReRun(false);
            controlador.getExamenesCazadorWorkerController().setAnunciosPromocionesWorkerCompleted(false);
            controlador.getExamenesCazadorWorkerController().setAnunciosPromocionesWorkerRunning(false);
        }

        intent = new Intent("ANUNCIOS_PROMOCIONES_WORKER_FINISHED");
        intent.putExtra("ANUNCIOS_PROMOCIONES_WORKER_SUCCESS", success.get());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        running.set(false);

        // completed is true here only when an error callback, the offline branch of
        // startGetAnuncios or the loop limit ended the run.
        if (completed.get()) {
            if (retryRequired.get()) {
                return Result.retry();
            } else {
                return Result.failure();
            }
        }

        // Interrupted, offline and refused runs arrive here with completed false, without updating
        // the last sync date. Interrupted and offline runs ask for a retry; refused runs report
        // success.
        if (retryRequired.get()) {
            return Result.retry();
        }
        return Result.success();
    }
}
