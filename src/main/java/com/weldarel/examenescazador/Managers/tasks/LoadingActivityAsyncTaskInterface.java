/*
 * Callback invoked once the loading task reports completion.
 */
package com.weldarel.examenescazador.Managers.tasks;

public interface LoadingActivityAsyncTaskInterface {
    void OnTaskCompleted(boolean success);
}
