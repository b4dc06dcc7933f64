package com.weldarel.examenescazador.Activity.Utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores repeated taps. A click that arrives less than
 * TIEMPO_MINIMO_ENTRE_CLICKS ms after the last one accepted by this same listener is dropped;
 * any other click goes to performClick.
 */
public abstract class CustomSafeClickListener implements View.OnClickListener {

    private static final long TIEMPO_MINIMO_ENTRE_CLICKS = 1000;

    // 0 means no click accepted yet, so the first click always goes through.
    private long lastClickTime = 0;

    public abstract void performClick(View v);

    @Override
    public final void onClick(View v) {
        long ahora = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && ahora - lastClickTime < TIEMPO_MINIMO_ENTRE_CLICKS) {
            return;
        }
        lastClickTime = ahora;
        performClick(v);
    }
}
