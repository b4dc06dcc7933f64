/*
 * Saves an exam's topics and questions to the local database on a background thread and reports
 * the outcome to a listener. execute creates a single-thread executor that runs
 * executeBackgroundWork. That method writes topics and then questions through their database
 * helper singletons, sets finished and success, and calls postExecute. postExecute marks the
 * download as complete on the Controlador when anything was saved, then notifies the listener on
 * the worker thread, not on the caller's thread. running is true from execute until postExecute
 * ends.
 */
package com.weldarel.examenescazador.Managers.executors;

import android.content.Context;

import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DBHelpers.PreguntaDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.TemaDbHelper;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.Modelo.Pregunta;
import com.weldarel.examenescazador.Managers.Modelo.Tema;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExamenesCazadorSaveOnDBExecutor {

    private final String TAG = ExamenesCazadorSaveOnDBExecutor.class.getSimpleName();

    private static final long MAX_MILLISECONDS_TO_EXECUTE = 60000;

    private Controlador controlador;
    private DataManager dataManager;

    private Context context;
    private long examenId;

    private ArrayList<Tema> temas;
    private ArrayList<Pregunta> preguntas;

    /**
     * success becomes true once either list has been handed to its helper. A list whose helper
     * comes back null leaves it unchanged.
     */
    private boolean finished = false;
    private boolean success = false;

    private ExamenesCazadorSaveOnDBExecutorInterface listener;

    private boolean running = false;

    /**
     * dataManager is read from controlador here, so controlador must not be null. The lists are
     * kept as the same references the caller passed.
     */
    public ExamenesCazadorSaveOnDBExecutor(Controlador controlador, Context context, long examenId, ArrayList<Tema> temas, ArrayList<Pregunta> preguntas, ExamenesCazadorSaveOnDBExecutorInterface listener) {
        this.controlador = controlador;
        this.context = context;
        this.examenId = examenId;
        this.temas = temas;
        this.preguntas = preguntas;

        this.listener = listener;

        this.dataManager = controlador.getDataManager();
    }

    public static void runExecutor(ExamenesCazadorSaveOnDBExecutor executor) {
        executor.executeBackgroundWork();
    }

    private void executeBackgroundWork() {
        // With both lists null nothing is written and the listener receives false.
        if (temas == null && preguntas == null) {
            finished = true;
            postExecute();
        } else {
            // Topics are saved before questions, both under the same examenId. success is set as
            // soon as the save call returns, whatever that call wrote.
            if (temas != null) {
                TemaDbHelper temaDbHelper = TemaDbHelper.getInstance(context);
                if (temaDbHelper != null) {
                    temaDbHelper.saveTemas(context, examenId, temas);

                    success = true;
                }
            }

            if (preguntas != null) {
                PreguntaDbHelper preguntaDbHelper = PreguntaDbHelper.getInstance(context);
                if (preguntaDbHelper != null) {
                    preguntaDbHelper.savePreguntas(context, examenId, preguntas);

                    success = true;
                }
            }

            finished = true;
            postExecute();
        }
    }

    /**
     * Example: non-null temas with a helper and null preguntas give success true, so
     * setExamenesDownloadCompleted(true) runs and the listener gets true.
     */
    private void postExecute() {
        if (this.finished) {
            if (this.success) {
                controlador.setExamenesDownloadCompleted(true);
            }

            listener.onExamenesCazadorSaveOnDBExecutorCompleted(this.success);
        }

        running = false;
    }

    public void execute() {
        running = true;

        // Each execute call gets its own executor. shutdown right after submitting still lets the
        // queued task run, and then the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                runExecutor(ExamenesCazadorSaveOnDBExecutor.this);
            }
        });

        executor.shutdown();
    }
}
