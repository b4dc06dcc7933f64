/*
 * Callback told whether the topics and questions were saved.
 */
package com.weldarel.examenescazador.Managers.tasks;

public interface ExamenesCazadorSaveOnDBAsyncTaskInterface {
    void onExamenesCazadorSaveOnDBAsyncTaskCompleted(boolean result);
}
