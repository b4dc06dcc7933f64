/*
 * Callback that receives whether the executor handed at least one list of topics or questions to a
 * database helper.
 */
package com.weldarel.examenescazador.Managers.executors;

public interface ExamenesCazadorSaveOnDBExecutorInterface {
    void onExamenesCazadorSaveOnDBExecutorCompleted(boolean success);
}
