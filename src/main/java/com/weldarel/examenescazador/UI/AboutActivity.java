/*
 * Shows the about screen. Like the other screens, it fills the inherited controller, dataManager
 * and activity fields from the Controlador singleton, applies its title and puts the build's
 * version name into the about_version string.
 */
package com.weldarel.examenescazador.UI;

import android.os.Bundle;
import android.widget.TextView;

import com.weldarel.examenescazador.BuildConfig;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    private static final String TAG = "AboutActivity";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();
        activity = this;

        applyTitle(getString(R.string.about_title));

        TextView txtVersion = findViewById(R.id.txt_version);
        txtVersion.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
    }
}
