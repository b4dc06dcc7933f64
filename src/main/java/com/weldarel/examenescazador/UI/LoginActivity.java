/*
 * Lets the user ask for a sign-in link. onCreate wires the button to enviarEnlace, which checks
 * the trimmed e-mail and asks FirebaseAuth to send the link. When the request completes, it stores
 * the address and a sent flag through the DataManager. Every outcome is reported by mostrarMensaje
 * in a single text view.
 */
package com.weldarel.examenescazador.UI;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Utils.TextoUtil;

/**
 * Sign-in by e-mail link: the user types an e-mail and Firebase Auth sends a link to it. The
 * e-mail is stored so that opening the link (SplashActivity, then
 * ExamenesCazadorFirebaseAuthUtil.signInWithEmailLink) can finish the sign-in.
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    private EditText txtEmail;
    private Button btnLogin;
    private TextView txtMensaje;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();
        activity = this;

        applyTitle(getString(R.string.login_title));

        txtEmail = findViewById(R.id.txtEmail);
        btnLogin = findViewById(R.id.btnLogin);
        txtMensaje = findViewById(R.id.txt_login_mensaje);

        btnLogin.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                enviarEnlace();
            }
        });
    }

    private void enviarEnlace() {
        // Trimmed because isEmailValid matches the whole text, so spaces pasted around an address
        // would otherwise make it fail.
        final String email = txtEmail.getText().toString().trim();

        // An empty or malformed e-mail is refused on the field and nothing is sent.
        if (!TextoUtil.isEmailValid(email)) {
            txtEmail.setError(getString(R.string.login_email_no_valido));
            txtEmail.requestFocus();
            mostrarMensaje(getString(R.string.login_email_no_valido));
            return;
        }
        // Clears an error left on the field by an earlier invalid attempt.
        txtEmail.setError(null);

        // With handleCodeInApp set, Firebase sends a link meant to be completed inside the app
        // rather than on a web page.
        ActionCodeSettings actionCodeSettings = ActionCodeSettings.newBuilder()
                .setHandleCodeInApp(true)
                .build();

        // Disabled so further taps cannot send more links while the request is pending; onComplete
        // enables it again on success and on failure alike.
        btnLogin.setEnabled(false);

        FirebaseAuth.getInstance().sendSignInLinkToEmail(email, actionCodeSettings).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                btnLogin.setEnabled(true);

                if (task.isSuccessful()) {
                    Log.i(TAG, "Sign-in link sent");
                    // Kept until the link is opened: the sign-in needs the e-mail it was sent to.
                    dataManager.setEmailAddressSentLink(LoginActivity.this, email);
                    // The flag is stored together with the address, after it, and only on success.
                    dataManager.setSentEmailAddressLink(LoginActivity.this, true);

                    mostrarMensaje(getString(R.string.login_enlace_enviado, email));
                } else {
                    // A failed task may carry no exception; only one that exists is recorded, and
                    // the user sees a generic message either way.
                    if (task.getException() != null) {
                        FirebaseCrashlytics.getInstance().recordException(task.getException());
                    }
                    mostrarMensaje(getString(R.string.sign_in_error_default_message));
                }
            }
        });
    }

    /**
     * Each call replaces the previous message in the same view.
     */
    private void mostrarMensaje(String mensaje) {
        txtMensaje.setText(mensaje);
        txtMensaje.setVisibility(View.VISIBLE);
    }
}
