/*
 * Reports an unrecoverable error: the header text shows only when cabecera is true, and the single
 * button ends the app. The button dismisses the dialog, finishes the host activity and then calls
 * System.exit(0), so no code runs after that call in this process.
 */
package com.weldarel.examenescazador.UI.Dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.R;

public class FatalErrorDialog extends Dialog {

    private boolean cabecera;
    private AppCompatActivity context;

    /**
     * Keeps the caller as an AppCompatActivity so the button can finish it before exiting.
     */
    public FatalErrorDialog(@NonNull AppCompatActivity context, boolean cabecera) {
        super(context);
        this.context = context;
        this.cabecera = cabecera;
        initFragment();
    }

    public void initFragment(){
        setContentView(R.layout.dialog_fatal_error);

        TextView tvCabecera = findViewById(R.id.txt_dialog_fatal_error_cabecera);
        Button btnEntendido = findViewById(R.id.btn_dialog_fatal_error_entendido);

        if (cabecera) {
            tvCabecera.setVisibility(View.VISIBLE);
        } else {
            tvCabecera.setVisibility(View.GONE);
        }

        btnEntendido.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View view) {
                dismiss();
                getHostActivity().finish();
                System.exit(0);
            }
        });
    }

    private AppCompatActivity getHostActivity(){
        return context;
    }
}
