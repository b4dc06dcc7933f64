/*
 * Handler given a Provider through Deferred; it passes that provider, together with the stored
 * executor and token change listener, to a static helper of either the App Check token provider or
 * the Auth token provider. One class covers both cases, so the kind must match the provider the
 * handler is registered for.
 */
package com.google.firebase.database.android;

import com.google.firebase.database.core.TokenProvider;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.concurrent.ExecutorService;

public final class b_2 implements Deferred.DeferredHandler {
    // Selects whether the App Check or the Auth token provider handles the provider.
    public final int a;
    public final ExecutorService b;
    public final TokenProvider.TokenChangeListener c;

    public b_2(ExecutorService executorService, TokenProvider.TokenChangeListener tokenChangeListener, int kind) {
        this.a = kind;
        this.b = executorService;
        this.c = tokenChangeListener;
    }

    @Override
    public final void handle(Provider provider) {
        int kind = this.a;
        TokenProvider.TokenChangeListener tokenChangeListener = this.c;
        ExecutorService executorService = this.b;
        switch (kind) {
            case 0:
                AndroidAppCheckTokenProvider.b(executorService, tokenChangeListener, provider);
                return;
            // Only kind 0 is routed to App Check; every other value, negative ones included,
            // reaches this branch.
            default:
                AndroidAuthTokenProvider.f(executorService, tokenChangeListener, provider);
                return;
        }
    }
}
