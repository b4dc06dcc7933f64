/*
 * Stand-in for Google Pay's IsReadyToPayRequest (play-services-wallet, not served here): a
 * readiness request in Google Pay's JSON form. The stand-in PaymentsClient answers every such
 * request with true.
 */
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {

    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String isReadyToPayRequestJson) {
        return new IsReadyToPayRequest(isReadyToPayRequestJson);
    }
}
