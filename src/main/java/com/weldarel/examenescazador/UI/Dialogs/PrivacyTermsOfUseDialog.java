/*
 * Shows the terms of use and then the privacy policy, whichever the user has not accepted yet, in
 * a WebView loaded from an asset chosen by locale. Accepting saves a flag and a date through
 * DataManager. After the terms, if the policy is still pending, a new instance of this dialog is
 * shown, and it takes the policy branch because the terms flag is now true. The listener is
 * notified once both documents are accepted. Rejecting opens a confirmation alert whose exit
 * button closes the whole task.
 */
package com.weldarel.examenescazador.UI.Dialogs;

import android.app.Dialog;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.PrivacidadActivity;

import java.util.Date;

public class PrivacyTermsOfUseDialog extends Dialog {

    ///////////////////////////////////
    // ATTRIBUTES
    ///////////////////////////////////
    private AppCompatActivity context;
    private Controlador controlador;
    private DataManager dataManager;
    /**
     * Passed on to the chained instance, so the caller hears about completion once, after the last
     * pending document.
     */
    private PrivacyTermsOfUseDialogInterface privacyTermsOfUseDialogListener;

    ///////////////////////////////////
    // CONSTRUCTOR
    ///////////////////////////////////
    public PrivacyTermsOfUseDialog(AppCompatActivity c, PrivacyTermsOfUseDialogInterface listener) {
        super(c);
        this.context = c;
        this.controlador = Controlador.getInstance();
        this.dataManager = controlador.getDataManager();
        this.privacyTermsOfUseDialogListener = listener;

        // Builds the content from the current acceptance flags, so which document appears is fixed
        // at construction time.
        initFragment();
    }

    ///////////////////////////////////
    // GETTERS / SETTERS
    ///////////////////////////////////


    ///////////////////////////////////
    // METHODS
    ///////////////////////////////////
    public void initFragment() {
        setContentView(R.layout.dialog_privacy_terms_of_use);

        final TextView txtDialog = findViewById(R.id.txt_dialog);
        final WebView webView = findViewById(R.id.webview);
        final Button btnReject = findViewById(R.id.btn_dialog_reject);
        final Button btnOk = findViewById(R.id.btn_dialog_ok);

        // set text for the dialog and load the correspond html
        if (!dataManager.getAcceptedLastTermsOfUse(getHostActivity())) {
            // The terms are checked first, so the policy branch is taken only once the terms are
            // accepted.
            txtDialog.setText(R.string.dialog_terms_of_use);

            // load html
            String filename = (PrivacidadActivity.getCurrentLocale(getHostActivity()).getLanguage().equals("es") ? "html/terminos_uso_es.html" : "html/terminos_uso_en.html");
            String text = PrivacidadActivity.getStringEncodedFromAssetsFile(getHostActivity(), filename);
            // If the asset can't be read, the WebView stays blank but both buttons still work.
            if (text != null) {
                // loadData with the "base64" encoding expects Base64 text, which avoids characters
                // such as '#' or '%' in raw HTML being misread in the data URL.
                String base64 = Base64.encodeToString(text.getBytes(), Base64.NO_PADDING);
                if (base64 != null) {
                    webView.loadData(base64, "text/html", "base64");
                }
            }

            // reject button
            btnReject.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    // Rejecting does not close this dialog; it raises an alert whose accept button
                    // returns to the document and whose exit button leaves the app.
                    final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getHostActivity(),
                            getHostActivity().getString(R.string.dialog_required), R.drawable.prohibited,
                            CustomAlertDialog.CABECERA_COLOR_PROHIBITED, true, true, false,
                            getHostActivity().getString(R.string.dialog_aceptar), getHostActivity().getString(R.string.dialog_salir));
                    customAlertDialog.show();
                    customAlertDialog.setBotonAceptarListener(new CustomSafeClickListener() {
                        @Override
                        public void performClick(View v) {
                            if(customAlertDialog != null && customAlertDialog.isShowing()){
                                customAlertDialog.dismiss();
                            }
                        }
                    });
                    customAlertDialog.setBotonCancelarListener(new CustomSafeClickListener() {
                        @Override
                        public void performClick(View v) {
                            if(customAlertDialog != null && customAlertDialog.isShowing()){
                                customAlertDialog.dismiss();
                            }
                            // Finishes the host activity and removes its task from recents, so
                            // refusing the terms ends the session.
                            getHostActivity().finishAndRemoveTask();
                        }
                    });
                }
            });

            // ok button
            btnOk.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    // Both the current-version flag and the acceptance date are stored before
                    // dismissing, so a chained instance created below already sees the terms as
                    // accepted.
                    dataManager.setAcceptedLastTermsOfUse(getHostActivity(), true);
                    dataManager.setAcceptedTermsOfUse(getHostActivity(), new Date());
                    dismiss();

                    // Do we need the user to accept Privacy Policy? If yes, show it
                    if (!dataManager.getAcceptedLastPrivacyPolicy(getHostActivity())) {
                        // A fresh instance is needed because content is chosen only in
                        // initFragment; it is not cancelable, so back can't skip the policy.
                        PrivacyTermsOfUseDialog dialog = new PrivacyTermsOfUseDialog(getHostActivity(), privacyTermsOfUseDialogListener);
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        // Terms just accepted and policy already accepted, so both are done.
                        privacyTermsOfUseDialogListener.onPrivacyTermsOfUseDialogInterfaceFinished();
                    }
                }
            });
        } else if (!dataManager.getAcceptedLastPrivacyPolicy(getHostActivity())) {
            txtDialog.setText(R.string.dialog_privacy_policy);

            // load html
            String filename = (PrivacidadActivity.getCurrentLocale(getHostActivity()).getLanguage().equals("es") ? "html/politica_privacidad_es.html" : "html/politica_privacidad_en.html");
            String text = PrivacidadActivity.getStringEncodedFromAssetsFile(getHostActivity(), filename);
            if (text != null) {
                String base64 = Base64.encodeToString(text.getBytes(), Base64.NO_PADDING);
                if (base64 != null) {
                    webView.loadData(base64, "text/html", "base64");
                }
            }

            // reject button
            btnReject.setOnClickListener(new CustomSafeClickListener() {
                             // Same reject flow as the terms branch: confirm, or exit and remove
                             // the task.
                             @Override
                             public void performClick(View v) {
                                 final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getHostActivity(),
                                         getHostActivity().getString(R.string.dialog_required), R.drawable.prohibited,
                                         CustomAlertDialog.CABECERA_COLOR_PROHIBITED, true, true, false,
                                         getHostActivity().getString(R.string.dialog_aceptar), getHostActivity().getString(R.string.dialog_salir));
                                 customAlertDialog.show();
                                 customAlertDialog.setBotonAceptarListener(new CustomSafeClickListener() {
                                     @Override
                                     public void performClick(View v) {
                                         if(customAlertDialog != null && customAlertDialog.isShowing()){
                                             customAlertDialog.dismiss();
                                         }
                                     }
                                 });
                                 customAlertDialog.setBotonCancelarListener(new CustomSafeClickListener() {
                                     @Override
                                     public void performClick(View v) {
                                         if(customAlertDialog != null && customAlertDialog.isShowing()){
                                             customAlertDialog.dismiss();
                                         }
                                         getHostActivity().finishAndRemoveTask();
                                     }
                                 });
                             }
                         });

            // ok button
            btnOk.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    // Records the policy as accepted with today's date before closing.
                    dataManager.setAcceptedLastPrivacyPolicy(getHostActivity(), true);
                    dataManager.setAcceptedPrivacyPolicy(getHostActivity(), new Date());
                    dismiss();
                    // Reached only after the terms were accepted, so both documents are now
                    // accepted.
                    privacyTermsOfUseDialogListener.onPrivacyTermsOfUseDialogInterfaceFinished();
                }
            });
        } else {
            // Nothing is pending, so the dialog dismisses itself; the listener is not called on
            // this path.
            dismiss();
        }
    }

    /**
     * Returns the activity given to the constructor, used for preferences, strings, locale and the
     * chained dialog.
     */
    protected AppCompatActivity getHostActivity() { return this.context; }
}
