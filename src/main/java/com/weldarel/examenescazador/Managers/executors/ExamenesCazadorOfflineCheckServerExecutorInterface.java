/*
 * Single-method callback receiving whether the server check succeeded.
 */
package com.weldarel.examenescazador.Managers.executors;

public interface ExamenesCazadorOfflineCheckServerExecutorInterface {
    void onExamenesCazadorOfflineCheckServerExecutorCompleted(boolean success);
}
