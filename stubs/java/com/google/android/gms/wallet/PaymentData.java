/*
 * Stand-in for Google Pay's PaymentData (play-services-wallet, not served here). It holds the
 * payment answer as Google Pay's JSON (PaymentData.fromJson / toJson) and travels in an Intent as an
 * extra, as the library's does (putIntoIntent / getFromIntent). The stand-in's payment sheet never
 * produces one (it ends cancelled, see AutoResolveHelper); only test code builds a paid one.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.identity.intents.model.UserAddress;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentData {

    /** Name of the Intent extra that carries the payment data. */
    private static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String paymentDataJson) {
        return new PaymentData(paymentDataJson);
    }

    /** Null when the Intent is null or carries no payment data. */
    public static PaymentData getFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String paymentDataJson = data.getStringExtra(EXTRA_PAYMENT_DATA);
        if (paymentDataJson == null) {
            return null;
        }
        return new PaymentData(paymentDataJson);
    }

    public void putIntoIntent(Intent data) {
        data.putExtra(EXTRA_PAYMENT_DATA, json);
    }

    public String toJson() {
        return json;
    }

    /** From paymentMethodData.info; null when the answer has none. */
    public CardInfo getCardInfo() {
        JSONObject paymentMethodData = getPaymentMethodData();
        if (paymentMethodData == null || paymentMethodData.optJSONObject("info") == null) {
            return null;
        }
        return new CardInfo();
    }

    /**
     * The requests built here ask for no shipping address (shippingAddressRequired is false), so
     * there is none, as in the library.
     */
    public UserAddress getShippingAddress() {
        return null;
    }

    /** From paymentMethodData.tokenizationData.token; null when the answer has none. */
    public PaymentMethodToken getPaymentMethodToken() {
        JSONObject paymentMethodData = getPaymentMethodData();
        if (paymentMethodData == null) {
            return null;
        }
        JSONObject tokenizationData = paymentMethodData.optJSONObject("tokenizationData");
        if (tokenizationData == null || tokenizationData.isNull("token")) {
            return null;
        }
        return new PaymentMethodToken(tokenizationData.optString("token"));
    }

    private JSONObject getPaymentMethodData() {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json).optJSONObject("paymentMethodData");
        } catch (JSONException e) {
            return null;
        }
    }
}
