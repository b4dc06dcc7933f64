/*
 * A Dialog subclass that only passes its context to Dialog, adding no layout of its own.
 */
package com.weldarel.examenescazador.UI.Dialogs;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

public class LoadingDialog extends Dialog {
    public LoadingDialog(@NonNull Context context) {
        super(context);
    }
}
