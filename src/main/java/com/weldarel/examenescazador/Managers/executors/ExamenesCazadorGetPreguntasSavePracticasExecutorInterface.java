/*
 * Callback for the practice loader: on success it receives the questions, their count, the
 * practice and its id; on failure it receives null and zero values.
 */
package com.weldarel.examenescazador.Managers.executors;

import com.weldarel.examenescazador.Managers.Modelo.Practica;
import com.weldarel.examenescazador.Managers.Modelo.Pregunta;

import java.util.ArrayList;

public interface ExamenesCazadorGetPreguntasSavePracticasExecutorInterface {
    void onExamenesCazadorGetPreguntasSavePracticasExecutorCompleted(boolean success, ArrayList<Pregunta> preguntas,
                                                                     int numeroPreguntas, Practica practica, long practicaId);
}
