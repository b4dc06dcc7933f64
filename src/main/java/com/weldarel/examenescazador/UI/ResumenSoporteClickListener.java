/*
 * Starts a support email from the summary screen by passing a fixed address to
 * GlobalCustomUtil.sendEmail. ResumenActivity attaches it to its optional support text view.
 */
package com.weldarel.examenescazador.UI;

import android.view.View;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Managers.util.GlobalCustomUtil;

class ResumenSoporteClickListener extends CustomSafeClickListener {

    public final ResumenActivity activity;

    public ResumenSoporteClickListener(final ResumenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void performClick(View v) {
        GlobalCustomUtil.sendEmail(activity, "soporte@correo.example");
    }
}
