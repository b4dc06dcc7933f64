/*
 * Starts a service and reports whether the start went through, recording start failures in
 * Crashlytics instead of throwing them.
 */
package com.weldarel.examenescazador.Managers.services;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.CancellationException;

public class ServiceUtil {

    private final String TAG = ServiceUtil.class.getSimpleName();

    private static final String WAITING_HUNT_RESULTS_SERVICE_CLASS = "com.weldarel.examenescazador.Managers.services.WaitingHuntResultsService";

    public ServiceUtil() {
    }

    /**
     * Returns false when startService throws IllegalStateException, which Android 8 and later
     * raise for disallowed background starts, or CancellationException. Other exceptions still
     * propagate to the caller.
     */
    public static boolean startService(Context context, Intent intent) {
        boolean serviceStarted = false;

        try {
            context.startService(intent);

            serviceStarted = true;
        } catch(CancellationException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return serviceStarted;
    }
}
