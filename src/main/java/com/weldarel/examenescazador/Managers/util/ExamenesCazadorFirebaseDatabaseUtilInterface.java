package com.weldarel.examenescazador.Managers.util;

/**
 * Completion callback of ExamenesCazadorFirebaseDatabaseUtil.getExamenes. It is called exactly once,
 * with false when the exams could not be read or stored.
 */
public interface ExamenesCazadorFirebaseDatabaseUtilInterface {
    void onExamenesCazadorFirebaseDatabaseUtilAsyncTaskCompleted(boolean success);
}
