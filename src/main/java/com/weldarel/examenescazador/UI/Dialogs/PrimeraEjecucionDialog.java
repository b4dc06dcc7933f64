/*
 * Shows the welcome dialog, with or without its header text, and records through the shared data
 * manager that it has been seen once the user presses its button. The layout is built in the
 * constructor, so the dialog is ready as soon as it is created and only needs show().
 */
package com.weldarel.examenescazador.UI.Dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.R;

public class PrimeraEjecucionDialog extends Dialog {

    ///////////////////////////////////
    // ATTRIBUTES
    ///////////////////////////////////
    private AppCompatActivity context;
    /**
     * True makes the header text visible; false sets it to GONE, so it takes no space in the
     * layout.
     */
    private boolean cabecera;

    ///////////////////////////////////
    // CONSTRUCTOR
    ///////////////////////////////////
    public PrimeraEjecucionDialog(AppCompatActivity c, boolean cabecera){
        super(c);
        this.context = c;
        this.cabecera = cabecera;

        // Runs from the constructor, so context and cabecera must be assigned before this call
        // because the click handler and the visibility choice read them.
        initFragment();
    }

    ///////////////////////////////////
    // METHODS
    ///////////////////////////////////
    public void initFragment(){
        setContentView(R.layout.dialog_bienvenida);

        final TextView txtCabecera = findViewById(R.id.txt_dialog_bienvenida_cabecera);
        final Button btnEntendido = findViewById(R.id.btn_dialog_bienvenida_entendido);

        if(cabecera){ txtCabecera.setVisibility(View.VISIBLE); }
        else{ txtCabecera.setVisibility(View.GONE); }

        btnEntendido.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                // The shown flag is saved before dismissing, and only from this button; closing
                // the dialog any other way does not record it.
                Controlador.getInstance().getDataManager().setPrimeraEjecucionDialogoMostrado(context);
                dismiss();
            }
        });
    }
}
