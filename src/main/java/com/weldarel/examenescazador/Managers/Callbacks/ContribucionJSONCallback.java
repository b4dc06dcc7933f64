/*
 * Callback with two outcomes: a single ContribucionResponse, or an Exception reported through
 * onError.
 */
package com.weldarel.examenescazador.Managers.Callbacks;

import com.weldarel.examenescazador.Managers.JSONModels.responses.ContribucionResponse;

public interface ContribucionJSONCallback {
    void onContribucionResponse(ContribucionResponse contribucionResponse);

    void onError(Exception e);
}
