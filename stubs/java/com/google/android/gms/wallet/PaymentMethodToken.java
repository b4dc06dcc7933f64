/*
 * Stand-in for Google Pay's PaymentMethodToken (play-services-wallet, not served here): the token
 * of a payment answer, here the text of paymentMethodData.tokenizationData.token in the answer's
 * JSON (for the Stripe gateway, the raw Stripe token JSON).
 */
package com.google.android.gms.wallet;

public final class PaymentMethodToken {

    private final String token;

    PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
