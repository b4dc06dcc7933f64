/*
 * Shows whether the user accepted the latest terms of use and privacy policy, and opens either
 * document. Each button picks a Spanish or English HTML asset from the device's first locale.
 * getEncodedHtmlAndGoToWebView reads that asset through getStringEncodedFromAssetsFile and
 * Base64-encodes it. It then starts PrivacidadFileActivity with the encoded text and a title as
 * extras. The helpers are static and take a context, so they do not depend on this screen's state.
 */
package com.weldarel.examenescazador.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Dialogs.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class PrivacidadActivity extends BaseActivity {
    /**
     * Extra keys read back by PrivacidadFileActivity; both sides must use these same constants.
     */
    public static final String ENCODED_HTML = "ENCODEDHTML";
    public static final String TITLE = "TITLE";

    private static final String TAG = "PrivacidadActivity";
    private AppCompatImageView imgTerminosUso;
    private Button buttonTerminosUso;
    private AppCompatImageView imgPoliticaPrivacidad;
    private Button buttonPoliticaPrivacidad;
    private Button backBtn;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacidad);


        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();
        activity = this;

        imgTerminosUso = findViewById(R.id.img_terminos_uso);
        buttonTerminosUso = findViewById(R.id.buttonTerminosUso);
        imgPoliticaPrivacidad = findViewById(R.id.img_politica_privacidad);
        buttonPoliticaPrivacidad = findViewById(R.id.buttonPoliticaPrivacidad);

        // The acceptance icons are set once here, so they keep their state until the screen is
        // recreated.
        if(dataManager.getAcceptedLastTermsOfUse(this))
            imgTerminosUso.setImageResource(R.drawable.check_yes);
        else
            imgTerminosUso.setImageResource(R.drawable.check_no);

        if(dataManager.getAcceptedLastPrivacyPolicy(this))
            imgPoliticaPrivacidad.setImageResource(R.drawable.check_yes);
        else
            imgPoliticaPrivacidad.setImageResource(R.drawable.check_no);



        buttonTerminosUso.setOnClickListener(new CustomSafeClickListener(){

            @Override
            public void performClick(View v) {

                String fileName = "html/";

                // Only the language code "es" selects Spanish; any other language, for example
                // "fr" or "ca", gets the English file.
                boolean isSpanish = PrivacidadActivity.getCurrentLocale(PrivacidadActivity.this).getLanguage().equals("es");

                if(isSpanish){
                    fileName += "terminos_uso_es.html";
                }else{
                    fileName += "terminos_uso_en.html";
                }

                // The button's label string becomes the title of the document screen.
                getEncodedHtmlAndGoToWebView(
                                PrivacidadActivity.this,
                                PrivacidadActivity.this,
                                fileName,
                        getResources().getString(R.string.btn_terminos_uso)
                                );


            }
        });

        buttonPoliticaPrivacidad.setOnClickListener(new CustomSafeClickListener(){

            @Override
            public void performClick(View v) {

                String fileName = "html/";

                boolean isSpanish = PrivacidadActivity.getCurrentLocale(PrivacidadActivity.this).getLanguage().equals("es");

                if(isSpanish){
                    fileName += "politica_privacidad_es.html";
                }else{
                    fileName += "politica_privacidad_en.html";
                }

                getEncodedHtmlAndGoToWebView(
                        PrivacidadActivity.this,
                                PrivacidadActivity.this,
                                fileName,
                        getResources().getString(R.string.btn_politica_privacidad)
                                );
            }
        });

        //Botones navegacion

        backBtn = findViewById(R.id.back_btn);



        backBtn.setOnClickListener(new CustomSafeClickListener(){
            @Override
            public void performClick(View v) {
                // The back button behaves like the system back key.
                onBackPressed();
            }
        });


    }


    /**
     * The activity is only used to check isFinishing before dismissing the dialog; the context is
     * used for loading, reading and starting the next screen. The asset is read synchronously on
     * the calling thread.
     */
    public static void getEncodedHtmlAndGoToWebView(AppCompatActivity activity, Context context, String path, String title){

        Dialog dialog = CustomProgressDialog.show(context,"", context.getString(R.string.dialog_cargando_general), true);
        dialog.show();

        String strHtml = getStringEncodedFromAssetsFile(context, path);
        if(strHtml != null){
            // NO_PADDING drops trailing '=' characters: 4 bytes give 6 characters instead of 8.
            // Since NO_WRAP is not set, the encoder still breaks the output into lines.
            String encodedHtml = Base64.encodeToString(strHtml.getBytes(), Base64.NO_PADDING);

            Intent intent = new Intent(context, PrivacidadFileActivity.class);
            intent.putExtra(ENCODED_HTML, encodedHtml);
            intent.putExtra(TITLE, title);

            // If a PrivacidadFileActivity already exists in the task, it is brought to the front
            // instead of a new one being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            context.startActivity(intent);

            // Dismissing is skipped when the activity is finishing, so the dialog is not dismissed
            // against a window that is going away.
            if (dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
            }

        }else{
            // When the asset could not be read, nothing opens; only the progress dialog is
            // removed.
            if (dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns the file's text or null on IOException. Each line ends with a line break, so words
     * at line ends stay apart.
     */
    public static String getStringEncodedFromAssetsFile(Context context, String path){
        String result = null;

        try {
            // AssetManager.open throws IOException when the path does not exist, which lands in
            // the catch below.
            InputStream is = context.getAssets().open(path);

            if(is != null){
                StringBuilder text = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line).append('\n');
                }

                is.close();

                result = text.toString();
            }
        } catch (IOException e) {
            // The failure is logged and reported to Crashlytics, and the caller receives null.
            Log.e(TAG, "Error en getStringEncodedFromFile abriendo " + path, e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return result;
    }

    public static Locale getCurrentLocale(Context context){
        Configuration config = context.getResources().getConfiguration();

        // The first entry of the configuration's locale list is the user's top preferred language;
        // getLocales needs API 24 or later.
        return config.getLocales().get(0);
    }
}
