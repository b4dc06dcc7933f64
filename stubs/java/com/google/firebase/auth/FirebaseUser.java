/*
 * Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served here): only the member the app
 * calls. See FirebaseAuth for how the stand-in signs a user in.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
