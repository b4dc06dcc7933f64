/*
 * Shows one HTML document received as Base64 text in a WebView, titled from the TITLE extra;
 * PrivacidadActivity builds both extras.
 */
package com.weldarel.examenescazador.UI;

import android.os.Bundle;
import android.webkit.WebView;

import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.R;

public class PrivacidadFileActivity extends BaseActivity {
    private static final String TAG = "PrivacidadFileActivity";


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_privacidad);


        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();
        activity = this;

        String title = getIntent().getStringExtra(PrivacidadActivity.TITLE);

        applyTitle(title);

        String text = getIntent().getStringExtra(PrivacidadActivity.ENCODED_HTML);

        // Without the HTML extra, the screen keeps its title but loads nothing.
        if(text == null)
            return;

        WebView desc = findViewById(R.id.webview);
        // The "base64" encoding argument makes the WebView decode the text before rendering it as
        // HTML.
        desc.loadData(text,"text/html", "base64");



    }
}
