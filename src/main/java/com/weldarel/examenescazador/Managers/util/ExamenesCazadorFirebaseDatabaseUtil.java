package com.weldarel.examenescazador.Managers.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DBHelpers.ExamenDbHelper;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.Modelo.Examen;
import com.weldarel.examenescazador.Managers.Modelo.Pregunta;
import com.weldarel.examenescazador.Managers.Modelo.Tema;
import com.weldarel.examenescazador.Managers.executors.ExamenesCazadorSaveOnDBExecutor;
import com.weldarel.examenescazador.Managers.executors.ExamenesCazadorSaveOnDBExecutorInterface;
import com.weldarel.examenescazador.Managers.workers.ExamenesCazadorWorkerController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads the exam tree (exams, their temas, the temas' preguntas) from the Firebase Realtime
 * Database and stores it in the local databases: the exams through ExamenDbHelper.saveExamenes, then,
 * one exam after another, the temas and preguntas of each exam it stored through
 * ExamenesCazadorSaveOnDBExecutor. Progress goes out as the LocalBroadcast
 * EXAMENES_CAZADOR_EXAMENES_WORKER_UPDATE (number of exams to store and how many are still pending).
 */
public class ExamenesCazadorFirebaseDatabaseUtil {

    private static final String TAG = "ExamenesCazadorFirebaseDatabaseUtil";

    /**
     * Realtime Database path of the exam list.
     */
    private static final String EXAMENES_PATH = "examenes";

    private ExamenesCazadorFirebaseDatabaseUtil() {
    }

    /**
     * The listener is called exactly once, with false on any failure: on the main thread when the
     * read fails, otherwise on the background thread that stored the last exam.
     */
    public static void getExamenes(Context context, ExamenesCazadorFirebaseDatabaseUtilInterface listener) {
        final Context appContext = context.getApplicationContext();
        final Resultado resultado = new Resultado(listener);

        try {
            FirebaseDatabase.getInstance().getReference(EXAMENES_PATH).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The listener runs on the main thread; the database work goes to a background one.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            guardarExamenes(appContext, snapshot, resultado);
                        }
                    });
                    executor.shutdown();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.e(TAG, "getExamenes: " + error.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(error.toException());
                    resultado.terminar(false);
                }
            });
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            resultado.terminar(false);
        }
    }

    private static void guardarExamenes(Context context, DataSnapshot snapshot, Resultado resultado) {
        try {
            List<Examen> examenes = new ArrayList<>();
            for (DataSnapshot examenSnapshot : snapshot.getChildren()) {
                Examen examen = examenSnapshot.getValue(Examen.class);
                if (examen != null) {
                    examenes.add(examen);
                }
            }

            Controlador controlador = Controlador.getInstance();
            DataManager dataManager = controlador.getDataManager();
            ExamenDbHelper examenDbHelper = ExamenDbHelper.getInstance(context);
            if (examenDbHelper == null) {
                resultado.terminar(false);
                return;
            }

            // Only the active exams updated since their last download are stored and returned.
            ArrayList<Examen> guardados = examenDbHelper.saveExamenes(context, dataManager, examenes);
            Log.d(TAG, "examenes leídos: " + examenes.size() + ", guardados: " + guardados.size());

            enviarProgreso(context, guardados.size(), guardados.size());
            guardarTemasPreguntas(context, controlador, guardados, 0, resultado);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            resultado.terminar(false);
        }
    }

    /**
     * Stores the temas and preguntas of guardados[indice], then goes on with the next exam from the
     * executor's callback; the last one ends the download.
     */
    private static void guardarTemasPreguntas(Context context, Controlador controlador, ArrayList<Examen> guardados, int indice, Resultado resultado) {
        if (indice >= guardados.size()) {
            resultado.terminar(true);
            return;
        }

        Examen examen = guardados.get(indice);
        ArrayList<Tema> temas = new ArrayList<>();
        ArrayList<Pregunta> preguntas = new ArrayList<>();
        if (examen.getTemas() != null) {
            for (Tema tema : examen.getTemas()) {
                if (tema != null) {
                    temas.add(tema);
                    if (tema.getPreguntas() != null) {
                        preguntas.addAll(tema.getPreguntas());
                    }
                }
            }
        }

        new ExamenesCazadorSaveOnDBExecutor(controlador, context, examen.getExamenId(), temas, preguntas, new ExamenesCazadorSaveOnDBExecutorInterface() {
            @Override
            public void onExamenesCazadorSaveOnDBExecutorCompleted(boolean success) {
                if (success) {
                    enviarProgreso(context, guardados.size(), guardados.size() - (indice + 1));
                    guardarTemasPreguntas(context, controlador, guardados, indice + 1, resultado);
                } else {
                    resultado.terminar(false);
                }
            }
        }).execute();
    }

    private static void enviarProgreso(Context context, int numeroExamenes, int examenesPendientes) {
        Intent intent = new Intent(ExamenesCazadorWorkerController.EXAMENES_CAZADOR_EXAMENES_WORKER_UPDATE);
        intent.putExtra(ExamenesCazadorWorkerController.EXAMENES_CAZADOR_EXAMENES_WORKER_NUMBER_EXAMS, numeroExamenes);
        intent.putExtra(ExamenesCazadorWorkerController.EXAMENES_CAZADOR_EXAMENES_WORKER_PENDING_EXAMS, examenesPendientes);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Hands the result to the listener once; later calls are ignored.
     */
    private static class Resultado {
        private final ExamenesCazadorFirebaseDatabaseUtilInterface listener;
        private final AtomicBoolean terminado = new AtomicBoolean(false);

        Resultado(ExamenesCazadorFirebaseDatabaseUtilInterface listener) {
            this.listener = listener;
        }

        void terminar(boolean success) {
            if (terminado.compareAndSet(false, true)) {
                listener.onExamenesCazadorFirebaseDatabaseUtilAsyncTaskCompleted(success);
            }
        }
    }
}
