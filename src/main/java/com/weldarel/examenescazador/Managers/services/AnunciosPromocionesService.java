/*
 * Started service that refreshes promotional ads at most once every 12 hours and tells in-app
 * listeners when it is done. onStartCommand posts work to a background HandlerThread. That work
 * wires in the Controlador and its API and data managers, then compares now with the last sync
 * time stored by DataManager. When enough time has passed and the app is online, it asks the
 * Controlador for the ads and fetches a banner image for each ad that has one; otherwise it
 * finishes at once. Every path ends in stopServiceAndBroadcast, which records the sync time on
 * success, sends a local broadcast with the result and stops the service.
 */
package com.weldarel.examenescazador.Managers.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.APIManager;
import com.weldarel.examenescazador.Managers.Callbacks.AnunciosCallback;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;
import com.weldarel.examenescazador.UI.Utils.AnuncioUtil;

import java.util.Date;
import java.util.List;

public class AnunciosPromocionesService extends Service {
    private final String TAG = AnunciosPromocionesService.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy. Because it is public and static, other code can
     * read it to see whether an instance is alive.
     */
    public static boolean RUNNING = false;

    /**
     * These are static, so their values carry over between service instances. Only onErrorStop
     * sets SUCCESS back to false.
     */
    private static boolean FINISHED = false;
    private static boolean SUCCESS = false;

    private HandlerThread handlerThread;
    private Handler serviceHandler;
    private Looper serviceLooper;

    private Context context;

    private Controlador controlador;
    private APIManager apiManager;
    private DataManager dataManager;

    private final int NUMERO_MAXIMO_REINTENTOS = 2;

    public AnunciosPromocionesService() {
    }

    /**
     * API errors are recorded in Crashlytics and end the service with false. A null or empty ad
     * list still counts as success.
     */
    private void getAnuncios(Context context) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        controlador.getAnuncios(context, new AnunciosCallback() {
            @Override
            public void onError(Exception t) {
                crashlytics.recordException(t);

                triggerErrorStop(AnunciosPromocionesService.this);
            }

            @Override
            public void onAnunciosRecibidos(List<AnuncioJSON> anuncios) {
                if (anuncios != null) {
                    if (!anuncios.isEmpty()) {
                        for (AnuncioJSON anuncio : anuncios) {
                            if (anuncio.getBannerURL() != null) {
                                // Image fetching is delegated to AnuncioUtil and happens only for
                                // ads that have a banner URL.
                                AnuncioUtil.getImageAnuncio(context, getControlador(AnunciosPromocionesService.this), anuncio);
                            }
                        }
                    }
                }

                // SUCCESS is set before isSuccess is read, so this broadcast always carries true.
                setFinished();
                setSuccess();
                stopServiceAndBroadcastOf(AnunciosPromocionesService.this, isSuccess());
            }
        });
    }

    /**
     * Used both for API errors and for offline mode. The sync time is not updated here, so the
     * next start tries again.
     */
    private void onErrorStop() {
        FINISHED = true;
        SUCCESS = false;

        stopServiceAndBroadcast(SUCCESS);
    }

    private void startGetAnuncios(Context context) {
        // In offline mode no request is made and the service stops, reporting failure.
        if (!controlador.isModoOffline()) {
            getAnuncios(context);
        } else {
            onErrorStop();
        }
    }

    /**
     * Only a true result stores the current time as the last sync, and that value gates the
     * 12-hour check in onStartCommand. LocalBroadcastManager delivers the intent only to receivers
     * inside this app that are registered for this action.
     */
    private void stopServiceAndBroadcast(boolean success) {
        if (success) {
            controlador.getDataManager().setLastSyncAnuncios(context, new Date());
        }

        //Broadcast
        Intent intentBroadcast = new Intent("ANUNCIOS_PROMOCIONES_SERVICE_FINISHED");
        intentBroadcast.putExtra("ANUNCIOS_PROMOCIONES_SERVICE_SUCCESS", success);

        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intentBroadcast);

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        RUNNING = true;

        // A dedicated background-priority thread with its own Looper keeps the work off the main
        // thread. Posted tasks run one at a time, in order.
        handlerThread = new HandlerThread("AnunciosPromocionesService", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        serviceLooper = handlerThread.getLooper();
        serviceHandler = new Handler(serviceLooper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The service's background thread ends with it.
        serviceLooper.quitSafely();
        RUNNING = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The dependencies are assigned inside the posted task, so they exist only once it runs,
        // and every start command reassigns them.
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                AnunciosPromocionesService service = AnunciosPromocionesService.this;

                setContext(service, service.getApplicationContext());
                setControlador(service, Controlador.getInstance());
                setApiManager(service, getControlador(service).getApiManager());
                setDataManager(service, getControlador(service).getDataManager());

                long lastSyncAnuncios = getDataManager(service).getLastSyncAnuncios(getContext(service));

                // Example: a last sync 10 hours ago gives 36000000 ms, below 43200000, so no
                // request is made. A sync 13 hours ago gives 46800000 ms, so the ads are fetched.
                Date now = new Date();

                // Sync at most every 12 hours
                if ((now.getTime() - lastSyncAnuncios) >= 43200000L) {
                    startGetAnunciosOnService(service, getContext(service));
                } else {
                    // Inside the window the service still reports success. Because success is
                    // true, the stored sync time also moves forward to now.
                    if (RUNNING) {
                        stopServiceAndBroadcastOf(service, true);
                    }
                }
            }
        });

        // With START_NOT_STICKY, the system does not recreate the service if the process is
        // killed.
        return START_NOT_STICKY;
    }

    /**
     * Static accessors let the anonymous Runnable and callback reach the instance fields through
     * an explicit service reference.
     */
    public static Context getContext(AnunciosPromocionesService service) {
        return service.context;
    }

    public static void setContext(AnunciosPromocionesService service, Context context) {
        service.context = context;
    }

    public static Controlador getControlador(AnunciosPromocionesService service) {
        return service.controlador;
    }

    public static void setControlador(AnunciosPromocionesService service, Controlador controlador) {
        service.controlador = controlador;
    }

    public static void setApiManager(AnunciosPromocionesService service, APIManager apiManager) {
        service.apiManager = apiManager;
    }

    public static DataManager getDataManager(AnunciosPromocionesService service) {
        return service.dataManager;
    }

    public static void setDataManager(AnunciosPromocionesService service, DataManager dataManager) {
        service.dataManager = dataManager;
    }

    public static void startGetAnunciosOnService(AnunciosPromocionesService service, Context context) {
        service.startGetAnuncios(context);
    }

    public static void stopServiceAndBroadcastOf(AnunciosPromocionesService service, boolean success) {
        service.stopServiceAndBroadcast(success);
    }

    /**
     * setFinished and setSuccess change the static flags that every instance shares.
     */
    public static void setFinished() {
        FINISHED = true;
    }

    public static boolean isSuccess() {
        return SUCCESS;
    }

    public static void setSuccess() {
        SUCCESS = true;
    }

    public static void triggerErrorStop(AnunciosPromocionesService service) {
        service.onErrorStop();
    }
}
