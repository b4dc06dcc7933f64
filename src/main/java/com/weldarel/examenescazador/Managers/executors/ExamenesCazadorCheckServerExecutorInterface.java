/*
 * Single-method callback receiving a boolean success flag once a check completes.
 */
package com.weldarel.examenescazador.Managers.executors;

public interface ExamenesCazadorCheckServerExecutorInterface {
    void onExamenesCazadorCheckServerExecutorCompleted(boolean success);
}
