/*
 * Two buttons decide the result. Yes opens the store page through GlobalCustomUtil.goToPlayStore
 * and finishes with RESULT_OK; No finishes with RESULT_CANCELED.
 */
package com.weldarel.examenescazador.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.util.GlobalCustomUtil;
import com.weldarel.examenescazador.R;

/**
 * Asks the user to rate the app. Started for a result by HomeActivity
 * (GlobalCustomUtil.ACTIVITY_PONER_NOTA): RESULT_OK when the user went to the Play Store page,
 * RESULT_CANCELED when declined or left with back.
 */
public class PonerNotaActivity extends BaseActivity {

    private static final String TAG = "PonerNotaActivity";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poner_nota);

        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();
        activity = this;

        applyTitle(getString(R.string.poner_nota_title));

        Button btnSi = findViewById(R.id.btn_poner_nota_si);
        btnSi.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                GlobalCustomUtil.goToPlayStore(PonerNotaActivity.this, GlobalCustomUtil.UPDATE_WEB_URL);
                // The result is set before finish, so it is the one HomeActivity receives. Leaving
                // with back sets nothing, and Android then reports RESULT_CANCELED, the same as
                // No.
                setResult(RESULT_OK);
                finish();
            }
        });

        Button btnNo = findViewById(R.id.btn_poner_nota_no);
        btnNo.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
