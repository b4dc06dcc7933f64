/*
 * Downloads the banner image of one anuncio in a WorkManager job and stores it Base64-encoded as a
 * FileMobile row. getOneTimeWorkRequest serializes the AnuncioJSON into the request's input data.
 * doWork deserializes it and calls getBytesImage synchronously on the worker thread. It then
 * enters a once-per-second polling loop on completed. finishWorkerOnSuccess and onErrorStop set
 * the shared flags that doWork reads to return success, retry or failure.
 */
package com.weldarel.examenescazador.Managers.workers;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.APIManager;
import com.weldarel.examenescazador.Managers.DBHelpers.FileMobileDbHelper;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;
import com.weldarel.examenescazador.Managers.Modelo.FileMobile;
import com.weldarel.examenescazador.UI.Utils.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

public class DownloadImageMobileWorker extends Worker {

    private static final String TAG = "DownloadImageMobileWorker";
    private static final String ANUNCIO_JSON = "ANUNCIO_JSON";
    private static final String PATH_PRO = "https://company.example/company-private-theme/images/ads";
    private static final String PATH_DEV = "http://192.168.1.241:8080/company-private-theme/images/ads";
    public static final String PROGRESS = "PROGRESS";

    /**
     * With a one-second sleep per pass, 60000 passes bound the wait at about 60000 seconds,
     * roughly 16.7 hours, before the run ends with a retry.
     */
    private final int NUMERO_MAXIMO_LOOPS = 60000;
    private final int NUMERO_MAXIMO_REINTENTOS = 2;
    private final long TIEMPO_ESPERA_ENTRE_PETICIONES = 500;
    private final long TIEMPO_ESPERA_ENTRE_PETICIONES_AFTER_ERROR = 3000;

    private Controlador controlador;
    private APIManager apiManager;
    private Context context;
    private AppCompatActivity activity;
    private DataManager dataManager;
    private AtomicInteger numberOfLoops;
    private AtomicBoolean completed;
    private AtomicBoolean retryRequired;
    private AtomicBoolean running;
    private AtomicBoolean success;

    public DownloadImageMobileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        running = new AtomicBoolean(false);
        completed = new AtomicBoolean(false);
        retryRequired = new AtomicBoolean(false);
        success = new AtomicBoolean(false);
        numberOfLoops = new AtomicInteger(0);
    }

    /**
     * The flags are set before the row is built, so the run counts as success even when nothing is
     * saved: an id of 0, null bytes, no banner URL or no db helper.
     */
    private void finishWorkerOnSuccess(AnuncioJSON anuncio, byte[] bytes, String encoded) {
        String extension;
        long tamano;
        FileMobile fileMobile;

        success.set(true);
        retryRequired.set(false);
        completed.set(true);

        if (anuncio.getAnuncioId() != 0 && bytes != null && anuncio.getBannerURL() != null) {
            extension = FileUtil.getExtension(anuncio.getBannerURL());
            tamano = FileUtil.calculateSizeInBytes(bytes);
            fileMobile = new FileMobile(
                    anuncio.getAnuncioId(),
                    extension,
                    tamano,
                    encoded,
                    anuncio.getBannerURL()
            );

            FileMobileDbHelper dbHelper = FileMobileDbHelper.getInstance(context);
            if (dbHelper != null) {
                // Eliminamos el fileMobile del anuncio si existe
                dbHelper.removeFileMobileByAnuncioId(context, anuncio.getAnuncioId());
                // Guardamos la nueva imagen
                dbHelper.saveFileMobile(context, fileMobile);
            }
        }
    }

    /**
     * The banner URL is appended as is to the endpoint path with no separator added, so any slash
     * must come from one of the two parts.
     */
    private void getBytesImage(AnuncioJSON anuncio) {
        if (anuncio.getBannerURL() != null) {
            HttpURLConnection urlConnection = null;
            byte[] bytes = null;
            String encoded = null;

            try {
                URL url = new URL(
                        getPath()
                                + anuncio.getBannerURL()
                );

                // The connection is cast to HttpsURLConnection; for an http URL the cast throws
                // ClassCastException, which the second catch turns into a retry.
                urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                if (urlConnection != null) {
                    // The 10000 ms connect timeout has to be set before connect() to take effect.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.connect();
                    InputStream inputStream = urlConnection.getInputStream();

                    if (inputStream != null) {
                        // The whole body is read into memory before encoding; Base64.DEFAULT
                        // inserts a line break every 76 output characters, and the stored string
                        // keeps them.
                        bytes = IOUtils.toByteArray(inputStream);
                        encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                        inputStream.close();
                    }

                    urlConnection.disconnect();

                    finishWorkerOnSuccess(anuncio, bytes, encoded);
                }
            } catch (IOException exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                // Network and other failures both record the exception, release the connection and
                // request a retry.
                onErrorStop(true);
            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                if(urlConnection != null) {
                    urlConnection.disconnect();
                }
                onErrorStop(true);
            }
        } else {
            // A missing banner URL ends the run as a failure without retry, since the same input
            // data would fail again.
            onErrorStop(false);
        }
    }

    /**
     * The anuncio travels as JSON in the input Data, which WorkManager limits to 10240 bytes, so a
     * larger serialized anuncio makes the request fail to build. Linear backoff from 30000 ms
     * makes retries wait about 30 s, 60 s, 90 s and so on.
     */
    public static OneTimeWorkRequest getOneTimeWorkRequest(Context context, AnuncioJSON anuncio){
        Constraints.Builder constraintBuilder = new Constraints.Builder();
        constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);

        Data.Builder inputDataBuilder = new Data.Builder();
        inputDataBuilder.putString(ANUNCIO_JSON, AnuncioJSON.serializeToJson(anuncio));

        return new OneTimeWorkRequest.Builder(DownloadImageMobileWorker.class)
                .addTag("DOWNLOAD_IMAGE_MOBILE")
                .setBackoffCriteria(
                        BackoffPolicy.LINEAR,
                        30000L,
                        TimeUnit.MILLISECONDS
                )
                .setInputData(inputDataBuilder.build())
                .setConstraints(constraintBuilder.build())
                .build();
    }

    /**
     * Base path of the banner images on the backend named by the examenescazador.backend setting.
     */
    private static String getPath() {
        return APIManager.getImagenesAnunciosEndpoint();
    }

    private void onErrorStop(boolean retry) {
        success.set(false);
        retryRequired.set(retry);
        completed.set(true);
    }

    /**
     * Progress is always published as 100, whatever the download state.
     */
    private void updateProgress() {
        int progress = 100;

        setProgressAsync(new Data.Builder().putInt(PROGRESS, progress).build());
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork");

        if (running.get())
            return Result.failure();

        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        } else {
            activity = null;
        }

        AnuncioJSON anuncio = null;

        controlador = Controlador.getInstance();
        apiManager = controlador.getApiManager();
        dataManager = controlador.getDataManager();

        Data data = getInputData();

        // A missing ANUNCIO_JSON key leaves anuncio null, so no download is attempted.
        if (data != null) {
            String anuncioJSON = data.getString(ANUNCIO_JSON);
            if (anuncioJSON != null) {
                anuncio = AnuncioJSON.deserializeFromJson(anuncioJSON);
            }
        }

        completed.set(false);
        running.set(true);

        if (anuncio != null) {
            if (!controlador.isModoOffline()) {
                updateProgress();
                // getBytesImage returns only after the download ends, so the flags are normally
                // already set when the loop starts.
                getBytesImage(anuncio);

                try {
                    while (!completed.get() && !isStopped()) {
                        // The loop only makes passes when getBytesImage returned without setting
                        // completed, as when the instrumented connection came back null; the run
                        // then waits for this limit and ends with a retry.
                        if (numberOfLoops.get() >= NUMERO_MAXIMO_LOOPS) {
                            onErrorStop(true);
                        }

                        numberOfLoops.set(numberOfLoops.get() + 1);

                        updateProgress();

                        Thread.sleep(1000L);
                    }
                } catch (InterruptedException e) {
                    // After an interrupt completed is cleared, so the final fall-through reports
                    // retry.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    success.set(false);
                    retryRequired.set(true);
                    completed.set(false);
                }
            } else {
                success.set(false);
                retryRequired.set(true);
                completed.set(false);
            }
        } else {
            success.set(false);
            retryRequired.set(false);
            completed.set(false);
        }

        // Unlike the promociones worker, the success path sends no broadcast and touches no
        // controller flags; it only publishes progress and clears running.
        if (completed.get() && success.get()) {
            updateProgress();

            running.set(false);

            return Result.success();
        }

        running.set(false);

        if (completed.get()) {
            if (retryRequired.get()) {
                return Result.retry();
            } else {
                return Result.failure();
            }
        }

        // Runs with no anuncio, offline runs and interrupted runs reach here with completed false.
        // Offline and interrupted runs ask for a retry; runs with no anuncio report success.
        if (retryRequired.get()) {
            return Result.retry();
        }
        return Result.success();
    }
}
