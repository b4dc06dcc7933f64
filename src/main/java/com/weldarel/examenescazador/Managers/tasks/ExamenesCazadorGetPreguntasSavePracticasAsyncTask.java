/*
 * Prepares the question list for a practice session on a background thread and hands it to the
 * listener from onProgressUpdate. A non-null practica is reloaded, and its stored questions come
 * back in question-number order with their saved answers. Otherwise a new practice is created:
 * with a tema all of that topic's questions are loaded, and without one the exam's questions are
 * drawn at random into a simulation. The new practice and its questions are saved through the
 * DbHelper singletons. The outcome passes through static FINISHED and SUCCESS flags shared by all
 * instances.
 */
package com.weldarel.examenescazador.Managers.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DBHelpers.PracticaDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.PracticaPreguntaDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.PreguntaDbHelper;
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
import java.util.Random;
import java.util.TreeMap;

import static com.weldarel.examenescazador.Managers.executors.ExamenesCazadorGetPreguntasSavePracticasExecutor.getPreguntasTema;

/**
 * An {@link AsyncTask} being used to asynchronously get the Preguntas from database and save the Practica
 */
public class ExamenesCazadorGetPreguntasSavePracticasAsyncTask extends AsyncTask<Object, Object, Object> {

  private final String TAG = ExamenesCazadorGetPreguntasSavePracticasAsyncTask.class.getSimpleName();

  private Controlador controlador;
  private Context context;
  private DataManager dataManager;
  /**
   * These helpers are fetched with getInstance at the start of doInBackground, so they are null
   * before then, and every use checks them for null.
   */
  private PreguntaDbHelper preguntaDbHelper;
  private PracticaDbHelper practicaDbHelper;
  private PracticaPreguntaDbHelper practicaPreguntaDbHelper;

  /**
   * These flags are static and shared by all instances. SUCCESS is reset to false at the start of
   * each run.
   */
  private static boolean FINISHED = false;
  private static boolean SUCCESS = false;

  private Examen examen;
  private Tema tema;
  private Practica practica;
  /**
   * Holds the id returned by savePractica for a new practice, or the id of the practice being
   * reloaded.
   */
  private long practicaId;
  /**
   * This count comes from the tema, the exam or the stored practice, not from preguntas, so it can
   * differ from preguntas.size().
   */
  private int numeroPreguntas;
  private ArrayList<Pregunta> preguntas;

  private ExamenesCazadorGetPreguntasSavePracticasAsyncTaskInterface listener;

  /**
   * A non-null practica selects a reload; otherwise a null tema selects an exam simulation.
   * controlador must not be null, since its DataManager is read here.
   */
  public ExamenesCazadorGetPreguntasSavePracticasAsyncTask(Controlador controlador,
                                                           Context context,
                                                           Examen examen,
                                                           Tema tema,
                                                           Practica practica,
                                                           ExamenesCazadorGetPreguntasSavePracticasAsyncTaskInterface listener) {
    this.controlador = controlador;
    this.context = context;
    this.examen = examen;
    this.tema = tema;
    this.practica = practica;
    this.listener = listener;

    this.dataManager = controlador.getDataManager();
  }

  /**
   * Returns the practice's questions sorted by numeroPregunta, each carrying its stored answer and
   * correct answer. Rows whose question lookup returns null are skipped. The result is empty,
   * never null, when a helper or the rows are missing. Example: rows numbered 3, 1, 2 come back in
   * the order 1, 2, 3.
   */
  private ArrayList<Pregunta> getPreguntasPractica(PracticaPreguntaDbHelper practicaPreguntaDbHelper,
                                                   PreguntaDbHelper preguntaDbHelper,
                                                   Practica practica) {
    ArrayList<Pregunta> preguntas = new ArrayList<>();
    if (practicaPreguntaDbHelper != null) {
      final ArrayList<PracticaPregunta> practicaPreguntas = practicaPreguntaDbHelper.getPracticasPreguntas(this.context, practica.getPracticaId());

      if (preguntaDbHelper != null && practicaPreguntas != null && !practicaPreguntas.isEmpty()) {
        // tree map uses the key to sort
        TreeMap<Long, PracticaPregunta> map = new TreeMap<>();
        for (PracticaPregunta pp : practicaPreguntas) {
          // The TreeMap keeps one row per number, so a later row with a repeated numeroPregunta
          // replaces the earlier one.
          map.put((long) pp.getNumeroPregunta(), pp);
        }

        if (map.values() != null && !map.values().isEmpty()) {
          for (PracticaPregunta value : map.values()) {
            final Pregunta pregunta = preguntaDbHelper.getPregunta(context, value.getPreguntaId());
            if (pregunta != null) {
              pregunta.setUltimaRespuesta(value.getRespuesta());
              pregunta.setRespuestaCorrecta(value.getRespuestaCorrecta());
              preguntas.add(pregunta);
            }
          }
        }
      }
    }

    return preguntas;
  }

  /**
   * Draws up to max distinct questions at random without replacement and removes each drawn one
   * from the given list, so the caller's list shrinks. Example: 5 questions with max 3 return 3
   * and leave 2 behind. With 2 questions and max 3, both come back in random order. A max of zero
   * or less returns an empty list.
   */
  private static List<Pregunta> getPreguntasRespuestasSimulacionExamenTema(List<Pregunta> preguntas, int max) {
    final ArrayList<Pregunta> preguntasTema = new ArrayList<>();

    Random random = new Random();
    for(int i = 0; preguntas.size() >= 1 && i < max; i++) {
      int index = random.nextInt(preguntas.size());
      preguntasTema.add(preguntas.get(index));
      // remove(int) removes by position, so the same question cannot be drawn twice.
      preguntas.remove(index);
    }

    return preguntasTema;
  }

  /**
   * Builds an exam simulation from per-topic counts. If all ten topic counts are zero, it uses the
   * exam's total instead. It then trims the result to the exam's total. Each topic count is drawn
   * from that topic's own questions; with no topic counts preguntasTotal is consumed as questions
   * are drawn.
   */
  private ArrayList<Pregunta> getPreguntasSimulacionExamen(Examen examen, List<Pregunta> preguntasTotal) {
    final ArrayList<Pregunta> preguntasSimulacionExamen = new ArrayList<>();
    // Holds the sum of the ten topic counts; a sum of zero selects the whole-exam draw below.
    int preguntasPorTema = 0;

    // A null examen yields an empty list.
    if (examen != null) {
      preguntasPorTema += examen.getNumeroPreguntasExamenTema1();
      preguntasPorTema += examen.getNumeroPreguntasExamenTema2();
      preguntasPorTema += examen.getNumeroPreguntasExamenTema3();
      preguntasPorTema += examen.getNumeroPreguntasExamenTema4();
      preguntasPorTema += examen.getNumeroPreguntasExamenTema5();
      preguntasPorTema += examen.getNumeroPreguntasExamenTema6();
      preguntasPorTema += examen.getNumeroPreguntasExamenTema7();
      preguntasPorTema += examen.getNumeroPreguntasExamenTema8();
      preguntasPorTema += examen.getNumeroPreguntasExamenTema9();
      preguntasPorTema += examen.getNumeroPreguntasExamenTema10();

      // Each topic draw takes from that topic's questions in preguntasTotal.
      if (preguntasPorTema > 0) {
        // The topic draws are independent, so their total can exceed or fall short of the exam
        // total. A surplus is trimmed below, and a shortfall is left as is.
        if (examen.getNumeroPreguntasExamenTema1() > 0) {
          preguntasSimulacionExamen.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntasTotal, 1), examen.getNumeroPreguntasExamenTema1()));
        }
        if (examen.getNumeroPreguntasExamenTema2() > 0) {
          preguntasSimulacionExamen.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntasTotal, 2), examen.getNumeroPreguntasExamenTema2()));
        }
        if (examen.getNumeroPreguntasExamenTema3() > 0) {
          preguntasSimulacionExamen.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntasTotal, 3), examen.getNumeroPreguntasExamenTema3()));
        }
        if (examen.getNumeroPreguntasExamenTema4() > 0) {
          preguntasSimulacionExamen.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntasTotal, 4), examen.getNumeroPreguntasExamenTema4()));
        }
        if (examen.getNumeroPreguntasExamenTema5() > 0) {
          preguntasSimulacionExamen.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntasTotal, 5), examen.getNumeroPreguntasExamenTema5()));
        }
        if (examen.getNumeroPreguntasExamenTema6() > 0) {
          preguntasSimulacionExamen.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntasTotal, 6), examen.getNumeroPreguntasExamenTema6()));
        }
        if (examen.getNumeroPreguntasExamenTema7() > 0) {
          preguntasSimulacionExamen.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntasTotal, 7), examen.getNumeroPreguntasExamenTema7()));
        }
        if (examen.getNumeroPreguntasExamenTema8() > 0) {
          preguntasSimulacionExamen.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntasTotal, 8), examen.getNumeroPreguntasExamenTema8()));
        }
        if (examen.getNumeroPreguntasExamenTema9() > 0) {
          preguntasSimulacionExamen.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntasTotal, 9), examen.getNumeroPreguntasExamenTema9()));
        }
        if (examen.getNumeroPreguntasExamenTema10() > 0) {
          preguntasSimulacionExamen.addAll(getPreguntasRespuestasSimulacionExamenTema(getPreguntasTema(context, examen, preguntasTotal, 10), examen.getNumeroPreguntasExamenTema10()));
        }
      } else {
        // This draw removes the chosen questions from preguntasTotal itself.
        preguntasSimulacionExamen.addAll(getPreguntasRespuestasSimulacionExamenTema(preguntasTotal, examen.getNumeroPreguntasExamen()));
      }

      // * * * *  eliminar preguntas de mas de acuerdo al numero de preguntas del examen
      {
        int preguntasSimulacionExamenSize = preguntasSimulacionExamen.size();
        int numeroPreguntasExamen = examen.getNumeroPreguntasExamen();

        // Trimming runs only when there is a surplus. Example: 12 drawn questions and an exam
        // total of 10 build indices 0 to 11, 10 of them are removed at random positions, and the 2
        // indices left mark the questions to drop, so 10 remain in their drawn order.
        if (preguntasSimulacionExamenSize - numeroPreguntasExamen > 0) {
          final List<Integer> list = new ArrayList<>(preguntasSimulacionExamenSize);
          for (int i = 0; i < preguntasSimulacionExamenSize; i++) {
            list.add(i);
          }

          int nroIteracion = 0;
          final Random random = new Random();
          // en la lista quedan solo los indices de las preguntas que sobran
          while (numeroPreguntasExamen > 0) {
            int index = random.nextInt(list.size());
            // index is an int, so this removes by position, not by value.
            list.remove(index);
            numeroPreguntasExamen--;
          }

          // ahora borrar las preguntas cuyos indices quedaron en la lista
          Iterator<Pregunta> iterator = preguntasSimulacionExamen.iterator();
          // nroIteracion counts every element, removed or not, so it matches each question's
          // position before trimming.
          while (iterator.hasNext()) {
            iterator.next();
            // nroIteracion is boxed here, so contains compares by value, unlike the positional
            // remove above.
            if (list.contains(nroIteracion))
              iterator.remove();
            nroIteracion++;
          }
        }
      }
    }

    return preguntasSimulacionExamen;
  }

  @Override
  public final Object doInBackground(Object... params) {
    preguntaDbHelper = PreguntaDbHelper.getInstance(context);
    practicaDbHelper = PracticaDbHelper.getInstance(context);
    practicaPreguntaDbHelper = PracticaPreguntaDbHelper.getInstance(context);
    // FINISHED is not reset, so once any instance has finished it stays true for the rest of the
    // process.
    SUCCESS = false;

    if (this.examen != null) {
      if (this.practica == null) {
        if (preguntaDbHelper != null) {
          if (this.tema != null) { // * * * * practica de tema
            numeroPreguntas = this.tema.getNumeroPreguntas();
            // All of the topic's questions are kept; unlike the simulation, none are drawn or
            // trimmed.
            preguntas = preguntaDbHelper.getPreguntas(context, this.examen.getExamenId(), this.tema.getTemaId());
          } else { // * * * * simulacion examen
            numeroPreguntas = this.examen.getNumeroPreguntasExamen();
            preguntas =  preguntaDbHelper.getPreguntas(context, this.examen.getExamenId());

            if (preguntas != null && !preguntas.isEmpty()) {
              // Replaces the loaded list with the drawn simulation, which may be shorter than
              // numeroPreguntas.
              preguntas = getPreguntasSimulacionExamen(this.examen, preguntas);
            }
          }
        }

        // A new practice is saved even when no questions were loaded, and SUCCESS then stays
        // false.
        if (practicaDbHelper != null) {
          if (this.tema != null) { // * * * * practica de tema, a la DB se guarda con temaId
            this.practica = new Practica(this.examen.getExamenId(),
                this.tema.getTemaId(),
                false,
                (new Date()).getTime(),
                numeroPreguntas,
                0, 0);
          } else { // * * * * simulacion examen, a la DB se guarda sin temaId
            // Topic id 0 and true mark the simulation, matching the 0L passed when its questions
            // are saved.
            this.practica = new Practica(this.examen.getExamenId(),
                0L,
                true,
                (new Date()).getTime(),
                numeroPreguntas,
                0, 0);
          }
          practicaId = practicaDbHelper.savePractica(context, this.practica);
          if (preguntas != null && !preguntas.isEmpty() && practicaPreguntaDbHelper != null) {
            practicaPreguntaDbHelper.savePracticaPreguntas(context, practicaId, this.examen.getExamenId(), (this.tema != null) ? this.tema.getTemaId() : 0L, preguntas);
          }
        }
      } else { // * * * * reiniciar una practica existente
        // The question count is the one stored with the practice.
        numeroPreguntas = practica.getNumeroPreguntas();
        practicaId = practica.getPracticaId();
        if (preguntaDbHelper != null && practicaPreguntaDbHelper != null) {
          // Reloading only reads the stored rows; nothing is saved on this path.
          preguntas = getPreguntasPractica(practicaPreguntaDbHelper, preguntaDbHelper, practica);
        }
      }

      // Success depends only on having questions, not on the results of the saves.
      if (preguntas != null && !preguntas.isEmpty())
        SUCCESS = true;
      FINISHED = true;
      // Progress is published after every field the listener reads has been assigned, since
      // onProgressUpdate reads those fields on the main thread.
      publishProgress();

    } else {
      // A null examen reports failure without loading or saving anything.
      FINISHED = true;
      publishProgress();
    }

    return null;
  }

  @Override
  public final void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  public final void onProgressUpdate(Object... values) {
    super.onProgressUpdate();

    // Each publishProgress in this class comes right after FINISHED is set, so the listener is
    // called once per run.
    if (FINISHED) {
      if (SUCCESS) {
        listener.onExamenesCazadorGetPreguntasSavePracticasAsyncTaskCompleted(SUCCESS, preguntas, numeroPreguntas, practica, practicaId);
      } else {
        // Failure sends nulls and zeros rather than the partial state, even if a practice was
        // saved.
        listener.onExamenesCazadorGetPreguntasSavePracticasAsyncTaskCompleted(SUCCESS, null, 0, null, 0L);
      }
    }
  }

  /**
   * This method is empty, so every result reaches the listener through onProgressUpdate.
   */
  @Override
  public final void onPostExecute(Object result) {

  }
}
