package com.weldarel.examenescazador.UI.Utils;

import android.util.Patterns;

/**
 * Checks on user-visible or user-typed text.
 */
public class TextoUtil {

    /**
     * False for null, empty or blank text.
     */
    public static boolean isTextoValido(String texto) {
        return texto != null && !texto.trim().isEmpty();
    }

    /**
     * False for null; otherwise whether the whole text is an e-mail address.
     */
    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
