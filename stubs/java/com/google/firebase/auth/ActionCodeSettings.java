/*
 * Stand-in for Firebase Auth's ActionCodeSettings (firebase-auth is not served here): only the members the
 * app calls. The stand-in's link has no continue URL (see FirebaseAuth), so no setUrl here.
 */
package com.google.firebase.auth;

public class ActionCodeSettings {

    private final boolean handleCodeInApp;

    private ActionCodeSettings(Builder builder) {
        this.handleCodeInApp = builder.handleCodeInApp;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean canHandleCodeInApp() {
        return handleCodeInApp;
    }

    public static class Builder {

        private boolean handleCodeInApp;

        private Builder() {
        }

        public Builder setHandleCodeInApp(boolean status) {
            this.handleCodeInApp = status;
            return this;
        }

        public ActionCodeSettings build() {
            return new ActionCodeSettings(this);
        }
    }
}
