/*
 * After a 1500 ms delay, encrypts all shared preferences and the databases, records that the
 * process finished, then restarts SplashActivity. The static restartSplashFor runs reloadSplash on
 * the given instance, which finishes this screen and launches the splash with a reload extra and
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.weldarel.examenescazador.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.weldarel.examenescazador.Cipher.CipherSharedPreferencesUtil;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DBHelpers.DbManager;
import com.weldarel.examenescazador.R;

public class EncryptActivity extends BaseActivity {
    private static final long TIEMPO_CARGA_ENCRYPT_PAGE = 1500;
    private static final String TAG = "EncryptActivity";

    private void reloadSplash(){
        // Finishing first removes this screen; CLEAR_TOP also closes activities above an existing
        // SplashActivity.
        finish();
        Intent myIntent = new Intent(activity, SplashActivity.class);
        myIntent.putExtra("reloadSplashActivity", true);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(myIntent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_encrypt);

        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();
        activity = this;

        // The Handler uses the looper of the thread running onCreate, so the encryption runs there
        // once the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Encriptamos cada una de las sharedPreferences
                CipherSharedPreferencesUtil.Companion.encryptAllSharedPreferences(activity,getApplicationContext());

                //Encriptamos las bases de datos
                DbManager.encryptDatabases(activity);

                //Marcamos el proceso de encriptación como terminado
                controller.getDataManager().setEncryptedDbSharedPreferencesProcessFinished(activity,true);

                //Lanzamos SplashActivity para que vuelva a cargarse
                restartSplashFor(EncryptActivity.this);

            }
        },TIEMPO_CARGA_ENCRYPT_PAGE);

    }


    //Permite acceder fácilmente desde otras clases
    public static void restartSplashFor(EncryptActivity activity){
        activity.reloadSplash();
    }

}
