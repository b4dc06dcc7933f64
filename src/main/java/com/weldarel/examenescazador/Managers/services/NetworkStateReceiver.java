/*
 * Broadcast receiver that passes connectivity changes on to NetworkUtility. A connected
 * NetworkInfo extra switches the app online and tries the server, while any other state or the
 * no-connectivity flag switches it offline.
 */
package com.weldarel.examenescazador.Managers.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weldarel.examenescazador.UI.Utils.NetworkUtility;

public class NetworkStateReceiver extends BroadcastReceiver {

    private final String TAG = NetworkStateReceiver.class.getSimpleName();

    public NetworkStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkUtility networkUtility = NetworkUtility.getInstance();

        // Intents without extras are ignored.
        if(intent.getExtras()!=null) {
            NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
            if(ni != null) {
                if(ni.getState()==NetworkInfo.State.CONNECTED) {
                    networkUtility.setOnlineAndTryOnServer(context);
                } else {
                    networkUtility.setOffline(context, false);
                }
            }

            // This check runs after the NetworkInfo branch, so when both apply, setOffline runs
            // last and wins.
            if(intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY,Boolean.FALSE)) {
                networkUtility.setOffline(context, false);
            }
        }
    }
}
