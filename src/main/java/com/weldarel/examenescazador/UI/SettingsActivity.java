/*
 * Fills the account screen with the e-mail stored by the DataManager, or with a fixed text when
 * none is stored. Its only button signs out through ExamenesCazadorFirebaseAuthUtil and closes the
 * screen.
 */
package com.weldarel.examenescazador.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.util.ExamenesCazadorFirebaseAuthUtil;
import com.weldarel.examenescazador.R;

/**
 * The account: the e-mail the user signed in with, and sign-out, after which the app starts again
 * on LoginActivity.
 */
public class SettingsActivity extends BaseActivity {

    private static final String TAG = "SettingsActivity";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();
        activity = this;

        applyTitle(getString(R.string.settings_title));

        TextView txtEmail = findViewById(R.id.txt_settings_email);
        String email = dataManager.getEmailAddress(this);
        // A null or empty stored address shows the settings_sin_email text instead of a blank
        // field.
        if (email != null && !email.equals("")) {
            txtEmail.setText(email);
        } else {
            txtEmail.setText(R.string.settings_sin_email);
        }

        Button btnCerrarSesion = findViewById(R.id.btn_cerrar_sesion);
        btnCerrarSesion.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                // finish closes this screen once signOut has been called with this activity as its
                // context.
                ExamenesCazadorFirebaseAuthUtil.getInstance().signOut(SettingsActivity.this, true);
                finish();
            }
        });
    }
}
