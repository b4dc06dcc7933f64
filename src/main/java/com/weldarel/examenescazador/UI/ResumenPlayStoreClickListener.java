/*
 * Opens the store listing when the summary screen's promo image is tapped. It passes a fixed
 * listing URL, the same one the built-in promo uses as its click URL, to
 * GlobalCustomUtil.goToPlayStore.
 */
package com.weldarel.examenescazador.UI;

import android.view.View;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Managers.util.GlobalCustomUtil;

class ResumenPlayStoreClickListener extends CustomSafeClickListener {

    public final ResumenActivity activity;

    public ResumenPlayStoreClickListener(final ResumenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void performClick(View v) {
        GlobalCustomUtil.goToPlayStore(activity, "https://play.google.com/store/apps/details?id=com.example.cazalia");
    }
}
