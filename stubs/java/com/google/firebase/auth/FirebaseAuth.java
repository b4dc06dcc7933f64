/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served here): only the members the app
 * calls, e-mail link sign-in. Nothing leaves the machine. sendSignInLinkToEmail does not send an e-mail: it
 * writes the link to the log (tag "FirebaseAuthStub", line "Sign-in link for <email>: <link>"), and the link is
 * https://localhost/signin?oobCode=<random>, which is only ever parsed, never fetched. Opening it on the app
 * (an ACTION_VIEW intent on SplashActivity) completes the sign-in. Each code works once, for the e-mail it was
 * sent to.
 *
 * State: like Firebase, the signed-in user outlives the app's activities and a restart of the app. It is kept
 * in the app's own SharedPreferences file "firebase_auth_stub", reached through the default FirebaseApp's
 * application context; as with the real library, getInstance() throws IllegalStateException when the default
 * FirebaseApp has not been initialized.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;

public class FirebaseAuth {

    private static final String TAG = "FirebaseAuthStub";
    private static final String PREFS_NAME = "firebase_auth_stub";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_CODE_PREFIX = "oob_code_";
    private static final String LINK_BASE = "https://localhost/signin";
    private static final String PARAM_OOB_CODE = "oobCode";

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final SecureRandom random = new SecureRandom();

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        String email = prefs().getString(KEY_USER_EMAIL, null);
        return email == null ? null : new FirebaseUser(email);
    }

    public synchronized boolean isSignInWithEmailLink(String link) {
        String code = codeOf(link);
        return code != null && prefs().contains(KEY_CODE_PREFIX + code);
    }

    public synchronized Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings actionCodeSettings) {
        checkNotEmpty(email);
        if (actionCodeSettings == null || !actionCodeSettings.canHandleCodeInApp()) {
            throw new IllegalArgumentException("You must set canHandleCodeInApp in your ActionCodeSettings to true for Email-Link Sign-in.");
        }

        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder code = new StringBuilder();
        for (byte b : bytes) {
            code.append(String.format("%02x", b));
        }

        prefs().edit().putString(KEY_CODE_PREFIX + code, email.trim()).commit();

        String link = Uri.parse(LINK_BASE).buildUpon()
                .appendQueryParameter(PARAM_OOB_CODE, code.toString())
                .build().toString();
        Log.i(TAG, "Sign-in link for " + email.trim() + ": " + link);

        return Tasks.forResult(null);
    }

    public synchronized Task<AuthResult> signInWithEmailLink(String email, String link) {
        checkNotEmpty(email);
        String code = codeOf(link);
        String sentTo = code == null ? null : prefs().getString(KEY_CODE_PREFIX + code, null);

        if (sentTo == null) {
            return Tasks.forException(new FirebaseException("The action code is invalid. This can happen if the code is malformed, expired, or has already been used."));
        }
        if (!sentTo.equalsIgnoreCase(email.trim())) {
            return Tasks.forException(new FirebaseException("The email provided does not match the sign-in email address."));
        }

        // The code is used up; the user stays signed in until signOut().
        prefs().edit().remove(KEY_CODE_PREFIX + code).putString(KEY_USER_EMAIL, sentTo).commit();

        final FirebaseUser user = new FirebaseUser(sentTo);
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public synchronized void signOut() {
        prefs().edit().remove(KEY_USER_EMAIL).commit();
    }

    private SharedPreferences prefs() {
        return app.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String codeOf(String link) {
        if (link == null) {
            return null;
        }
        Uri uri = Uri.parse(link);
        if (!uri.isHierarchical()) {
            return null;
        }
        String code = uri.getQueryParameter(PARAM_OOB_CODE);
        return (code == null || code.isEmpty()) ? null : code;
    }

    private static void checkNotEmpty(String email) {
        if (email == null || email.trim().isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }
}
