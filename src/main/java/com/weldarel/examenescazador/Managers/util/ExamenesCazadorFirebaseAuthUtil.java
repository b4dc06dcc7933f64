package com.weldarel.examenescazador.Managers.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.LoginActivity;
import com.weldarel.examenescazador.UI.SplashActivity;

/**
 * The app's access to Firebase Auth: the signed-in user, sign-out, and the sign-in by e-mail link
 * (LoginActivity sends the link; opening it brings the app back to SplashActivity, which ends here).
 */
public class ExamenesCazadorFirebaseAuthUtil {

    private static final String TAG = "ExamenesCazadorFirebaseAuthUtil";

    private static ExamenesCazadorFirebaseAuthUtil instance;

    private ExamenesCazadorFirebaseAuthUtil() {
    }

    public static synchronized ExamenesCazadorFirebaseAuthUtil getInstance() {
        if (instance == null) {
            instance = new ExamenesCazadorFirebaseAuthUtil();
        }
        return instance;
    }

    /**
     * Null when nobody is signed in.
     */
    public FirebaseUser getFirebaseUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Signs the user out and forgets the account's e-mail and any pending sign-in link. With
     * goToLogin the task is cleared and LoginActivity opens; without it the caller decides where
     * to go (HomeActivity restarts SplashActivity itself).
     */
    public void signOut(Context context, boolean goToLogin) {
        FirebaseAuth.getInstance().signOut();

        DataManager dataManager = Controlador.getInstance().getDataManager();
        dataManager.setEmailAddress(context, null);
        dataManager.setEmailAddressSentLink(context, null);
        dataManager.setSentEmailAddressLink(context, false);

        if (goToLogin) {
            Intent loginPage = new Intent(context, LoginActivity.class);
            loginPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(loginPage);
        }
    }

    /**
     * Called by SplashActivity when nobody is signed in. When the launch intent carries a sign-in
     * link and an e-mail was stored when the link was sent, it signs in with them, stores the
     * e-mail and starts SplashActivity again, which now finds the user and goes on with the
     * contribution check and HomeActivity. Otherwise, or when the sign-in fails, it opens
     * LoginActivity.
     */
    public void signInWithEmailLink(final Activity activity, final Context context, final DataManager dataManager, Intent intent) {
        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        Uri data = intent != null ? intent.getData() : null;
        String link = data != null ? data.toString() : null;

        if (link == null || !firebaseAuth.isSignInWithEmailLink(link)) {
            goToLogin(activity);
            return;
        }

        final String email = dataManager.getEmailAddressSentLink(context);

        // The link was opened but this install holds no e-mail it was sent to: a new link has
        // to be asked for from LoginActivity.
        if (email == null || email.equals("")) {
            Toasty.warning(context, R.string.sign_in_error_no_email_message, Toast.LENGTH_LONG).show();
            goToLogin(activity);
            return;
        }

        firebaseAuth.signInWithEmailLink(email, link).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = task.getResult().getUser();
                    Log.i(TAG, "Signed in with the e-mail link");

                    dataManager.setEmailAddress(context, user != null && user.getEmail() != null ? user.getEmail() : email);
                    dataManager.setEmailAddressSentLink(context, null);
                    dataManager.setSentEmailAddressLink(context, false);

                    Toasty.success(context, R.string.sign_in_success_message, Toast.LENGTH_SHORT).show();

                    // SplashActivity starts again without the link and, finding the user signed
                    // in, continues the start-up to HomeActivity.
                    Intent splashPage = new Intent(activity, SplashActivity.class);
                    splashPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(splashPage);
                    activity.finish();
                } else {
                    if (task.getException() != null) {
                        FirebaseCrashlytics.getInstance().recordException(task.getException());
                    }
                    Toasty.error(context, R.string.sign_in_error_default_message, Toast.LENGTH_LONG).show();
                    goToLogin(activity);
                }
            }
        });
    }

    private static void goToLogin(Activity activity) {
        Intent loginPage = new Intent(activity, LoginActivity.class);
        loginPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(loginPage);
        activity.finish();
    }
}
