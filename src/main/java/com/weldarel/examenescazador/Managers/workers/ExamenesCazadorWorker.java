/*
 * Runs a periodic background job that starts two one-time child jobs and waits until both report
 * back. `run` schedules this job as unique periodic work on a connected network. `doWork`
 * registers a local broadcast receiver and enqueues each child unless that child is completed and
 * not flagged for rerun. It then polls once per second until both children have reported, the loop
 * limit is hit or the job is stopped, publishing progress of 0, 50 or 100. The outcome is returned
 * as success, retry or failure and is copied into the shared controller's running, completed and
 * rerun flags.
 */
package com.weldarel.examenescazador.Managers.workers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.APIManager;
import com.weldarel.examenescazador.Managers.DataManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ExamenesCazadorWorker extends Worker {
    private static final String TAG = "ExamenesCazadorWorker";

    private Context context;
    private AppCompatActivity activity;
    private Controlador controlador;
    private APIManager apiManager;
    private DataManager dataManager;
    private Date ahora;

    /**
     * These flags drive `doWork`. `running` blocks a second `doWork` on the same instance,
     * `completed` ends the wait loop, and `success` and `retryRequired` pick the `Result` once the
     * loop has ended.
     */
    private AtomicBoolean running;
    private AtomicBoolean completed;
    private AtomicBoolean retryRequired;
    private AtomicBoolean success;

    private final int NUMERO_MAXIMO_LOOPS = 900000; //loops de espera, uno cada 1 segundo
    private final int NUMERO_MAXIMO_REINTENTOS = 2;
    private final long TIEMPO_ESPERA_ENTRE_PETICIONES = 500; //milisegundos entre peticiones
    private final long TIEMPO_ESPERA_ENTRE_PETICIONES_AFTER_ERROR = 3000;

    /**
     * Incremented once per pass of the wait loop, which sleeps 1000 ms per pass. It is compared
     * against `NUMERO_MAXIMO_LOOPS`.
     */
    private AtomicInteger numberOfLoops;

    /**
     * A flag becomes true either when the receiver gets that child's finish broadcast or directly
     * in `doWork` when the child is not enqueued. Both must be true before the loop judges
     * success.
     */
    private AtomicBoolean finishedAnunciosPromociones;
    private AtomicBoolean finishedExamenes;

    private AtomicBoolean succededAnunciosPromociones;
    private AtomicBoolean succededExamenes;

    /**
     * Key of the progress `Data` that `updateProgress` publishes. Its value is 0, 50 or 100.
     */
    public static final String PROGRESS = "PROGRESS";

    public LocalBroadcastManager broadcastManager;

    public ExamenesCazadorWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;

        running = new AtomicBoolean(false);
        completed = new AtomicBoolean(false);
        retryRequired = new AtomicBoolean(false);
        success = new AtomicBoolean(false);
        numberOfLoops = new AtomicInteger(0);

        finishedAnunciosPromociones = new AtomicBoolean(false);
        finishedExamenes = new AtomicBoolean(false);

        succededAnunciosPromociones = new AtomicBoolean(false);
        succededExamenes = new AtomicBoolean(false);
    }

    /**
     * `completed` is set after the outcome flags so the loop, which checks `completed`, exits with
     * `success` and `retryRequired` already in place.
     */
    private void finishWorkerOnSuccess() {
        success.set(true);
        retryRequired.set(false);
        completed.set(true);
    }

    /**
     * The 15-minute period is the shortest interval WorkManager accepts for periodic work. After a
     * retry result, the next attempt is delayed by the linear backoff, which starts at 5 hours.
     * The input data is empty.
     */
    private static PeriodicWorkRequest getPeriodicWorkRequest(Context context) {
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);

        Data.Builder dataBuilder = new Data.Builder();

        return new PeriodicWorkRequest.Builder(ExamenesCazadorWorker.class, 15, TimeUnit.MINUTES)
                .addTag("EXAMENES_CAZADOR")
                .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.HOURS)
                .setInputData(dataBuilder.build())
                .setConstraints(constraintsBuilder.build())
                .build();
    }

    /**
     * `reintentar` decides whether a completed run ends in `Result.retry` or `Result.failure`.
     */
    private void onErrorStop(boolean reintentar) {
        success.set(false);
        retryRequired.set(reintentar);
        completed.set(true);
    }

    /**
     * A finish broadcast without the success extra, or with it set to false, leaves that child's
     * success flag false. Once both children have finished, that sends the loop into
     * `onErrorStop(true)`.
     */
    private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ANUNCIOS_PROMOCIONES_WORKER_FINISHED")) {
                finishedAnunciosPromociones.set(true);

                if(intent.getBooleanExtra("ANUNCIOS_PROMOCIONES_WORKER_SUCCESS", false)) {
                    succededAnunciosPromociones.set(true);
                }
            } else if (intent.getAction().equals("EXAMENES_CAZADOR_EXAMENES_WORKER_FINISHED")) {
                finishedExamenes.set(true);

                if(intent.getBooleanExtra("EXAMENES_CAZADOR_EXAMENES_WORKER_SUCCESS", false)) {
                    succededExamenes.set(true);
                }
            }
        }
    };

    /**
     * With `forceReset`, all of the app's work is cancelled and finished records are pruned, then
     * the periodic job is re-enqueued from scratch. Without it, `UPDATE` keeps any existing
     * schedule and only applies the new request's settings.
     */
    public static void run(Context context, Controlador controlador, boolean forceReset) {
        WorkManager workManager = WorkManager.getInstance(context);

        if(workManager != null) {
            if(forceReset) {
                workManager.cancelAllWork();
                workManager.pruneWork();
            }

            PeriodicWorkRequest periodicWorkRequest = getPeriodicWorkRequest(context);

            if(periodicWorkRequest != null) {
                if(forceReset) {
                    workManager.enqueueUniquePeriodicWork("EXAMENES_CAZADOR_WORKER", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, periodicWorkRequest);
                } else {
                    workManager.enqueueUniquePeriodicWork("EXAMENES_CAZADOR_WORKER", ExistingPeriodicWorkPolicy.UPDATE, periodicWorkRequest);
                }
            }

            controlador.setStartedExamenesCazadorWorker(true);
        }
    }

    /**
     * Each finished child adds 50, whether it succeeded or not. For example, one finished child
     * gives 50 and both give 100.
     */
    private void updateProgress() {
        int progress = 0;
        int maxProgress = 100;

        if(finishedAnunciosPromociones.get()) {
            progress += (maxProgress / 2);
        }

        if(finishedExamenes.get()) {
            progress += (maxProgress / 2);
        }

        setProgressAsync(new Data.Builder().putInt(PROGRESS, progress).build());
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork");

        // A call made while this instance is already inside `doWork` fails at once and does not
        // touch the shared flags.
        if(running.get()) {
            return Result.failure();
        }

        if(context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        } else {
            activity = null;
        }

        controlador = Controlador.getInstance();
        apiManager = controlador.getApiManager();
        dataManager = controlador.getDataManager();

        // `completed` is reset before the loop so that an earlier outcome on this instance cannot
        // end the new wait immediately.
        completed.set(false);
        running.set(true);

        if(controlador.getExamenesCazadorWorkerController() != null) {
            controlador.getExamenesCazadorWorkerController().setExamenesCazadorWorkerRunning(true);
            controlador.getExamenesCazadorWorkerController().setExamenesCazadorWorkerCompleted(false);
        }

        ahora = new Date();

        // The receiver is registered before the children are enqueued, so a finish broadcast sent
        // right after enqueueing is still caught.
        broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ANUNCIOS_PROMOCIONES_WORKER_FINISHED");
        intentFilter.addAction("EXAMENES_CAZADOR_EXAMENES_WORKER_FINISHED");
        broadcastManager.registerReceiver(updateBroadcastReceiver, intentFilter);

        if(!controlador.isModoOffline()) {
            // The last-run time is stored only in online mode. It is written before any child is
            // enqueued.
            dataManager.setExamenesCazadorWorkerLastRun(context, ahora);

            updateProgress();

            WorkManager workManager = WorkManager.getInstance(context);

            // When the data manager asks for a clear, all of the app's queued work is cancelled
            // and finished records are pruned before the two children are enqueued again.
            if(dataManager.isExamenesCazadorWorkerClearRequired(context)) {
                workManager.cancelAllWork();
                workManager.pruneWork();
            }

            OneTimeWorkRequest anunciosPromocionesWorkRequest = AnunciosPromocionesWorker.getOneTimeWorkRequest(context);

            OneTimeWorkRequest examenesCazadorExamenesWorkRequest = ExamenesCazadorExamenesWorker.getOneTimeWorkRequest(context);

            ExamenesCazadorWorkerController examenesCazadorWorkerController = controlador.getExamenesCazadorWorkerController();

            // REPLACE restarts a child flagged for rerun even if one is pending or running. KEEP
            // leaves an existing one alone so it is not duplicated. A child that is completed and
            // not flagged is not enqueued here and counts as finished with success.
            if(!examenesCazadorWorkerController.isAnunciosPromocionesWorkerCompleted() || examenesCazadorWorkerController.isAnunciosPromocionesWorkerRequiredReRun()) {
                if (examenesCazadorWorkerController.isAnunciosPromocionesWorkerRequiredReRun()) {
                    workManager.beginUniqueWork("ANUNCIOS_PROMOCIONES_WORKER", ExistingWorkPolicy.REPLACE, anunciosPromocionesWorkRequest).enqueue();
                } else {
                    workManager.beginUniqueWork("ANUNCIOS_PROMOCIONES_WORKER", ExistingWorkPolicy.KEEP, anunciosPromocionesWorkRequest).enqueue();
                }
            } else {
                // Not enqueued, so no finish broadcast comes: it counts as finished with success.
                finishedAnunciosPromociones.set(true);
                succededAnunciosPromociones.set(true);
            }

            if(!examenesCazadorWorkerController.isExamenesCazadorExamenesWorkerCompleted() || examenesCazadorWorkerController.isExamenesCazadorExamenesWorkerRequiredReRun()) {
                if (examenesCazadorWorkerController.isExamenesCazadorExamenesWorkerRequiredReRun()) {
                    workManager.beginUniqueWork("EXAMENES_CAZADOR_EXAMENES_WORKER", ExistingWorkPolicy.REPLACE, examenesCazadorExamenesWorkRequest).enqueue();
                } else {
                    workManager.beginUniqueWork("EXAMENES_CAZADOR_EXAMENES_WORKER", ExistingWorkPolicy.KEEP, examenesCazadorExamenesWorkRequest).enqueue();
                }
            } else {
                finishedExamenes.set(true);
                succededExamenes.set(true);
            }

            try {
                // A stop by WorkManager leaves `completed` false. That makes `doWork` return
                // `Result.retry` after the loop.
                while (!completed.get() && !isStopped()) {
                    // Both children must have finished before success is judged. For example, if
                    // both finished but only one succeeded, `onErrorStop(true)` ends the loop with
                    // retry.
                    if (finishedAnunciosPromociones.get() && finishedExamenes.get()) {
                        if (succededAnunciosPromociones.get() && succededExamenes.get()) {
                            finishWorkerOnSuccess();
                        } else {
                            onErrorStop(true);
                        }
                    } else {
                        // The wait limit is 900000 loops of about 1 second each, roughly 250
                        // hours. A stop by WorkManager also ends the wait, in retry.
                        if (numberOfLoops.get() >= NUMERO_MAXIMO_LOOPS) {
                            onErrorStop(true);
                        }
                    }

                    updateProgress();

                    // The counter grows after progress has been published. The 1000 ms sleep sets
                    // the poll rate and the time scale of the loop limit.
                    numberOfLoops.set(numberOfLoops.get() + 1);
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                // An interrupted sleep is reported to Crashlytics. `completed` is left false, so
                // `doWork` returns `Result.retry`.
                FirebaseCrashlytics.getInstance().recordException(e);

                success.set(false);
                retryRequired.set(true);
                completed.set(false);
            }
        } else {
            // In offline mode no child is enqueued and no wait takes place. `completed` stays
            // false, so the result is `Result.retry`.
            success.set(false);
            retryRequired.set(true);
            completed.set(false);
        }

        // Only a loop that ended through `finishWorkerOnSuccess` reaches this branch. It stores
        // the sync time and marks the controller completed and not running.
        if(completed.get() && success.get()) {
            updateProgress();

            controlador.getDataManager().setLastSyncExamenesCazador(context, new Date());

            if(controlador.getExamenesCazadorWorkerController() != null) {
                controlador.getExamenesCazadorWorkerController().setExamenesCazadorWorkerRequiredReRun(false);
                controlador.getExamenesCazadorWorkerController().setExamenesCazadorWorkerCompleted(true);
                controlador.getExamenesCazadorWorkerController().setExamenesCazadorWorkerRunning(false);
            }

            // The receiver is unregistered in both branches, so a later broadcast cannot change
            // this instance's flags.
            if(broadcastManager != null) {
                broadcastManager.unregisterReceiver(updateBroadcastReceiver);
            }

            running.set(false);
            return Result.success();
        } else {
            if(broadcastManager != null) {
                broadcastManager.unregisterReceiver(updateBroadcastReceiver);
            }

            if(controlador.getExamenesCazadorWorkerController() != null) {
                // On every non-success outcome the controller is marked not completed and not
                // running, and its rerun flag is cleared.
                controlador.getExamenesCazadorWorkerController().setExamenesCazadorWorkerRequiredReRun(false);
                controlador.getExamenesCazadorWorkerController().setExamenesCazadorWorkerCompleted(false);
                controlador.getExamenesCazadorWorkerController().setExamenesCazadorWorkerRunning(false);
            }

            running.set(false);

            // A run that completed returns retry or failure according to `retryRequired`. A run
            // that never completed (offline, stopped or interrupted) always returns retry.
            if(completed.get()) {
                if(retryRequired.get()) {
                    return Result.retry();
                } else {
                    return Result.failure();
                }
            } else {
                return Result.retry();
            }
        }
    }
}
