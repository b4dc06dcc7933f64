/*
 * Single-method callback receiving whether the exam download run succeeded.
 */
package com.weldarel.examenescazador.Managers.executors;

public interface ExamenesCazadorExamenesExecutorInterface {
    void onExamenesCazadorExamenesExecutorCompleted(boolean success);
}
