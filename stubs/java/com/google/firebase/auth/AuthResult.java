/*
 * Stand-in for Firebase Auth's AuthResult (firebase-auth is not served here): the result of
 * FirebaseAuth.signInWithEmailLink, with only the member the app calls.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
