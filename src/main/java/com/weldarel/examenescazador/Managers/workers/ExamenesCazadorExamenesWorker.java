/*
 * Runs the exam download as a WorkManager job. getOneTimeWorkRequest builds the
 * network-constrained request, and doWork checks Controlador's state, starts an asynchronous
 * ExamenesCazadorFirebaseDatabaseUtil.getExamenes call, then polls once a second until its
 * callback marks the run completed. Progress arrives as local broadcasts whose counts the receiver
 * stores in totalExams and completedExams. Each poll turns those counts into a percentage,
 * published both as work progress and as a foreground notification. The atomic flags completed,
 * success and retryRequired are written by doWork, the download callback and the stop helpers, and
 * they decide the returned Result, the FINISHED broadcast and the controller flags.
 */
package com.weldarel.examenescazador.Managers.workers;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.APIManager;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.util.ExamenesCazadorFirebaseDatabaseUtil;
import com.weldarel.examenescazador.Managers.util.ExamenesCazadorFirebaseDatabaseUtilInterface;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Utils.NotificacionUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ExamenesCazadorExamenesWorker extends Worker {
    /**
     * Key of the integer percentage that updateProgress puts in the progress Data, for observers
     * of this work.
     */
    public static final String PROGRESS = "PROGRESS";
    private static final String TAG = "ExamenesCazadorExamenesWorker";
    private AppCompatActivity activity;
    private Controlador controlador;
    private DataManager dataManager;
    private APIManager apiManager;

    /**
     * Caps the poll iterations; with a one-second sleep each, 300000 loops is about 83 hours
     * before the run gives up and asks for a retry.
     */
    private final int NUMERO_MAXIMO_LOOPS = 300000;
    private final int NUMERO_MAXIMO_REINTENTOS = 2;

    /**
     * completed is the poll loop's exit condition, and success and retryRequired are read after
     * the loop to pick the Result; they are atomics because the download callback and the
     * main-thread receiver can write them while doWork runs on the worker thread.
     */
    private AtomicBoolean running;
    private AtomicBoolean completed;
    private AtomicBoolean retryRequired;
    private AtomicBoolean success;

    private AtomicInteger numberOfLoops;
    /**
     * Keeps the counts behind the progress percentage; it is registered in doWork and unregistered
     * before each return that follows the registration.
     */
    private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("EXAMENES_CAZADOR_EXAMENES_WORKER_UPDATE")) {
                if (intent.hasExtra("EXAMENES_CAZADOR_EXAMENES_WORKER_NUMBER_EXAMS")) {
                    // NUMBER_EXAMS is handled before PENDING_EXAMS, so an intent carrying both
                    // sets the total before the completed count is derived from it.
                    totalExams.set(intent.getIntExtra("EXAMENES_CAZADOR_EXAMENES_WORKER_NUMBER_EXAMS", 0));
                }
                if (intent.hasExtra("EXAMENES_CAZADOR_EXAMENES_WORKER_PENDING_EXAMS")) {
                    // Stores completed as total minus pending: with 40 exams and 10 pending,
                    // completedExams becomes 30. A pending count that arrives before any total
                    // gives a negative value, which updateProgress does not publish.
                    completedExams.set(totalExams.get() - intent.getIntExtra("EXAMENES_CAZADOR_EXAMENES_WORKER_PENDING_EXAMS", 0));
                }
            }
        }
    };
    private AtomicInteger totalExams;
    private AtomicInteger completedExams;

    private final long TIEMPO_ESPERA_ENTRE_PETICIONES = 500;
    private final long TIEMPO_ESPERA_ENTRE_PETICIONES_AFTER_ERROR = 3000;

    private Context context;
    public LocalBroadcastManager localBroadcastManager;

    public ExamenesCazadorExamenesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        this.running = new AtomicBoolean(false);
        this.completed = new AtomicBoolean(false);
        this.retryRequired = new AtomicBoolean(false);
        this.success = new AtomicBoolean(false);
        this.numberOfLoops = new AtomicInteger(0);
        this.totalExams = new AtomicInteger(0);
        this.completedExams = new AtomicInteger(0);
    }

    /**
     * Sets completed last, so once the poll loop sees it, success and retryRequired already hold
     * the final outcome.
     */
    private void finishWorkerOnSuccess() {
        success.set(true);
        retryRequired.set(false);
        completed.set(true);
    }

    /**
     * Builds a one-time request that WorkManager starts only with a connected network, tagged
     * EXAMENES_CAZADOR_EXAMENES so callers can find it by tag.
     */
    public static OneTimeWorkRequest getOneTimeWorkRequest(Context context) {
        Constraints myConstraints;
        Constraints.Builder myConstraintsBuilder;

        myConstraintsBuilder = new Constraints.Builder();
        myConstraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        myConstraints = myConstraintsBuilder.build();

        Data.Builder myWorkerInputData = new Data.Builder();

        // Linear backoff means each Result.retry from doWork waits 10 seconds longer than the
        // previous attempt before running again.
        return new OneTimeWorkRequest.Builder(ExamenesCazadorExamenesWorker.class)
                .addTag("EXAMENES_CAZADOR_EXAMENES")
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
                .setInputData(myWorkerInputData.build())
                .setConstraints(myConstraints)
                .build();
    }

    /**
     * Same ordering as finishWorkerOnSuccess: completed is written after the outcome flags so the
     * loop never exits on stale values.
     */
    private void onErrorStop(boolean reintentar) {
        success.set(false);
        retryRequired.set(reintentar);
        completed.set(true);
    }

    /**
     * Builds a determinate progress bar out of 100 and posts it; setOnlyAlertOnce keeps the
     * repeated updates from alerting the user again.
     */
    private Notification pushNotification(Context context, int progress) {
        String CHANNEL_ID = context.getString(R.string.channel_id_notifications_examenes);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_notification))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getText(R.string.sent_notification_title_descarga_examenes))
                .setProgress(100, progress, false)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_PROGRESS)
                .build();

        // Posts under id 42798, the id updateProgress also passes to ForegroundInfo, so each
        // update replaces a single notification rather than adding another.
        NotificacionUtil.createNotificationChannel(context, CHANNEL_ID).notify(42798, notification);
        return notification;
    }

    /**
     * Returns at once; the result comes later through the callback, which only sets flags: success
     * finishes the run, failure stops it and asks for a retry.
     */
    private void startGetExamenes(Context context) {
        ExamenesCazadorFirebaseDatabaseUtil.getExamenes(context, new ExamenesCazadorFirebaseDatabaseUtilInterface() {
            @Override
            public void onExamenesCazadorFirebaseDatabaseUtilAsyncTaskCompleted(boolean success) {
                if (success) {
                    finishWorkerOnSuccess();
                } else {
                    onErrorStop(true);
                }
            }
        });
    }

    /**
     * Converts the counts to a whole percentage, for example 30 of 40 gives 30*100.0/40 = 75. A
     * zero total skips the division, and a result of 0 or below publishes nothing.
     */
    private void updateProgress() {
        int progress = 0;
        if (totalExams.get() != 0) {
            progress = (int) (completedExams.get() * 100.0 / totalExams.get());
        }
        if (progress > 0) {
            Data data = new Data.Builder()
                    .putInt(PROGRESS, progress)
                    .build();

            setProgressAsync(data);

            // From Android 10 on, the foreground info also declares the data-sync service type;
            // older versions use the two-argument constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setForegroundAsync(new ForegroundInfo(42798, pushNotification(context, progress), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC));
            } else {
                setForegroundAsync(new ForegroundInfo(42798, pushNotification(context, progress)));
            }
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork");
        // A second doWork on the same instance while the flag is set fails at once, before any
        // receiver is registered.
        if(running.get()) {
            return Result.failure();
        }

        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity)context;
        } else {
            activity = null;
        }

        controlador = Controlador.getInstance();
        apiManager = controlador.getApiManager();
        dataManager = controlador.getDataManager();
        // Clears completed so a previous value cannot end the poll loop before the new download
        // reports.
        completed.set(false);
        running.set(true);
        if (controlador.getExamenesCazadorWorkerController() != null) {
            controlador.getExamenesCazadorWorkerController().setExamenesCazadorExamenesWorkerRunning(true);
        }

        Intent intent = new Intent("EXAMENES_CAZADOR_EXAMENES_WORKER_STARTED");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        if (controlador.getExamenesCazadorWorkerController() != null) {
            controlador.getExamenesCazadorWorkerController().setExamenesCazadorExamenesWorkerCompleted(false);
        }

        // Registered before the download starts so that no UPDATE broadcast sent during it is
        // missed.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("EXAMENES_CAZADOR_EXAMENES_WORKER_UPDATE");
        localBroadcastManager.registerReceiver(updateBroadcastReceiver, filter);

        boolean checked = false;
        if (!controlador.isExamenesDownloadCompleted()) {
            checked = ExamenesCazadorWorkerController.checkExamenesCazador(context, controlador, dataManager);
            if (checked) {
                if (!controlador.isModoOffline()) {
                    // Usually publishes nothing here, because both counts stay 0 until an UPDATE
                    // broadcast arrives.
                    updateProgress();
                    startGetExamenes(context);
                    try {
                        while (!completed.get() && !isStopped()) {
                            // Hitting the cap sets completed, but the loop still runs one more
                            // updateProgress and sleep before the while test ends it.
                            if (numberOfLoops.get() >= NUMERO_MAXIMO_LOOPS) {
                                onErrorStop(true);
                            }
                            updateProgress();
                            numberOfLoops.set(numberOfLoops.get() + 1);
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt leaves completed false and retryRequired true, so the run
                        // ends on the Result.retry() branch at the bottom.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        success.set(false);
                        retryRequired.set(true);
                        completed.set(false);
                    }
                } else {
                    // Offline mode never starts the download and leaves the run uncompleted with a
                    // retry request.
                    success.set(false);
                    retryRequired.set(true);
                    completed.set(false);
                }
            } else {
                // A failed check ends the run without retry and without completing it.
                success.set(false);
                retryRequired.set(false);
                completed.set(false);
            }
        } else {
            // Reached when Controlador already reports the download done, so nothing is fetched.
            success.set(false);
            retryRequired.set(false);
            completed.set(false);
        }
        if (completed.get() && success.get()) {
            // Pushes the final counts once more so the notification and progress data show the
            // last state.
            updateProgress();

            // Marks the download done in DataManager and in Controlador; the check at the top of
            // doWork reads Controlador's flag through isExamenesDownloadCompleted.
            dataManager.persistirFirstExamenesDownloaded(context, true);

            controlador.setExamenesDownloadCompleted(true);

            if (controlador.getExamenesCazadorWorkerController() != null) {
                controlador.getExamenesCazadorWorkerController().setExamenesCazadorExamenesWorkerRequiredReRun(false);
                controlador.getExamenesCazadorWorkerController().setExamenesCazadorExamenesWorkerCompleted(true);
                controlador.getExamenesCazadorWorkerController().setExamenesCazadorExamenesWorkerRunning(false);
            }

            intent = new Intent("EXAMENES_CAZADOR_EXAMENES_WORKER_FINISHED");
            // Listeners receive the outcome as a boolean extra on the FINISHED broadcast, true on
            // this path.
            intent.putExtra("EXAMENES_CAZADOR_EXAMENES_WORKER_SUCCESS", success.get());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            // Unregistering here keeps the receiver from staying attached to the shared
            // LocalBroadcastManager after this run.
            if (localBroadcastManager != null) {
                localBroadcastManager.unregisterReceiver(updateBroadcastReceiver);
            }
            // Cleared before returning so the same instance could pass the running guard again.
            running.set(false);

            return Result.success();
        } else {
            // Every non-success outcome reports the worker as neither running nor completed and
            // not needing a rerun; the Result returned below decides whether WorkManager runs it
            // again.
            if (controlador.getExamenesCazadorWorkerController() != null) {
                controlador.getExamenesCazadorWorkerController().setExamenesCazadorExamenesWorkerRequiredReRun(false);
                controlador.getExamenesCazadorWorkerController().setExamenesCazadorExamenesWorkerCompleted(false);
                controlador.getExamenesCazadorWorkerController().setExamenesCazadorExamenesWorkerRunning(false);
            }

            intent = new Intent("EXAMENES_CAZADOR_EXAMENES_WORKER_FINISHED");
            intent.putExtra("EXAMENES_CAZADOR_EXAMENES_WORKER_SUCCESS", success.get());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            if (localBroadcastManager != null) {
                localBroadcastManager.unregisterReceiver(updateBroadcastReceiver);
            }
            running.set(false);

            // A completed run reports retry or failure. Of the paths that never completed, offline
            // and interrupted runs ask for a retry; a failed check or a download already done
            // returns success, so WorkManager does not schedule it again.
            if (completed.get()) {
                if (retryRequired.get()) {
                    return Result.retry();
                } else {
                    return Result.failure();
                }
            } else if (retryRequired.get()) {
                return Result.retry();
            } else {
                return Result.success();
            }
        }
    }
}
