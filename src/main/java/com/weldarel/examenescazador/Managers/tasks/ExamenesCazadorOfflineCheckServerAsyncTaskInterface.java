/*
 * Callback that receives whether the server was found reachable.
 */
package com.weldarel.examenescazador.Managers.tasks;

public interface ExamenesCazadorOfflineCheckServerAsyncTaskInterface {
    void onExamenesCazadorOfflineCheckServerAsyncTaskCompleted(boolean isServerUp);
}
