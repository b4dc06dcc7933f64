package com.weldarel.examenescazador.Managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.weldarel.examenescazador.Managers.Callbacks.AnunciosCallback;
import com.weldarel.examenescazador.Managers.Callbacks.ContribucionJSONCallback;
import com.weldarel.examenescazador.Managers.Callbacks.RespuestaGenericaCallback;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;
import com.weldarel.examenescazador.Managers.JSONModels.ContribucionJSON;
import com.weldarel.examenescazador.Managers.JSONModels.responses.ContribucionResponse;
import com.weldarel.examenescazador.Managers.Modelo.MensajeGenericoRespuesta;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

/**
 * Calls to the app's backend, over HTTPS only.
 *
 * The base address is the Java system property "examenescazador.backend" (default
 * "https://localhost:8443"), read once when this class loads. Endpoints, all under the base:
 * <ul>
 * <li>GET  /ping : 200 while the server is up (no body is read).</li>
 * <li>POST /anuncios : body {"email": String, "anuncios": [AnuncioJSON]} with the stored ads whose
 * seen or click counts are not 0; answer [AnuncioJSON], the ads to show.</li>
 * <li>POST /contribucion/buscar : body {"email": String}; answer MensajeGenericoRespuesta
 * {"status": int, "mensaje": String}, status 0 when the user has contributed.</li>
 * <li>POST /contribucion/pagar : body {"email": String, "contribucion": ContribucionJSON}; answer
 * ContribucionResponse {"status": long, "contribucion": ContribucionJSON}, status 0 when paid.</li>
 * <li>GET  /images/ads + bannerURL : the banner image bytes (DownloadImageMobileWorker).</li>
 * <li>GET  /rtdb/&lt;path&gt;.json : the Realtime Database data at that path
 * (com.google.firebase.database stand-in).</li>
 * </ul>
 * Dates travel as yyyy-MM-dd'T'HH:mm:ss.SSSXXX; ISO 8601 dates without milliseconds are read too.
 * The requests run on a background thread; every callback arrives once, on the main thread.
 */
public class APIManager {

    private static final String TAG = "APIManager";

    private static final String BACKEND_PROPERTY = "examenescazador.backend";
    private static final String BACKEND_DEFAULT = "https://localhost:8443";

    private static final String BASE_URL = quitarBarraFinal(System.getProperty(BACKEND_PROPERTY, BACKEND_DEFAULT));

    private static final String PING = "/ping";
    private static final String ANUNCIOS = "/anuncios";
    private static final String CONTRIBUCION_BUSCAR = "/contribucion/buscar";
    private static final String CONTRIBUCION_PAGAR = "/contribucion/pagar";
    private static final String IMAGENES_ANUNCIOS = "/images/ads";

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * Read by Kotlin as APIManager.pingEndpoint; same value as getPingEndpoint().
     */
    public static final String pingEndpoint = BASE_URL + PING;

    private static final Gson JSON_SHARED_PREFERENCES = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    private static final Gson JSON_RESPONSE = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    private final Handler mainHandler;

    public APIManager() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    private static String quitarBarraFinal(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getPingEndpoint() {
        return pingEndpoint;
    }

    /**
     * Base path of the banner images; the ad's bannerURL is appended to it as it is.
     */
    public static String getImagenesAnunciosEndpoint() {
        return BASE_URL + IMAGENES_ANUNCIOS;
    }

    /**
     * Gson used to store objects as JSON in the SharedPreferences.
     */
    public static Gson getJSONSharedPreferences() {
        return JSON_SHARED_PREFERENCES;
    }

    /**
     * Gson used to read the server's answers.
     */
    public static Gson getJSONResponse() {
        return JSON_RESPONSE;
    }

    /**
     * Sends the counts of anunciosSend and receives the list of ads.
     */
    public void getAnuncios(Context context, String email, ArrayList<AnuncioJSON> anunciosSend, AnunciosCallback anunciosCallback) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.add("anuncios", JSON_RESPONSE.toJsonTree(anunciosSend == null ? new ArrayList<AnuncioJSON>() : anunciosSend));

        ejecutar(new Runnable() {
            @Override
            public void run() {
                try {
                    String respuesta = post(BASE_URL + ANUNCIOS, body);
                    Type listType = new TypeToken<List<AnuncioJSON>>() {}.getType();
                    List<AnuncioJSON> anuncios = JSON_RESPONSE.fromJson(respuesta, listType);
                    if (anuncios == null) {
                        throw new IOException("Respuesta vacía de " + ANUNCIOS);
                    }
                    enHiloPrincipal(new Runnable() {
                        @Override
                        public void run() {
                            anunciosCallback.onAnunciosRecibidos(anuncios);
                        }
                    });
                } catch (Exception exception) {
                    Log.d(TAG, "getAnuncios: " + exception);
                    enHiloPrincipal(new Runnable() {
                        @Override
                        public void run() {
                            anunciosCallback.onError(exception);
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks whether the user of email has contributed (status 0) or not (any other status).
     */
    public void buscarContribucion(Context context, String email, RespuestaGenericaCallback respuestaGenericaCallback) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);

        ejecutar(new Runnable() {
            @Override
            public void run() {
                try {
                    String respuesta = post(BASE_URL + CONTRIBUCION_BUSCAR, body);
                    MensajeGenericoRespuesta mensaje = JSON_RESPONSE.fromJson(respuesta, MensajeGenericoRespuesta.class);
                    if (mensaje == null) {
                        throw new IOException("Respuesta vacía de " + CONTRIBUCION_BUSCAR);
                    }
                    enHiloPrincipal(new Runnable() {
                        @Override
                        public void run() {
                            respuestaGenericaCallback.onRespuesta(mensaje);
                        }
                    });
                } catch (Exception exception) {
                    Log.d(TAG, "buscarContribucion: " + exception);
                    enHiloPrincipal(new Runnable() {
                        @Override
                        public void run() {
                            respuestaGenericaCallback.onError(exception);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the payment of a contribution; status 0 in the answer means paid.
     */
    public void pagarContribucion(Context context, String email, ContribucionJSON contribucionJSON, ContribucionJSONCallback contribucionJSONCallback) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.add("contribucion", JSON_RESPONSE.toJsonTree(contribucionJSON));

        ejecutar(new Runnable() {
            @Override
            public void run() {
                try {
                    String respuesta = post(BASE_URL + CONTRIBUCION_PAGAR, body);
                    ContribucionResponse contribucionResponse = JSON_RESPONSE.fromJson(respuesta, ContribucionResponse.class);
                    if (contribucionResponse == null) {
                        throw new IOException("Respuesta vacía de " + CONTRIBUCION_PAGAR);
                    }
                    enHiloPrincipal(new Runnable() {
                        @Override
                        public void run() {
                            contribucionJSONCallback.onContribucionResponse(contribucionResponse);
                        }
                    });
                } catch (Exception exception) {
                    Log.d(TAG, "pagarContribucion: " + exception);
                    enHiloPrincipal(new Runnable() {
                        @Override
                        public void run() {
                            contribucionJSONCallback.onError(exception);
                        }
                    });
                }
            }
        });
    }

    private void ejecutar(Runnable runnable) {
        // One thread per call; shutdown lets the task run and the thread end with it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnable);
        executor.shutdown();
    }

    private void enHiloPrincipal(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * POSTs body as JSON and returns the answer's text. Any status other than 200 is an IOException.
     */
    private static String post(String endpoint, JsonObject body) throws IOException {
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(endpoint);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");

            byte[] bytes = JSON_RESPONSE.toJson(body).getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream outputStream = conn.getOutputStream()) {
                outputStream.write(bytes);
            }

            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode + " en " + endpoint);
            }
            try (InputStream inputStream = conn.getInputStream()) {
                return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
