/*
 * Callback that delivers one boolean, connected, when a server check completes.
 */
package com.weldarel.examenescazador.Managers.tasks;

public interface ExamenesCazadorCheckServerAsyncTaskInterface {

  void onExamenesCazadorCheckServerAsyncTaskCompleted(boolean connected);

}
