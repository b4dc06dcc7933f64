/*
 * Stand-in for Google Pay's PaymentDataRequest (play-services-wallet, not served here): a payment
 * request in Google Pay's JSON form, kept as given.
 */
package com.google.android.gms.wallet;

public final class PaymentDataRequest {

    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String paymentDataRequestJson) {
        return new PaymentDataRequest(paymentDataRequestJson);
    }

    public String toJson() {
        return json;
    }
}
