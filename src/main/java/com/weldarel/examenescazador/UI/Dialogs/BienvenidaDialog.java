/*
 * Shows a one-button welcome dialog. Pressing its button does three things in order: it records
 * through DataManager that the first-run dialog was shown, it closes this dialog, and it then
 * either opens PrivacyTermsOfUseDialog or reports completion to the BienvenidaDialogInterface
 * given at construction. The DataManager comes from the Controlador singleton. Two of its flags,
 * acceptance of the latest terms of use and of the latest privacy policy, choose which of these
 * paths runs.
 */
package com.weldarel.examenescazador.UI.Dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.R;

public class BienvenidaDialog  extends Dialog {

    private AppCompatActivity context;
    private DataManager dataManager;
    private BienvenidaDialogInterface bienvenidaDialogListener;

    /**
     * The layout and click handler are set up here, so the dialog can be shown as soon as it is
     * constructed.
     */
    public BienvenidaDialog(AppCompatActivity context, BienvenidaDialogInterface listener) {
        super(context);
        this.context = context;
        this.dataManager = Controlador.getInstance().getDataManager();
        this.bienvenidaDialogListener = listener;
        initFragment();
    }

    public void initFragment() {
        setContentView(R.layout.dialog_bienvenida);

        TextView txtWelcome = findViewById(R.id.txt_dialog_bienvenida_cabecera);
        Button btnOK = findViewById(R.id.btn_dialog_bienvenida_entendido);


        btnOK.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                // The first-run flag is saved before any follow-up dialog opens, so it stays
                // recorded even if the user never finishes the acceptance dialogs.
                dataManager.setPrimeraEjecucionDialogoMostrado(context);
                dismiss();
                // Example: with terms accepted and the policy not accepted, the else branch opens
                // the policy dialog. With both accepted, the listener is called at once and no
                // further dialog appears.
                if (!dataManager.getAcceptedLastTermsOfUse(context)) {
                    new PrivacyTermsOfUseDialog(context,
                            new PrivacyTermsOfUseDialogInterface() {
                                @Override
                                public void onPrivacyTermsOfUseDialogInterfaceFinished() {
                                    // It fires once both documents are accepted.
                                    if (dataManager.getAcceptedLastPrivacyPolicy(context)) {
                                        bienvenidaDialogListener.onBienvenidaDialogInterfaceFinished();
                                    }
                                }
                            }).show();
                } else {
                    // The listener here runs whenever the acceptance dialog reports it is
                    // finished, without reading either flag again.
                    if (!dataManager.getAcceptedLastPrivacyPolicy(context)) {
                        new PrivacyTermsOfUseDialog(context,
                                new PrivacyTermsOfUseDialogInterface() {
                                    @Override
                                    public void onPrivacyTermsOfUseDialogInterfaceFinished() {
                                        bienvenidaDialogListener.onBienvenidaDialogInterfaceFinished();
                                    }
                                }).show();
                    } else {
                        bienvenidaDialogListener.onBienvenidaDialogInterfaceFinished();
                    }
                }
            }
        });
    }
}
