/*
 * Decides when background sync is due and drives WorkManager to run it. Two static checks compare
 * the current time with last-sync timestamps stored by DataManager to say whether ads or exams are
 * due. An instance holds running, completed and re-run flags for three workers, which are set and
 * read through its accessors. The private scheduling loop enqueues the ads and exams one-time
 * requests as unique work according to those flags. It then reposts itself on a fresh background
 * HandlerThread a minute later, or keeps polling while the Controlador singleton reports offline
 * mode. startManageAndRunWorkers hands off to ExamenesCazadorWorker when that worker has not
 * started or a re-run is needed.
 */
package com.weldarel.examenescazador.Managers.workers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DataManager;

import java.util.Date;

public class ExamenesCazadorWorkerController {

    /**
     * Milliseconds between scheduling passes: 1000 * 60 = 60000 ms, one minute.
     */
    public static final long LOOP_DELAY = 1000 * 60;

    /**
     * Milliseconds between checks while offline: 1000 * 5 = 5000 ms.
     */
    public static final long OFFLINE_DELAY = 1000 * 5;

    public static final String EXAMENES_CAZADOR_EXAMENES_WORKER_UPDATE = "EXAMENES_CAZADOR_EXAMENES_WORKER_UPDATE";

    public static final String EXAMENES_CAZADOR_EXAMENES_WORKER_SUCCESS = "EXAMENES_CAZADOR_EXAMENES_WORKER_SUCCESS";

    public static final String EXAMENES_CAZADOR_EXAMENES_WORKER_NUMBER_EXAMS = "EXAMENES_CAZADOR_EXAMENES_WORKER_NUMBER_EXAMS";

    public static final String EXAMENES_CAZADOR_EXAMENES_WORKER_PENDING_EXAMS = "EXAMENES_CAZADOR_EXAMENES_WORKER_PENDING_EXAMS";

    public static final String EXAMENES_CAZADOR_EXAMENES_WORKER_STARTED = "EXAMENES_CAZADOR_EXAMENES_WORKER_STARTED";

    public static final String EXAMENES_CAZADOR_EXAMENES_WORKER_FINISHED = "EXAMENES_CAZADOR_EXAMENES_WORKER_FINISHED";

    public static final String ANUNCIOS_PROMOCIONES_WORKER_FINISHED = "ANUNCIOS_PROMOCIONES_WORKER_FINISHED";

    public static final String ANUNCIOS_PROMOCIONES_WORKER_STARTED = "ANUNCIOS_PROMOCIONES_WORKER_STARTED";

    public static final String ANUNCIOS_PROMOCIONES_WORKER_SUCCESS = "ANUNCIOS_PROMOCIONES_WORKER_SUCCESS";

    public static final String WORKER_ANUNCIOS_PROMOCIONES_TAG = "ANUNCIOS_PROMOCIONES";

    /**
     * Unique work name for the ads request. Enqueuing under the same name lets the
     * ExistingWorkPolicy decide whether an unfinished run is kept or replaced.
     */
    public static final String WORKER_ANUNCIOS_PROMOCIONES_NAME = "ANUNCIOS_PROMOCIONES_WORKER";

    public static final String WORKER_EXAMENES_CAZADOR_NAME = "EXAMENES_CAZADOR_WORKER";

    /**
     * Unique work name for the exams request, used the same way as the ads name.
     */
    public static final String WORKER_EXAMENES_CAZADOR_EXAMENES_NAME = "EXAMENES_CAZADOR_EXAMENES_WORKER";

    public static final String WORKER_EXAMENES_CAZADOR_TAG = "EXAMENES_CAZADOR";

    public static final String WORKER_EXAMENES_CAZADOR_EXAMENES_TAG = "EXAMENES_CAZADOR_EXAMENES";

    public static final String WORKER_DOWNLOAD_IMAGE_MOBILE_TAG = "DOWNLOAD_IMAGE_MOBILE";

    public static final String WORKER_DOWNLOAD_IMAGE_MOBILE_NAME = "DOWNLOAD_IMAGE_MOBILE_WORKER";



    private static boolean RUNNING = false;

    private static String TAG = "ExamenesCazadorWorkerController";

    /**
     * All flags start false. Until something sets them, the scheduling pass treats the ads and
     * exams workers as not completed and enqueues both with KEEP.
     */
    private boolean examenesCazadorWorkerRunning;

    private boolean examenesCazadorWorkerCompleted;

    private boolean examenesCazadorWorkerRequiredReRun;

    private boolean anunciosPromocionesWorkerRunning;

    private boolean anunciosPromocionesWorkerCompleted;

    private boolean anunciosPromocionesWorkerRequiredReRun;

    private boolean examenesCazadorExamenesWorkerRunning;

    private boolean examenesCazadorExamenesWorkerCompleted;

    private boolean examenesCazadorExamenesWorkerRequiredReRun;


    /**
     * Returns true only when the user is not ads-free and at least 43200000 ms have passed since
     * the stored ads sync. For example, a sync 13 hours ago for a user who is not ads-free gives
     * true, and a sync 11 hours ago gives false.
     */
    public static boolean checkAnunciosPromociones(Context context, Controlador controlador, DataManager dataManager){
        boolean start = false;

        // Ads are synced at most every 12 hours
        boolean syncVencido = (new Date().getTime() - dataManager.getLastSyncAnuncios(context)) >= 43200000L;
        boolean anuncios = (dataManager.isAdsFreeUser(context) == false) && syncVencido;

        if(anuncios){
            start = true;
        }
        return start;
    }

    /**
     * Returns true when at least 86400000 ms have passed since the stored exams sync. Because the
     * test is >=, a gap of exactly 24 hours already counts as due.
     */
    public static boolean checkExamenesCazador(Context context, Controlador controlador, DataManager dataManager){
        boolean start = false;

        // Exams are synced at most every 24 hours
        boolean examenesCazador = (new Date().getTime() - dataManager.getLastSyncExamenesCazador(context)) >= 86400000L;
        if(examenesCazador){
            start = true;
        }

        return start;
    }

    public boolean isAnunciosPromocionesWorkerCompleted() {
        return anunciosPromocionesWorkerCompleted;
    }

    public boolean isAnunciosPromocionesWorkerRequiredReRun() {
        return anunciosPromocionesWorkerRequiredReRun;
    }

    public boolean isAnunciosPromocionesWorkerRunning() {
        return anunciosPromocionesWorkerRunning;
    }

    public boolean isExamenesCazadorExamenesWorkerCompleted() {
        return examenesCazadorExamenesWorkerCompleted;
    }

    public boolean isExamenesCazadorExamenesWorkerRequiredReRun() {
        return examenesCazadorExamenesWorkerRequiredReRun;
    }

    public boolean isExamenesCazadorExamenesWorkerRunning() {
        return examenesCazadorExamenesWorkerRunning;
    }

    public boolean isExamenesCazadorWorkerCompleted() {
        return examenesCazadorWorkerCompleted;
    }

    public boolean isExamenesCazadorWorkerRequiredReRun() {
        return examenesCazadorWorkerRequiredReRun;
    }

    public boolean isExamenesCazadorWorkerRunning() {
        return examenesCazadorWorkerRunning;
    }

    public void setAnunciosPromocionesWorkerCompleted(boolean anunciosPromocionesWorkerCompleted) {
        this.anunciosPromocionesWorkerCompleted = anunciosPromocionesWorkerCompleted;
    }

    public void setAnunciosPromocionesWorkerRequiredReRun(boolean anunciosPromocionesWorkerRequiredReRun) {
        this.anunciosPromocionesWorkerRequiredReRun = anunciosPromocionesWorkerRequiredReRun;
    }

    public void setAnunciosPromocionesWorkerRunning(boolean anunciosPromocionesWorkerRunning) {
        this.anunciosPromocionesWorkerRunning = anunciosPromocionesWorkerRunning;
    }

    public void setExamenesCazadorExamenesWorkerCompleted(boolean examenesCazadorExamenesWorkerCompleted) {
        this.examenesCazadorExamenesWorkerCompleted = examenesCazadorExamenesWorkerCompleted;
    }

    public void setExamenesCazadorExamenesWorkerRequiredReRun(boolean examenesCazadorExamenesWorkerRequiredReRun) {
        this.examenesCazadorExamenesWorkerRequiredReRun = examenesCazadorExamenesWorkerRequiredReRun;
    }

    public void setExamenesCazadorExamenesWorkerRunning(boolean examenesCazadorExamenesWorkerRunning) {
        this.examenesCazadorExamenesWorkerRunning = examenesCazadorExamenesWorkerRunning;
    }

    public void setExamenesCazadorWorkerCompleted(boolean examenesCazadorWorkerCompleted) {
        this.examenesCazadorWorkerCompleted = examenesCazadorWorkerCompleted;
    }

    public void setExamenesCazadorWorkerRequiredReRun(boolean examenesCazadorWorkerRequiredReRun) {
        this.examenesCazadorWorkerRequiredReRun = examenesCazadorWorkerRequiredReRun;
    }

    public void setExamenesCazadorWorkerRunning(boolean examenesCazadorWorkerRunning) {
        this.examenesCazadorWorkerRunning = examenesCazadorWorkerRunning;
    }

    /**
     * Schedules one pass on a new background HandlerThread, and each call starts its own thread.
     * When online, the enqueue pass runs after time ms, or at once when time is 0. When offline,
     * it waits time ms and calls itself again with OFFLINE_DELAY, so it polls every 5 s until
     * offline mode ends. The cancel flag is carried through unchanged.
     */
    private void manageAndRunWorkers(Context appContext, long time, boolean cancel) {
        HandlerThread handlerThread = new HandlerThread("ExamenesCazadorWorkerControllerManageAndRunWorkers", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        final Looper looper = handlerThread.getLooper();
        Handler mHandler = new Handler(looper);

        // Offline mode is read from the Controlador singleton at each call, not passed in, so it
        // can change between polls.
        if (!Controlador.getInstance().isModoOffline()) {
            if (time != 0)
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        manageAndRunWorkers(appContext, cancel);
                    }
                }, time);
            else
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        manageAndRunWorkers(appContext, cancel);
                    }
                });

        } else {
            // While offline, check again later without enqueuing any work
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The first offline wait uses the incoming time, for example 60000 ms after a
                    // normal pass; only the waits after it use 5000 ms.
                    manageAndRunWorkers(appContext, OFFLINE_DELAY, cancel);
                }
            }, time);
        }

    }

    /**
     * Runs one enqueue pass, then re-arms the loop with cancel false, so cancellation can happen
     * only on the first pass of a loop. Both requests are built before the flags are checked, even
     * when neither is enqueued.
     */
    private void manageAndRunWorkers(Context appContext, boolean cancel) {
        OneTimeWorkRequest anunciosPromociones = AnunciosPromocionesWorker.getOneTimeWorkRequest(appContext);
        OneTimeWorkRequest examenesCazadorExamenes = ExamenesCazadorExamenesWorker.getOneTimeWorkRequest(appContext);

        WorkManager workManager = WorkManager.getInstance(appContext);



        // cancelAllWork is requested before anything is enqueued in this pass.
        if (cancel) {
            workManager.cancelAllWork();
        }

        // The ads worker is enqueued when it is not completed or a re-run is requested. For a
        // re-run, REPLACE cancels any pending or running work under the same name and starts over;
        // otherwise KEEP leaves an unfinished instance alone. For example, completed=true with
        // reRun=false skips it, and completed=false with reRun=false enqueues it with KEEP.
        if (!isAnunciosPromocionesWorkerCompleted() || isAnunciosPromocionesWorkerRequiredReRun()) {
            if (isAnunciosPromocionesWorkerRequiredReRun()) {
                workManager
                        .beginUniqueWork(WORKER_ANUNCIOS_PROMOCIONES_NAME, ExistingWorkPolicy.REPLACE, anunciosPromociones)
                        .enqueue();
            } else {
                workManager
                        .beginUniqueWork(WORKER_ANUNCIOS_PROMOCIONES_NAME, ExistingWorkPolicy.KEEP, anunciosPromociones)
                        .enqueue();
            }
        }

        // Same rule for the exams worker under its own unique name, so the two never replace each
        // other.
        if (!isExamenesCazadorExamenesWorkerCompleted() || isExamenesCazadorExamenesWorkerRequiredReRun()) {
            if (isExamenesCazadorExamenesWorkerRequiredReRun()) {
                workManager
                        .beginUniqueWork(WORKER_EXAMENES_CAZADOR_EXAMENES_NAME, ExistingWorkPolicy.REPLACE, examenesCazadorExamenes)
                        .enqueue();
            } else {
                workManager
                        .beginUniqueWork(WORKER_EXAMENES_CAZADOR_EXAMENES_NAME, ExistingWorkPolicy.KEEP, examenesCazadorExamenes)
                        .enqueue();
            }
        }

        // Schedules the next pass LOOP_DELAY later. Because of this, the loop never ends on its
        // own once started.
        manageAndRunWorkers(appContext, LOOP_DELAY, false);
    }

    /**
     * cancel=true forces reRun to true. Otherwise reRun is read from the controller instance held
     * by controlador, which need not be this object. ExamenesCazadorWorker.run is called when that
     * worker has not started or reRun is true; for example, a started worker with no re-run
     * requested leads to no call.
     */
    public void startManageAndRunWorkers(Context appContext, Controlador controlador, boolean cancel) {
        boolean reRun = true;

        if (cancel) {
            // Always true here, since this branch runs only when cancel is true.
            reRun = cancel;
        } else {
            reRun = controlador.getExamenesCazadorWorkerController().isExamenesCazadorWorkerRequiredReRun();
        }

        if (controlador.isStartedExamenesCazadorWorker() == false || reRun == true) {
            ExamenesCazadorWorker.run(appContext, controlador, reRun);
        }
    }

    @Override
    public String toString() {
        return "ExamenesCazadorWorkerController{" +
                "examenesCazadorWorkerRunning=" + examenesCazadorWorkerRunning +
                ", examenesCazadorWorkerCompleted=" + examenesCazadorWorkerCompleted +
                ", examenesCazadorWorkerRequiredReRun=" + examenesCazadorWorkerRequiredReRun +
                ", anunciosPromocionesWorkerRunning=" + anunciosPromocionesWorkerRunning +
                ", anunciosPromocionesWorkerCompleted=" + anunciosPromocionesWorkerCompleted +
                ", anunciosPromocionesWorkerRequiredReRun=" + anunciosPromocionesWorkerRequiredReRun +
                ", examenesCazadorExamenesWorkerRunning=" + examenesCazadorExamenesWorkerRunning +
                ", examenesCazadorExamenesWorkerCompleted=" + examenesCazadorExamenesWorkerCompleted +
                ", examenesCazadorExamenesWorkerRequiredReRun=" + examenesCazadorExamenesWorkerRequiredReRun +
                '}';
    }
}
