/*
 * Lets the user pick or type a contribution amount in euros, pays it through Google Pay and sends
 * the resulting Stripe token to the server. Six preset buttons copy their value into the amount
 * field, and a text watcher stores the typed text with commas turned into points, showing the pay
 * button only for amounts of at least 0.99. Tapping pay parses that text into precioContribucion
 * and starts the Google Pay request, whose answer arrives in onActivityResult. The reply then
 * switches among four panels: selection, progress, success and error. A success also marks the
 * user ad-free.
 */
package com.weldarel.examenescazador.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.Callbacks.ContribucionJSONCallback;
import com.weldarel.examenescazador.Managers.JSONModels.ContribucionJSON;
import com.weldarel.examenescazador.Managers.JSONModels.responses.ContribucionResponse;
import com.weldarel.examenescazador.Managers.Modelo.CustomExamenesCazadorException;
import com.weldarel.examenescazador.Managers.util.GlobalCustomUtil;
import com.weldarel.examenescazador.Managers.util.GooglePayUtil;
import com.weldarel.examenescazador.Managers.util.Toasty;
import com.weldarel.examenescazador.R;
import com.stripe.android.model.Token;

/**
 * Extends PayActivity, whose onCreate checks Google Play services before this class builds its own
 * GooglePayUtil.
 */
public class ContribucionActivity extends PayActivity {

    private static final String TAG = "UI";
    /**
     * Passed with the Google Pay request and matched in onActivityResult; results for any other
     * request code get no handling in this class.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 23186;


    //Google Pay
    public boolean googlePayReady = false;
    /**
     * Built in onCreate, when the flag above is also set to true; the pay button uses it to check
     * readiness and to start the payment request.
     */
    public GooglePayUtil googlePayUtil;

    /**
     * Preset amounts shown on the six buttons with a euro sign and copied into the field when
     * tapped; the comma in the first is turned into a point by the text watcher, so "0,99" becomes
     * 0.99 and just meets the minimum.
     */
    public static String VALOR_BOTON_1 = "0,99";
    public static String VALOR_BOTON_2 = "2";
    public static String VALOR_BOTON_3 = "5";
    public static String VALOR_BOTON_4 = "10";
    public static String VALOR_BOTON_5 = "20";
    public static String VALOR_BOTON_6 = "50";

    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private EditText editText;
    private RelativeLayout btnContribuir;
    private Button btnReturn;
    private LinearLayout lyProgressBuy;
    private LinearLayout lySucessfulBuy;
    private LinearLayout lyErrorBuy;
    private LinearLayout lySelectBuy;
    private TextView txtView;

    /**
     * Latest text of the amount field with commas replaced by points, written by the text watcher
     * and emptied by clearTextoEditText; the pay button parses it into precioContribucion.
     */
    private String textEditText;
    /**
     * Set when the pay button is tapped and read again in onActivityResult, so it must still hold
     * the chosen amount when the Google Pay result comes back; the 0.99 minimum is checked at both
     * points.
     */
    private float precioContribucion;



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs PayActivity's Google Play services check before this screen's layout is inflated.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contribucion);

        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();
        activity = this;

        //GooglePay
        googlePayReady = true;
        googlePayUtil = new GooglePayUtil(this);

        // Must follow setContentView because every view is looked up by id from that layout.
        setUI();

    }

    /**
     * Looks up the views, starts on the selection panel without animation, then wires the text
     * watcher, the six presets, the pay button and the return button.
     */
    private void setUI(){
        lySelectBuy = (LinearLayout) findViewById(R.id.ly_select_buy);
        txtView = (TextView) findViewById(R.id.txt_select_buy);
        btn1 = (Button) findViewById(R.id.btn_select_buy_1);
        btn2 = (Button) findViewById(R.id.btn_select_buy_2);
        btn3 = (Button) findViewById(R.id.btn_select_buy_3);
        btn4 = (Button) findViewById(R.id.btn_select_buy_4);
        btn5 = (Button) findViewById(R.id.btn_select_buy_5);
        btn6 = (Button) findViewById(R.id.btn_select_buy_6);
        editText = (EditText) findViewById(R.id.holder_dialog_texto_intro);
        btnContribuir = (RelativeLayout) findViewById(R.id.pay_google_btn);
        btnReturn = (Button) findViewById(R.id.return_btn);
        lyProgressBuy = (LinearLayout) findViewById(R.id.ly_progress_buy);
        lySucessfulBuy = (LinearLayout) findViewById(R.id.ly_successful_buy);
        lyErrorBuy = (LinearLayout) findViewById(R.id.ly_error_buy);

        // This makes the pay button visible, but it is hidden again at the end of this method once
        // its listener is set.
        showSelectLayout(false);

        if(txtView != null){
            txtView.setText(R.string.contribuir_compras_price_title);
        }

        if(editText != null){
            //Ponemos un listener que se dispare cada vez que se cambie algo en el campo de texto
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Reads the whole current text through the static accessor instead of using
                    // the Editable argument.
                    textEditText = getEditText(ContribucionActivity.this).getText().toString();

                    //Mostramos el botón de contribuir solo si hay un importe válido escrito en el campo de texto.

                    if(textEditText != null){
                        if(getBtnContribuir(ContribucionActivity.this) != null){
                            if(textEditText.length() > 0){
                                // Float.parseFloat only accepts a point as decimal separator, so
                                // typed "2,50" is stored and later parsed as 2.5.
                                textEditText = textEditText.replace(",",".");
                                try{
                                    // Example: "0.5" hides the button, "1" shows it, and text such
                                    // as "." or "1.2.3" throws and hides it.
                                    if(Float.parseFloat(textEditText) >= 0.99f){
                                        getBtnContribuir(ContribucionActivity.this).setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        getBtnContribuir(ContribucionActivity.this).setVisibility(View.GONE);
                                    }
                                }
                                catch(NumberFormatException e){
                                    getBtnContribuir(ContribucionActivity.this).setVisibility(View.GONE);
                                }

                            }
                            else{
                                // An empty field, as left by clearTextoEditText, also hides the
                                // button.
                                getBtnContribuir(ContribucionActivity.this).setVisibility(View.GONE);
                            }
                        }
                    }


                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Runs before every change to the field, whether typed or set by code, and
                    // resets all six presets to unselected and white without touching the text.
                    cleanRestOfFields(false);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int count, int after) {

                }
            });
        }

        if(btn1 != null){
            btn1.setText(VALOR_BOTON_1 + " €");
            btn1.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    // Clearing the field here also runs the text watcher, which empties the stored
                    // text and hides the pay button.
                    cleanRestOfFields(true);

                    btn1.setSelected(true);
                    btn1.setBackgroundColor(activity.getColor(R.color.main_color_press));

                    // Setting the text fires the watcher, whose afterTextChanged stores "0.99" and
                    // shows the pay button because it meets the minimum.
                    editText.setText(VALOR_BOTON_1);

                }
            });
        }

        // The remaining presets follow the same sequence as the first, each with its own value.
        if(btn2 != null){
            btn2.setText(VALOR_BOTON_2 + " €");
            btn2.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    cleanRestOfFields(true);

                    btn2.setSelected(true);
                    btn2.setBackgroundColor(activity.getColor(R.color.main_color_press));

                    editText.setText(VALOR_BOTON_2);

                }
            });
        }

        if(btn3 != null){
            btn3.setText(VALOR_BOTON_3 + " €");

            btn3.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    cleanRestOfFields(true);

                    btn3.setSelected(true);
                    btn3.setBackgroundColor(activity.getColor(R.color.main_color_press));

                    editText.setText(VALOR_BOTON_3);

                }
            });
        }

        if(btn4 != null){
            btn4.setText(VALOR_BOTON_4 + " €");
            btn4.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    cleanRestOfFields(true);

                    btn4.setSelected(true);
                    btn4.setBackgroundColor(activity.getColor(R.color.main_color_press));

                    editText.setText(VALOR_BOTON_4);

                }
            });
        }

        if(btn5 != null){
            btn5.setText(VALOR_BOTON_5 + " €");
            btn5.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    cleanRestOfFields(true);

                    btn5.setSelected(true);
                    btn5.setBackgroundColor(activity.getColor(R.color.main_color_press));

                    editText.setText(VALOR_BOTON_5);

                }
            });
        }

        if(btn6 != null){
            btn6.setText(VALOR_BOTON_6 + " €");
            btn6.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    cleanRestOfFields(true);

                    btn6.setSelected(true);
                    btn6.setBackgroundColor(activity.getColor(R.color.main_color_press));

                    editText.setText(VALOR_BOTON_6);
                }
            });
        }

        if(btnContribuir != null){
            btnContribuir.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    // A payment is attempted only when the flag, the helper and its readiness
                    // check all agree; otherwise the not-enabled error toast at the end is shown.
                    if(googlePayReady && googlePayUtil != null && googlePayUtil.isPayWithGoogleReady()){
                        if(textEditText != null){
                            try{
                                // Parses the normalised text saved by the watcher, so a typed
                                // "2,50" arrives here as "2.50" and becomes 2.5.
                                precioContribucion = Float.parseFloat(textEditText);

                                if(precioContribucion >= 0.99f){
                                    // The helper receives the amount as a string built from the
                                    // float, for example "5.0" for the preset "5".
                                    String precioContribucion1 = String.valueOf(precioContribucion);

                                    // True means the Google Pay request started and its answer
                                    // will come back through onActivityResult with this request
                                    // code; false falls through to the error toast.
                                    if(googlePayUtil.payWithGoogle(googlePayUtil,ContribucionActivity.this,precioContribucion1,LOAD_PAYMENT_DATA_REQUEST_CODE)){

                                        return;

                                    }
                                    Toasty.error(activity,R.string.contribuir_compras_not_enabled, Toast.LENGTH_LONG).show();
                                }
                            }
                            catch(NumberFormatException e){
                                // Text that does not parse is only recorded to Crashlytics; the
                                // user sees no message.
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                        // With Google Pay ready, no toast is shown when the text is null or the
                        // amount is below 0.99.
                        return;
                    }
                    Toasty.error(activity,R.string.contribuir_compras_not_enabled, Toast.LENGTH_LONG).show();

                }
            });
            // Kept hidden until the watcher sees an amount of at least 0.99.
            btnContribuir.setVisibility(View.GONE);
        }

        if(btnReturn != null){
            btnReturn.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    onBackPressed();
                }
            });
        }

    }

    /**
     * Sets all six presets to unselected with a white background; with clearTextBox true it first
     * empties the field and hides the pay button. The watcher calls it with false, each preset
     * with true.
     */
    private void cleanRestOfFields(boolean clearTextBox) {

        if(clearTextBox){
            clearTextoEditText();
        }

        if(btn1 != null){
            btn1.setSelected(false);
            btn1.setBackgroundColor(activity.getColor(R.color.white));
        }

        if(btn2 != null){
            btn2.setSelected(false);
            btn2.setBackgroundColor(activity.getColor(R.color.white));
        }

        if(btn3 != null){
            btn3.setSelected(false);
            btn3.setBackgroundColor(activity.getColor(R.color.white));
        }

        if(btn4 != null){
            btn4.setSelected(false);
            btn4.setBackgroundColor(activity.getColor(R.color.white));
        }

        if(btn5 != null){
            btn5.setSelected(false);
            btn5.setBackgroundColor(activity.getColor(R.color.white));
        }

        if(btn6 != null){
            btn6.setSelected(false);
            btn6.setBackgroundColor(activity.getColor(R.color.white));
        }
    }

    private void clearTextoEditText(){
        // Emptying the field below runs the text watcher, which then stores the empty text over
        // this null.
        textEditText = null;
        if(editText != null){
            editText.setText("");
        }

        if(btnContribuir != null){
            btnContribuir.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the progress panel out over 3000 ms, brings back the selection panel with the field
     * disabled and the pay button hidden, then fades in the error panel.
     */
    private void showErrorLayout(){

        if(lySucessfulBuy != null){
            lySucessfulBuy.setVisibility(View.GONE);
        }

        GlobalCustomUtil.showOrHideLinearLayoutWithAnimation(lyProgressBuy,3000,View.GONE);


        GlobalCustomUtil.showOrHideLinearLayoutWithAnimation(lySelectBuy,3000,View.VISIBLE);


        if(editText != null){
            editText.setEnabled(false);
        }

        if(btnContribuir != null){
            btnContribuir.setVisibility(View.GONE);
        }

        GlobalCustomUtil.showOrHideLinearLayoutWithAnimation(lyErrorBuy,3000,View.VISIBLE);
    }

    /**
     * Shown as soon as Google Pay returns OK: hides both result panels at once and swaps the
     * selection panel for the progress panel with 1000 ms animations, disabling the field while
     * the server call runs.
     */
    private void showInProgressLayout(){
        //Si estamos en estado successful se oculta
        if(lySucessfulBuy != null){
            lySucessfulBuy.setVisibility(View.GONE);
        }

        //Si estamos en estado error se oculta
        if(lyErrorBuy != null){
            lyErrorBuy.setVisibility(View.GONE);
        }

        GlobalCustomUtil.showOrHideLinearLayoutWithAnimation(lySelectBuy,1000,View.GONE);

        if(editText != null){
            editText.setEnabled(false);
        }

        if(btnContribuir != null){
            btnContribuir.setVisibility(View.GONE);
        }


        GlobalCustomUtil.showOrHideLinearLayoutWithAnimation(lyProgressBuy,1000,View.VISIBLE);
    }

    /**
     * Restores the starting state: hides the progress and result panels, shows the selection
     * panel, animated over 2000 ms only when asked, re-enables the field and shows the pay button.
     */
    private void showSelectLayout(boolean shouldAnimate){

        if(lyProgressBuy != null){
            lyProgressBuy.setVisibility(View.GONE);
        }

        if(lySucessfulBuy != null){
            lySucessfulBuy.setVisibility(View.GONE);
        }

        if(lyErrorBuy != null){
            lyErrorBuy.setVisibility(View.GONE);
        }

        if(shouldAnimate){
            GlobalCustomUtil.showOrHideLinearLayoutWithAnimation(lySelectBuy,2000,View.VISIBLE);
        }
        else{
            if(lySelectBuy != null){
                lySelectBuy.setVisibility(View.VISIBLE);
            }
        }



        if(editText != null){
            editText.setEnabled(true);
        }

        if(btnContribuir != null){
            btnContribuir.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same sequence as showErrorLayout, but it hides the error panel first and ends by fading in
     * the success panel.
     */
    private void showSuccessfulLayout(){
        //Si estamos en estado error se oculta
        if(lyErrorBuy != null){
            lyErrorBuy.setVisibility(View.GONE);
        }

        GlobalCustomUtil.showOrHideLinearLayoutWithAnimation(lyProgressBuy,3000,View.GONE);


        GlobalCustomUtil.showOrHideLinearLayoutWithAnimation(lySelectBuy,3000,View.VISIBLE);


        if(editText != null){
            editText.setEnabled(false);
        }

        if(btnContribuir != null){
            btnContribuir.setVisibility(View.GONE);
        }

        GlobalCustomUtil.showOrHideLinearLayoutWithAnimation(lySucessfulBuy,3000,View.VISIBLE);
    }


    /**
     * Handles only the Google Pay request code; the superclass sees every result first.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                // OK starts the server charge, RESULT_ERROR records the status and shows the error
                // panel, and a cancel returns to selection; other result codes change nothing.
                switch (resultCode) {

                    case Activity.RESULT_OK:
                        // The progress panel appears before the token is checked, so every failure
                        // branch below calls showErrorLayout to leave it.
                        showInProgressLayout();

                        PaymentData paymentData = PaymentData.getFromIntent(data);

                        if(paymentData != null) {
                            paymentData.getCardInfo();
                            paymentData.getShippingAddress();
                            // This is the raw JSON string version of your Stripe token.
                            String rawToken = paymentData.getPaymentMethodToken().getToken();

                            if(rawToken != null){
                                // Now that you have a Stripe token object, charge that by using the id
                                Token stripeToken = Token.fromString(rawToken);
                                // The amount is checked again because it is the value kept from
                                // the pay button tap; a missing token or an amount below 0.99 ends
                                // on the error panel.
                                if (stripeToken != null && precioContribucion >= 0.99f) {

                                    controller = Controlador.getInstance();

                                    dataManager = controller.getDataManager();

                                    // The stored email is sent both as its own argument and inside
                                    // the request body.
                                    String email = dataManager.getEmailAddress(activity);

                                    ContribucionJSON contribucionJSON = new ContribucionJSON();
                                    contribucionJSON.setPrecio(precioContribucion);
                                    contribucionJSON.setStripeEmail(email);
                                    // Only the token id goes into the body, not the full token.
                                    contribucionJSON.setStripeToken(stripeToken.getId());

                                    // The callback picks the final panel: status 0 counts as
                                    // success, any other status or an exception as failure.
                                    controller.getApiManager().pagarContribucion(this, email, contribucionJSON, new ContribucionJSONCallback() {
                                        @Override
                                        public void onError(Exception exception) {
                                            FirebaseCrashlytics.getInstance().recordException(exception);
                                            showErrorLayout();
                                        }
                                        @Override
                                        public void onContribucionResponse(ContribucionResponse contribucionResponse) {
                                            long status = contribucionResponse.getStatus();

                                            if(status == 0){
                                                //Lo marcamos como sin anuncios
                                                dataManager.setAdsFreeUser(activity,true);
                                                // Both ad-free flags are stored as true.
                                                dataManager.setCheckedAdsFreeUser(activity,true);

                                                // Local broadcast with action ADS_FREE_USER_UPDATE
                                                // and no extras, delivered only to receivers
                                                // registered in this app's process.
                                                Intent intent = new Intent("ADS_FREE_USER_UPDATE");
                                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                                showSuccessfulLayout();
                                            }
                                            else{
                                                showErrorLayout();
                                            }
                                        }
                                    });

                                }
                                else{
                                    FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("stripeToken es null"));
                                    showErrorLayout();
                                }
                            }
                            else{
                                FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("rawToken es null"));
                                showErrorLayout();
                            }
                        }
                        else{
                            FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("paymentData es null"));
                            showErrorLayout();
                        }

                        break;

                    case AutoResolveHelper.RESULT_ERROR:
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        //error
                        if(status != null){
                            // The Google status code is kept in the exception message; the error
                            // panel is shown even when no status could be read.
                            CustomExamenesCazadorException exception = new CustomExamenesCazadorException("Problema con transacción codigo-->" + status.getStatusCode());
                            FirebaseCrashlytics.getInstance().recordException(exception);
                        }

                        showErrorLayout();

                        break;

                    case Activity.RESULT_CANCELED:
                        // The user cancelled without selecting a payment method.
                        showSelectLayout(true);

                        // Cancelling re-animates the selection panel so another amount can be
                        // chosen.
                        break;
                }

                break;
        }
    }



    //Permite acceder fácilmente desde otras clases
    public static void cleanRestOfFieldsFor(ContribucionActivity activity, boolean clearTextBox){
        activity.cleanRestOfFields(clearTextBox);
    }

    /**
     * Null until the field is first edited.
     */
    public static String getTextEditText(ContribucionActivity activity){
        return activity.textEditText;
    }

    /**
     * Zero until the pay button is first tapped with a parsable amount.
     */
    public static float getPrecioContribucion(ContribucionActivity activity){
        return activity.precioContribucion;
    }

    /**
     * Changes the amount that onActivityResult sends, since it reads this field.
     */
    public static void setPrecioContribucion(ContribucionActivity activity, float precioContribucion){
        activity.precioContribucion = precioContribucion;
    }

    /**
     * Changes only the stored text; the field and the pay button are left as they are.
     */
    public static void setTextEditText(ContribucionActivity activity, String textEditText){
        activity.textEditText = textEditText;
    }

    public static void showSuccessfulLayoutFor(ContribucionActivity activity){
        activity.showSuccessfulLayout();
    }

    public static void showErrorLayoutFor(ContribucionActivity activity){
        activity.showErrorLayout();
    }

    public static EditText getEditText(ContribucionActivity activity){
        return activity.editText;
    }

    /**
     * The text watcher uses this to show or hide the pay button.
     */
    public static RelativeLayout getBtnContribuir(ContribucionActivity activity){
        return activity.btnContribuir;
    }

    /**
     * Null when the layout lacks that view.
     */
    public static Button getBtn1(ContribucionActivity activity){
        return activity.btn1;
    }

    public static Button getBtn2(ContribucionActivity activity){
        return activity.btn2;
    }

    public static Button getBtn3(ContribucionActivity activity){
        return activity.btn3;
    }

    public static Button getBtn4(ContribucionActivity activity){
        return activity.btn4;
    }

    public static Button getBtn5(ContribucionActivity activity){
        return activity.btn5;
    }

    public static Button getBtn6(ContribucionActivity activity){
        return activity.btn6;
    }
}
