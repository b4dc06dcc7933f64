/*
 * Prepares the question list for a practice session on a background thread and hands it to a
 * listener. execute submits executeBackgroundWork to a new single-thread executor. Without a given
 * practice, the worker fetches either one theme's questions or a randomly drawn exam simulation,
 * then saves a new practice and links its questions to it. With a given practice, it reloads that
 * practice's questions in stored order, together with the saved answers. postExecute reports the
 * questions, their count, the practice and its id, or null and zero values when no question was
 * found. Its flags belong to each instance, not to the class.
 */
package com.weldarel.examenescazador.Managers.executors;

import android.content.Context;

import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DBHelpers.PracticaDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.PracticaPreguntaDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.PreguntaDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.TemaDbHelper;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.Modelo.Examen;
import com.weldarel.examenescazador.Managers.Modelo.Practica;
import com.weldarel.examenescazador.Managers.Modelo.PracticaPregunta;
import com.weldarel.examenescazador.Managers.Modelo.Pregunta;
import com.weldarel.examenescazador.Managers.Modelo.Tema;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExamenesCazadorGetPreguntasSavePracticasExecutor {

    private final String TAG = "ExamenesCazadorGetPreguntasSavePracticasExecutor";
    private static final long MAX_MILLISECONDS_TO_EXECUTE = 60000;

    private boolean finished = false;
    private boolean success = false;
    private boolean running = false;

    private Controlador controlador;
    private DataManager dataManager;
    private Context context;
    private ExamenesCazadorGetPreguntasSavePracticasExecutorInterface listener;

    private PreguntaDbHelper preguntaDbHelper;
    private PracticaDbHelper practicaDbHelper;
    private PracticaPreguntaDbHelper practicaPreguntaDbHelper;
    private ArrayList<Pregunta> preguntas;
    private Examen examen;
    private Tema tema;
    private Practica practica;
    /**
     * practicaId and numeroPreguntas are filled in by the worker and passed to the listener on
     * success.
     */
    private long practicaId;
    private int numeroPreguntas;

    /**
     * A null practica makes the worker create and save a new practice; a null tema then means a
     * full exam simulation instead of a single theme.
     */
    public ExamenesCazadorGetPreguntasSavePracticasExecutor(Controlador controlador, Context context, Examen examen, Tema tema, Practica practica, ExamenesCazadorGetPreguntasSavePracticasExecutorInterface listener) {
        this.controlador = controlador;
        this.context = context;
        this.examen = examen;
        this.tema = tema;
        this.practica = practica;
        this.listener = listener;
        this.dataManager = controlador.getDataManager();
    }

    private static void runBackgroundWork(ExamenesCazadorGetPreguntasSavePracticasExecutor examenesCazadorGetPreguntasSavePracticasExecutor) {
        examenesCazadorGetPreguntasSavePracticasExecutor.executeBackgroundWork();
    }

    private void executeBackgroundWork() {

        // The database helpers are fetched on the worker thread at each run, and every use below
        // checks them for null.
        preguntaDbHelper = PreguntaDbHelper.getInstance(context);
        practicaDbHelper = PracticaDbHelper.getInstance(context);
        practicaPreguntaDbHelper = PracticaPreguntaDbHelper.getInstance(context);

        // Without an exam nothing is loaded or saved, and the listener receives the failure
        // values.
        if (examen != null) {

            if (practica == null) {

                if (preguntaDbHelper != null && tema != null) {
                    // For a theme, the question list for that exam and theme is used whole, not
                    // sampled, and the reported count comes from the theme, so it can differ from
                    // the list size.
                    numeroPreguntas = tema.getNumeroPreguntas();
                    preguntas = preguntaDbHelper.getPreguntas(context, examen.getExamenId(), tema.getTemaId());
                } else if (preguntaDbHelper != null) {
                    numeroPreguntas = examen.getNumeroPreguntasExamen();
                    // A simulation first loads all of the exam's questions; the draw below runs
                    // only when there is at least one, otherwise preguntas stays null or empty.
                    preguntas = preguntaDbHelper.getPreguntas(context, examen.getExamenId());
                    if (preguntas != null && !preguntas.isEmpty()) {
                        // Sin tema: simulación del examen completo
                        preguntas = getPreguntasSimulacionExamen(examen, preguntas);
                    }
                }

                if (practicaDbHelper != null) {
                    if (tema != null) {
                        // The boolean argument is false for a theme practice and true, with theme
                        // id 0, for a simulation; the practice is built with numeroPreguntas, not
                        // with the size of the list.
                        practica = new Practica(examen.getExamenId(), tema.getTemaId(), false, new Date().getTime(), numeroPreguntas, 0, 0);
                    } else {
                        practica = new Practica(examen.getExamenId(), 0, true, new Date().getTime(), numeroPreguntas, 0, 0);
                    }
                    // The id returned by savePractica is the one the question links are saved
                    // under and the one the listener receives.
                    practicaId = practicaDbHelper.savePractica(context, practica);
                    if (preguntas != null && !preguntas.isEmpty() && practicaPreguntaDbHelper != null) {
                        practicaPreguntaDbHelper.savePracticaPreguntas(context, practicaId, examen.getExamenId(),
                                tema != null ? tema.getTemaId() : 0, preguntas);
                    }
                }

            } else {
                // The question count is the one stored with the practice.
                numeroPreguntas = practica.getNumeroPreguntas();
                practicaId = practica.getPracticaId();
                if (preguntaDbHelper != null && practicaPreguntaDbHelper != null) {
                    preguntas = getPreguntasPractica(practicaPreguntaDbHelper, preguntaDbHelper, practica);
                }
            }

            // Success depends only on having at least one question, so a practice already saved in
            // a run that found none is still reported as a failure with null values.
            if (preguntas != null && !preguntas.isEmpty()) {
                success = true;
            }

            finished = true;
            postExecute();

        } else {
            finished = true;
            postExecute();
        }
    }

    /**
     * Rebuilds a saved practice's questions. Its links are keyed by question number in a TreeMap,
     * which sorts them in ascending order and keeps only the last link for a repeated number. For
     * links numbered 3, 1 and 2, the questions come back in the order 1, 2, 3. A link whose
     * question can't be loaded is skipped, so the list can be shorter than the practice's count.
     * Each question carries the stored answer and the stored correct-answer value.
     */
    private ArrayList<Pregunta> getPreguntasPractica(PracticaPreguntaDbHelper practicaPreguntaHelper, PreguntaDbHelper preguntaHelper, Practica practica) {
        ArrayList<Pregunta> preguntas = new ArrayList<>();
        if (practicaPreguntaHelper != null) {
            ArrayList<PracticaPregunta> practicaPreguntas = practicaPreguntaHelper.getPracticasPreguntas(context, practica.getPracticaId());
            if (preguntaHelper != null && practicaPreguntas != null && !practicaPreguntas.isEmpty()) {
                Map<Integer, PracticaPregunta> practicasPreguntas = new TreeMap<>();
                for (PracticaPregunta practicaPregunta : practicaPreguntas) {
                    practicasPreguntas.put(practicaPregunta.getNumeroPregunta(), practicaPregunta);
                }
                if (practicasPreguntas.values() != null && !practicasPreguntas.values().isEmpty()) {
                    for (PracticaPregunta practicaPregunta : practicasPreguntas.values()) {
                        Pregunta pregunta = preguntaHelper.getPregunta(context, practicaPregunta.getPreguntaId());
                        if (pregunta != null) {
                            pregunta.setUltimaRespuesta(practicaPregunta.getRespuesta());
                            pregunta.setRespuestaCorrecta(practicaPregunta.getRespuestaCorrecta());
                            preguntas.add(pregunta);
                        }
                    }
                }
            }
        }
        return preguntas;
    }

    /**
     * Draws up to numeroPreguntasTema distinct questions at random and removes each pick from the
     * list passed in, which is therefore changed. With 5 questions and a quota of 3, it returns 3
     * of them and leaves 2 in the input. With a quota larger than the list, it returns every
     * question in random order.
     */
    private static List<Pregunta> getPreguntasRespuestasSimulacionExamenTema(List<Pregunta> preguntas, int numeroPreguntasTema) {
        ArrayList<Pregunta> preguntasTema = new ArrayList<>();
        Random random =new Random();
        int i = 0;
        while (preguntas.size() >= 1 && i < numeroPreguntasTema) {
            int intRandom = random.nextInt(preguntas.size());
            preguntasTema.add(preguntas.get(intRandom));
            preguntas.remove(intRandom);
            i++;
        }
        return preguntasTema;
    }

    /**
     * The exam's questions of the theme whose number is numeroTema.
     */
    public static List<Pregunta> getPreguntasTema(Context context, Examen examen, List<Pregunta> preguntas, int numeroTema) {
        List<Pregunta> preguntasTema = new ArrayList<>();
        // Fetches the exam's themes through TemaDbHelper at each call, and keeps a question when
        // it belongs to a theme whose number equals numeroTema. The result is a new list, so the
        // later draw leaves preguntas untouched.
        for (Tema temaExamen : TemaDbHelper.getInstance(context).getTemas(context, examen.getExamenId())) {
            for (Pregunta pregunta : preguntas) {
                if (temaExamen.getNumero() == numeroTema && pregunta.getTemaId() == temaExamen.getTemaId()) {
                    preguntasTema.add(pregunta);
                }
            }
        }
        return preguntasTema;
    }

    /**
     * Builds a full exam simulation. Each theme's quota is drawn at random from that theme's own
     * questions. If the result holds more than the exam's question count, the surplus is dropped
     * at random.
     */
    private ArrayList<Pregunta> getPreguntasSimulacionExamen(Examen examen, List<Pregunta> preguntas) {
        ArrayList<Pregunta> preguntasExamenSimulacion = new ArrayList<>();
        if (examen != null) {

            // These are running totals, and only the last one is read: the sum of the ten quotas
            // decides whether quotas are used at all.
            int numeroPreguntasTema1 = examen.getNumeroPreguntasExamenTema1();
            int numeroPreguntasTema2 = numeroPreguntasTema1 + examen.getNumeroPreguntasExamenTema2();
            int numeroPreguntasTema3 = numeroPreguntasTema2 + examen.getNumeroPreguntasExamenTema3();
            int numeroPreguntasTema4 = numeroPreguntasTema3 + examen.getNumeroPreguntasExamenTema4();
            int numeroPreguntasTema5 = numeroPreguntasTema4 + examen.getNumeroPreguntasExamenTema5();
            int numeroPreguntasTema6 = numeroPreguntasTema5 + examen.getNumeroPreguntasExamenTema6();
            int numeroPreguntasTema7 = numeroPreguntasTema6 + examen.getNumeroPreguntasExamenTema7();
            int numeroPreguntasTema8 = numeroPreguntasTema7 + examen.getNumeroPreguntasExamenTema8();
            int numeroPreguntasTema9 = numeroPreguntasTema8 + examen.getNumeroPreguntasExamenTema9();
            int numeroPreguntasTema10 = numeroPreguntasTema9 + examen.getNumeroPreguntasExamenTema10();

            // Quotas are used only when their sum is positive; otherwise the draw takes up to the
            // exam's question count from all of its questions. For quotas of 10, 0 and 5 on themes
            // 1 to 3, the sum is 15, so theme 1 gives up to 10 questions, theme 2 is skipped and
            // theme 3 gives up to 5.
            if (numeroPreguntasTema10 > 0) {

                if (examen.getNumeroPreguntasExamenTema1() > 0) {
                    preguntasExamenSimulacion.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntas, 1), examen.getNumeroPreguntasExamenTema1()));
                }

                if (examen.getNumeroPreguntasExamenTema2() > 0) {
                    preguntasExamenSimulacion.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntas, 2), examen.getNumeroPreguntasExamenTema2()));
                }

                if (examen.getNumeroPreguntasExamenTema3() > 0) {
                    preguntasExamenSimulacion.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntas, 3), examen.getNumeroPreguntasExamenTema3()));
                }

                if (examen.getNumeroPreguntasExamenTema4() > 0) {
                    preguntasExamenSimulacion.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntas, 4), examen.getNumeroPreguntasExamenTema4()));
                }

                if (examen.getNumeroPreguntasExamenTema5() > 0) {
                    preguntasExamenSimulacion.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntas, 5), examen.getNumeroPreguntasExamenTema5()));
                }

                if (examen.getNumeroPreguntasExamenTema6() > 0) {
                    preguntasExamenSimulacion.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntas, 6), examen.getNumeroPreguntasExamenTema6()));
                }

                if (examen.getNumeroPreguntasExamenTema7() > 0) {
                    preguntasExamenSimulacion.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntas, 7), examen.getNumeroPreguntasExamenTema7()));
                }

                if (examen.getNumeroPreguntasExamenTema8() > 0) {
                    preguntasExamenSimulacion.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntas, 8), examen.getNumeroPreguntasExamenTema8()));
                }

                if (examen.getNumeroPreguntasExamenTema9() > 0) {
                    preguntasExamenSimulacion.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntas, 9), examen.getNumeroPreguntasExamenTema9()));
                }

                if (examen.getNumeroPreguntasExamenTema10() > 0) {
                    preguntasExamenSimulacion.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntas, 10), examen.getNumeroPreguntasExamenTema10()));
                }

            } else {
                // Sin reparto por tema: se eligen al azar las preguntas del examen
                preguntasExamenSimulacion.addAll(getPreguntasRespuestasSimulacionExamenTema(preguntas, examen.getNumeroPreguntasExamen()));
            }

            // Trimming happens only when the simulation holds more questions than the exam's
            // count; when it holds fewer, the shorter list is returned as it is.
            int numeroPreguntasExamenSimulacion = preguntasExamenSimulacion.size();

            // En el examen quitar tantas preguntas como se diga en el campo, chequeandolo en la simulacion del examen
            if (numeroPreguntasExamenSimulacion - examen.getNumeroPreguntasExamen() > 0) {

                // Holds the positions to drop. It starts with every position, and the loop below
                // takes out, at random, as many as are to be kept. For 42 drawn questions and an
                // exam count of 40, positions 0 to 41 go in, 40 are taken out, and the 2 that are
                // left are removed from the simulation.
                ArrayList<Integer> preguntasQuitar = new ArrayList<>(numeroPreguntasExamenSimulacion);

                for (int i = 0; i < numeroPreguntasExamenSimulacion; i++) {
                    preguntasQuitar.add(i);
                }

                // Se sacan de la lista de posiciones a quitar tantas como preguntas tiene el examen
                int numeroPreguntasConservar = examen.getNumeroPreguntasExamen();
                Random r = new Random();
                // The list starts larger than the number to keep, so it never empties inside this
                // loop and nextInt always gets a positive bound.
                while (numeroPreguntasConservar > 0) {
                    int indicePreguntaQuitar = r.nextInt(preguntasQuitar.size());
                    preguntasQuitar.remove(indicePreguntaQuitar);
                    numeroPreguntasConservar--;
                }

                int pos = 0;
                Iterator<Pregunta> iterator = preguntasExamenSimulacion.iterator();
                // Positions are counted over the original order, so pos also advances past removed
                // elements and matches the indices in preguntasQuitar.
                while (iterator.hasNext()) {
                    iterator.next();
                    if (preguntasQuitar.contains(pos)) {
                        iterator.remove();
                    }
                    pos++;
                }
            }

        }

        return preguntasExamenSimulacion;
    }
    /**
     * Called once by the worker at the end of every path; on failure the listener gets null and
     * zero values instead of the partial state.
     */
    private void postExecute() {
        if (finished) {
            if (success) {
                listener.onExamenesCazadorGetPreguntasSavePracticasExecutorCompleted(success, preguntas, numeroPreguntas, practica, practicaId);
            } else {
                listener.onExamenesCazadorGetPreguntasSavePracticasExecutorCompleted(success, null, 0, null, 0);
            }
        }
        running = false;
    }

    /**
     * Each call creates its own executor; calling shutdown after submitting lets the task finish,
     * and the thread then ends.
     */
    public void execute() {
        running = true;
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ExamenesCazadorGetPreguntasSavePracticasExecutor.runBackgroundWork(ExamenesCazadorGetPreguntasSavePracticasExecutor.this);
            }
        });
        executorService.shutdown();
    }
}
