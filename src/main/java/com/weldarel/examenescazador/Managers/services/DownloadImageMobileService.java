/*
 * Started service that downloads one ad's banner image over HTTPS and stores it, Base64-encoded,
 * through DataManager. Callers pass the ad as a Serializable extra under ANUNCIO. onStartCommand
 * posts work to a background HandlerThread, which sets up the Controlador and its managers and
 * then calls getBytesImage. That method builds the URL from the API's ad-image endpoint plus the
 * banner path and reads the whole response into memory. It then calls stopServiceAndBroadcast,
 * which saves an ImageMobile when the id, data and path are all present and then stops the
 * service. Failures are recorded in Crashlytics and stop the service without saving, and no
 * broadcast is sent.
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
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.APIManager;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;
import com.weldarel.examenescazador.Managers.Modelo.ImageMobile;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

public class DownloadImageMobileService extends Service {

    private final String TAG = DownloadImageMobileService.class.getSimpleName();

    public static boolean RUNNING = false;

    private static final String PATH_DEV = "http://192.168.1.241:8080/app-private-theme/images/ads";
    private static final String PATH_PRO = "https://ads.example/app-private-theme/images/ads";

    private static boolean FINISHED = false;
    private static boolean SUCCESS = false;

    /**
     * Intent extra key under which callers put the AnuncioJSON to download.
     */
    public static final String ANUNCIO = "anuncio";

    private HandlerThread handlerThread;
    private Handler serviceHandler;
    private Looper serviceLooper;

    private Context context;

    private Controlador controlador;
    private APIManager apiManager;
    private DataManager dataManager;

    private AnuncioJSON anuncio;

    private final int NUMERO_MAXIMO_REINTENTOS = 2;

    public DownloadImageMobileService() {
    }

    /**
     * The banner path is appended to getPath() with no separator added, so the two strings must
     * join as they are.
     */
    private void getBytesImage(AnuncioJSON anuncio) {
        String imageLoadedInBase64 = null;

        if (anuncio.getBannerURL() != null) {
            HttpsURLConnection urlConnection = null;
            InputStream urlInputStream;
            try {
                URL url = new URL(getPath() + anuncio.getBannerURL());

                urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                if (urlConnection != null) {
                    // Only the connect timeout is set here; no read timeout is set.
                    urlConnection.setConnectTimeout(10 * 1000); //timeout in 10 seconds
                    urlConnection.connect();

                    urlInputStream = urlConnection.getInputStream();
                    if (urlInputStream != null) {
                        // The whole body is read into a byte array before encoding. Base64.DEFAULT
                        // inserts line breaks into the encoded string.
                        byte[] bytes = IOUtils.toByteArray(urlInputStream);
                        imageLoadedInBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);

                        urlInputStream.close();
                    }

                    urlConnection.disconnect();

                    // This reports success even when the input stream was null. The image string
                    // is then null, so nothing is persisted.
                    stopServiceAndBroadcast(true, anuncio, imageLoadedInBase64);
                }
            } catch (IOException e) {
                // Both handlers record the exception, release the connection and stop without
                // saving anything.
                FirebaseCrashlytics.getInstance().recordException(e);

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                onErrorStop();
            }  catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                onErrorStop();
            }
        } else {
            onErrorStop();
        }
    }

    /**
     * Base path of the banner images on the backend named by the examenescazador.backend setting.
     */
    private static String getPath() {
        return APIManager.getImagenesAnunciosEndpoint();
    }

    /**
     * With success false, stopServiceAndBroadcast does not read anuncio and only stops the
     * service.
     */
    private void onErrorStop() {
        FINISHED = true;
        SUCCESS = false;

        stopServiceAndBroadcast(false, this.anuncio, null);
    }

    private void stopServiceAndBroadcast(boolean success, AnuncioJSON anuncio, String imagenBytesEnBase64) {
        if (success) {
            // An anuncioId of 0 counts as no id, so that ad's image is never stored. Example: id 7
            // with non-null data and URL stores ImageMobile(7, data, url) under id 7.
            if (anuncio.getAnuncioId() != 0 && imagenBytesEnBase64 != null && anuncio.getBannerURL() != null) {
                ImageMobile imageMobile = new ImageMobile(anuncio.getAnuncioId(), imagenBytesEnBase64, anuncio.getBannerURL());

                controlador.getDataManager().persistirImagenAnuncio(context, anuncio.getAnuncioId(), imageMobile);
            }
        }

        // stopSelf() with no start id stops the service even when several start commands were
        // delivered.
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

        handlerThread = new HandlerThread("DownloadImageMobileService", Process.THREAD_PRIORITY_BACKGROUND);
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
        serviceHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadImageMobileService service = DownloadImageMobileService.this;

                setContext(service, service.getApplicationContext());
                setControlador(service, Controlador.getInstance());
                setApiManager(service, getControlador(service).getApiManager());
                setDataManager(service, getControlador(service).getDataManager());

                // A missing extra leaves anuncio null. The task then ends without stopping the
                // service.
                setAnuncio(service, (AnuncioJSON) intent.getSerializableExtra(ANUNCIO));

                if (getAnuncio(service) != null) {
                    triggerGetBytesImage(service, getAnuncio(service));
                }
            }
        });

        // With START_REDELIVER_INTENT, if the process is killed before the service stops itself,
        // the system restarts it with the same intent and the download runs again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Static accessors used by the posted Runnable to set the instance fields.
     */
    public static void setDataManager(DownloadImageMobileService service, DataManager dataManager) {
        service.dataManager = dataManager;
    }

    public static void setContext(DownloadImageMobileService service, Context context) {
        service.context = context;
    }

    public static Controlador getControlador(DownloadImageMobileService service) {
        return service.controlador;
    }

    public static void setControlador(DownloadImageMobileService service, Controlador controlador) {
        service.controlador = controlador;
    }

    public static void setApiManager(DownloadImageMobileService service, APIManager apiManager) {
        service.apiManager = apiManager;
    }

    public static AnuncioJSON getAnuncio(DownloadImageMobileService service) {
        return service.anuncio;
    }

    public static void setAnuncio(DownloadImageMobileService service, AnuncioJSON anuncio) {
        service.anuncio = anuncio;
    }

    public static void triggerGetBytesImage(DownloadImageMobileService service, AnuncioJSON anuncio) {
        service.getBytesImage(anuncio);
    }
}
