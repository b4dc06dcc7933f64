/*
 * Every method hands its arguments unchanged to Toast.makeText, so error, warning, success and
 * no-connection toasts look alike and differ only in the method the caller names.
 */
package com.weldarel.examenescazador.Managers.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts by kind. Each returns the toast without showing it; callers call show().
 */
public class Toasty {

    public static Toast error(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    /**
     * Takes a ready text instead of a string resource id, for messages that are built at run time.
     */
    public static Toast error(Context context, CharSequence texto, int duration) {
        return Toast.makeText(context, texto, duration);
    }

    public static Toast warning(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast success(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast noInternetConnection(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
