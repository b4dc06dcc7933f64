/*
 * Base for payment screens that checks Google Play services when created. On success it constructs
 * a GooglePayUtil; otherwise it shows an error toast followed by the Play services error dialog
 * for the returned status.
 */
package com.weldarel.examenescazador.UI;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.util.GooglePayUtil;
import com.weldarel.examenescazador.Managers.util.Toasty;
import com.weldarel.examenescazador.R;

public class PayActivity extends BaseActivity{

    private static final String TAG = "PayActivity";

    //Google Pay
    public GoogleApiAvailability googleApiAvailability;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();
        activity = this;

        //GooglePay
        googleApiAvailability = GoogleApiAvailability.getInstance();

        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);

        if (status == ConnectionResult.SUCCESS) {

            // Then carry on with the Pay with Google part.
            new GooglePayUtil(this);

        } else {

            // Show the user an error dialog.
            Toasty.error(this,R.string.contribuir_compras_not_enabled, Toast.LENGTH_LONG).show();
            // Request code 1 is given to the dialog for any resolution it starts.
            googleApiAvailability.getErrorDialog(this, status, 1).show();

        }
    }
}
