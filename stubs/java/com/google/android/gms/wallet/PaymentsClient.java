/*
 * Stand-in for Google Pay's PaymentsClient (play-services-wallet, not served here). It is a
 * billing stand-in that answers unpaid: Google Pay counts as available (isReadyToPay answers true,
 * so the payment sheet can open) and the payment sheet always ends cancelled (loadPaymentData gives
 * a cancelled Task, which AutoResolveHelper.resolveTask hands to the activity as RESULT_CANCELED).
 */
package com.google.android.gms.wallet;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PaymentsClient {

    private static final String TAG = "PaymentsClient";

    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(true);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        Log.i(TAG, "Google Pay stand-in (environment " + environment + "): payment sheet for "
                + request.toJson() + " ends cancelled");
        return Tasks.forCanceled();
    }
}
