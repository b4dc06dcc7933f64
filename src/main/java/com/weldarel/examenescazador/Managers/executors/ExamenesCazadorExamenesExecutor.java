/*
 * Downloads the exam data once, on a background thread, and reports the outcome to a listener.
 * execute sets the shared RUNNING flag and submits the work to a fresh single-thread executor. The
 * worker skips the download when the controller says it already completed; otherwise it calls
 * ExamenesCazadorFirebaseDatabaseUtil.getExamenes, whose callback stores the result. Both paths
 * end in postExecute, which on success records the download as completed, notifies the listener
 * and clears RUNNING.
 */
package com.weldarel.examenescazador.Managers.executors;

import android.content.Context;

import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.util.ExamenesCazadorFirebaseDatabaseUtil;
import com.weldarel.examenescazador.Managers.util.ExamenesCazadorFirebaseDatabaseUtilInterface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExamenesCazadorExamenesExecutor {

    private final String TAG = "ExamenesCazadorExamenesExecutor";
    private static final long MAX_MILLISECONDS_TO_EXECUTE = 60000;
    /**
     * Static, so every instance shares these flags. RUNNING is public so callers can see whether a
     * run is in progress. Volatile, as the worker and callback threads write them while others read.
     */
    private static volatile boolean FINISHED = false;
    private static volatile boolean SUCCESS = false;
    public static volatile boolean RUNNING = false;

    private Controlador controlador;
    private DataManager dataManager;
    private Context context;
    private ExamenesCazadorExamenesExecutorInterface listener;

    public ExamenesCazadorExamenesExecutor(Controlador controlador, Context context, ExamenesCazadorExamenesExecutorInterface listener) {
        this.controlador = controlador;
        this.context = context;
        this.listener = listener;
        this.dataManager = controlador.getDataManager();
    }

    private static void runBackgroundWork(ExamenesCazadorExamenesExecutor examenesCazadorExamenesExecutor) {
        examenesCazadorExamenesExecutor.executeBackgroundWork();
    }

    private void executeBackgroundWork() {

        // When the download already completed, no request is made, but the listener is still
        // called; SUCCESS then holds whatever an earlier run left, because the static flags are
        // not reset on this path.
        if (!controlador.isExamenesDownloadCompleted()) {
            getExamenes(context);
        } else {
            FINISHED = true;
            postExecute();
        }
    }

    private static void setSuccess(boolean success) {
        SUCCESS = success;
    }

    private static void markFinished() {
        FINISHED = true;
    }

    private static void runPostExecute(ExamenesCazadorExamenesExecutor examenesCazadorExamenesExecutor) {
        examenesCazadorExamenesExecutor.postExecute();
    }

    private void getExamenes (Context context) {
        ExamenesCazadorFirebaseDatabaseUtil.getExamenes(context, new ExamenesCazadorFirebaseDatabaseUtilInterface() {
            @Override
            public void onExamenesCazadorFirebaseDatabaseUtilAsyncTaskCompleted(boolean success) {
                // The callback sets SUCCESS before FINISHED and only then runs postExecute, so
                // postExecute sees both values of this run.
                setSuccess(success);
                markFinished();
                runPostExecute(ExamenesCazadorExamenesExecutor.this);
            }

        });
    }

    private void postExecute() {
        if (FINISHED) {
            if (SUCCESS) {
                // Setting the controller flag makes later runs take the skip branch in
                // executeBackgroundWork.
                controlador.setExamenesDownloadCompleted(true);
            }
            listener.onExamenesCazadorExamenesExecutorCompleted(SUCCESS);
        }
        RUNNING = false;
    }

    public void execute() {
        RUNNING = true;
        // Each call creates its own executor; calling shutdown right after submitting lets the
        // queued task run, and the thread then ends because no further tasks are accepted.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ExamenesCazadorExamenesExecutor.runBackgroundWork(ExamenesCazadorExamenesExecutor.this);
            }
        });
        executorService.shutdown();
    }
}
