package com.weldarel.examenescazador.Managers.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.stripe.android.Stripe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Google Pay for the contributions. On creation it asks Google Pay whether the user can pay; the
 * answer arrives later on the main thread, and until then isPayWithGoogleReady is false. A payment
 * asks for a card tokenized by Stripe, and its result arrives in the activity's onActivityResult
 * with the request code given.
 */
public class GooglePayUtil {

    private static final String TAG = "GooglePayUtil";

    /**
     * Stripe publishable key sent to Google Pay for the tokenization. The project's code carries
     * no key, so it stays empty (test placeholder) until a real one is set here.
     */
    private static final String STRIPE_PUBLISHABLE_KEY = "";

    //Las contribuciones se cobran en euros, en España.
    private static final String CURRENCY_CODE = "EUR";
    private static final String COUNTRY_CODE = "ES";

    private PaymentsClient paymentsClient;
    private boolean payWithGoogleReady = false;

    public GooglePayUtil(Activity activity) {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                .build();
        paymentsClient = Wallet.getPaymentsClient(activity, walletOptions);

        checkPayWithGoogleReady();
    }

    /**
     * False until Google Pay has answered the readiness request, and false if it answered no or
     * failed.
     */
    public boolean isPayWithGoogleReady() {
        return payWithGoogleReady;
    }

    /**
     * Opens the Google Pay payment sheet for the price given ("2.0", "0.99", ...), sent with two
     * decimals ("2.00"). True when the sheet was started; the result then arrives in
     * onActivityResult of the activity with requestCode. False when the payment could not be
     * started (no client, a price that is not a number).
     */
    public static boolean payWithGoogle(GooglePayUtil googlePayUtil, Activity activity, String precio, int requestCode) {
        if (googlePayUtil == null || googlePayUtil.paymentsClient == null || activity == null || precio == null) {
            return false;
        }

        try {
            String precioGooglePay = new BigDecimal(precio.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();

            PaymentDataRequest paymentDataRequest = PaymentDataRequest.fromJson(getPaymentDataRequest(precioGooglePay).toString());

            AutoResolveHelper.resolveTask(googlePayUtil.paymentsClient.loadPaymentData(paymentDataRequest), activity, requestCode);
            return true;
        } catch (NumberFormatException | JSONException e) {
            Log.e(TAG, "No se ha podido iniciar el pago con Google Pay de " + precio, e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    private void checkPayWithGoogleReady() {
        try {
            IsReadyToPayRequest isReadyToPayRequest = IsReadyToPayRequest.fromJson(getIsReadyToPayRequest().toString());

            paymentsClient.isReadyToPay(isReadyToPayRequest).addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        payWithGoogleReady = Boolean.TRUE.equals(task.getResult());
                    } else {
                        payWithGoogleReady = false;
                        if (task.getException() != null) {
                            FirebaseCrashlytics.getInstance().recordException(task.getException());
                        }
                    }
                    Log.i(TAG, "Google Pay disponible: " + payWithGoogleReady);
                }
            });
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            payWithGoogleReady = false;
        }
    }

    /**
     * Version 2 of the Google Pay API.
     */
    private static JSONObject getBaseRequest() throws JSONException {
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    /**
     * Cards of the networks accepted, with or without 3D Secure cryptogram.
     */
    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("MASTERCARD").put("VISA"));

        return new JSONObject()
                .put("type", "CARD")
                .put("parameters", parameters);
    }

    /**
     * The card is tokenized by Stripe: the token Google Pay gives back is a Stripe token, which
     * ContribucionActivity reads with Token.fromString.
     */
    private static JSONObject getCardPaymentMethod() throws JSONException {
        JSONObject tokenizationParameters = new JSONObject()
                .put("gateway", "stripe")
                .put("stripe:version", Stripe.API_VERSION)
                .put("stripe:publishableKey", STRIPE_PUBLISHABLE_KEY);

        JSONObject tokenizationSpecification = new JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", tokenizationParameters);

        return getBaseCardPaymentMethod()
                .put("tokenizationSpecification", tokenizationSpecification);
    }

    private static JSONObject getIsReadyToPayRequest() throws JSONException {
        return getBaseRequest()
                .put("allowedPaymentMethods", new JSONArray().put(getBaseCardPaymentMethod()));
    }

    /**
     * precio with two decimals, e.g. "5.00".
     */
    private static JSONObject getPaymentDataRequest(String precio) throws JSONException {
        JSONObject transactionInfo = new JSONObject()
                .put("totalPrice", precio)
                .put("totalPriceStatus", "FINAL")
                .put("currencyCode", CURRENCY_CODE)
                .put("countryCode", COUNTRY_CODE);

        return getBaseRequest()
                .put("allowedPaymentMethods", new JSONArray().put(getCardPaymentMethod()))
                .put("transactionInfo", transactionInfo)
                .put("shippingAddressRequired", false);
    }
}
