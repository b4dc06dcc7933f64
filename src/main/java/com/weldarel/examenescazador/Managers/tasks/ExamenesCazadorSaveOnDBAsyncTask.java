/*
 * Saves an exam's topics and questions to the local database on a background thread, then tells a
 * listener whether the save happened. Each list is written through its own singleton DbHelper
 * under the exam id, and either list may be null. Completion is delivered from onProgressUpdate
 * after publishProgress, and on success the controller is marked as having finished downloading
 * exams.
 */
package com.weldarel.examenescazador.Managers.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DBHelpers.PreguntaDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.TemaDbHelper;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.Modelo.Pregunta;
import com.weldarel.examenescazador.Managers.Modelo.Tema;

import java.util.ArrayList;

/**
 * Clase para guardar temas y preguntas en la base de datos de forma asincrona.
 */
public class ExamenesCazadorSaveOnDBAsyncTask extends AsyncTask<Object, Object, Object> {

    private final String TAG = ExamenesCazadorSaveOnDBAsyncTask.class.getSimpleName();
    private Controlador controlador;
    private Context context;
    private ExamenesCazadorSaveOnDBAsyncTaskInterface listener;
    private DataManager dataManager;
    /**
     * Static, so these flags are shared by every instance of this task.
     */
    private static boolean FINISHED = false;
    private static boolean SUCCESS = false;

    private long examenId;
    private ArrayList<Tema> temas;
    private ArrayList<Pregunta> preguntas;

    public ExamenesCazadorSaveOnDBAsyncTask(Controlador _controlador, Context _context, long _idExamen,
                                            ArrayList<Tema> _temas, ArrayList<Pregunta> _preguntas,
                                            ExamenesCazadorSaveOnDBAsyncTaskInterface _listener) {
        controlador = _controlador;
        context = _context;
        examenId = _idExamen;
        temas = _temas;
        preguntas = _preguntas;
        listener = _listener;
        dataManager = controlador.getDataManager();
    }

    @Override
    public final Object doInBackground(Object... objects) {

        // With both lists null nothing is written, and the listener receives whatever SUCCESS
        // already holds.
        if (temas == null && preguntas == null) {
            FINISHED = true;
            publishProgress();
            return null;
        }

        if (temas != null) {
            TemaDbHelper temaDbHelper = TemaDbHelper.getInstance(context);

            if (temaDbHelper != null) {
                temaDbHelper.saveTemas(context, examenId, temas);
                SUCCESS = true;
            } else {
                SUCCESS = false;
            }
        }

        // SUCCESS reflects the last helper used: if the topics are saved but the question helper
        // is null, the result is false; with temas null it depends only on the question save.
        if (preguntas != null) {
            PreguntaDbHelper preguntaDbHelper = PreguntaDbHelper.getInstance(context);

            if (preguntaDbHelper != null) {
                preguntaDbHelper.savePreguntas(context, examenId, preguntas);
                SUCCESS = true;
            } else {
                SUCCESS = false;
            }
        }

        FINISHED = true;
        publishProgress();

        return null;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * All reporting happens in onProgressUpdate, so nothing is done here.
     */
    @Override
    public final void onPostExecute(Object o) {
    }

    @Override
    public final void onProgressUpdate(Object... values) {
        super.onProgressUpdate();

        if (FINISHED) {

            // Only a successful save marks the download as completed before the listener is told;
            // both branches pass SUCCESS to the listener.
            if (SUCCESS) {
                controlador.setExamenesDownloadCompleted(true);
                listener.onExamenesCazadorSaveOnDBAsyncTaskCompleted(SUCCESS);
            } else {
                listener.onExamenesCazadorSaveOnDBAsyncTaskCompleted(SUCCESS);
            }
        }
    }
}
