/*
 * Callback that receives the questions and practice built or reloaded by the practice-preparation
 * task.
 */
package com.weldarel.examenescazador.Managers.tasks;

import com.weldarel.examenescazador.Managers.Modelo.Practica;
import com.weldarel.examenescazador.Managers.Modelo.Pregunta;

import java.util.ArrayList;

public interface ExamenesCazadorGetPreguntasSavePracticasAsyncTaskInterface {

  /**
   * On failure, success is false, preguntas and practica are null, and numeroPreguntas and
   * practicaId are zero; on success, numeroPreguntas can differ from the list size.
   */
  void onExamenesCazadorGetPreguntasSavePracticasAsyncTaskCompleted(boolean success,
                                                                    ArrayList<Pregunta> preguntas,
                                                                    int numeroPreguntas,
                                                                    Practica practica,
                                                                    long practicaId);

}
