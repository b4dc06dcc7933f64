/*
 * Callback that receives whether the exams fetch task ended successfully.
 */
package com.weldarel.examenescazador.Managers.tasks;

public interface ExamenesCazadorExamenesAsyncTaskInterface {

  void onExamenesCazadorExamenesAsyncTaskCompleted(boolean success);

}
