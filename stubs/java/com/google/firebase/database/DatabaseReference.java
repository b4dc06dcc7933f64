// Stand-in for the Firebase Realtime Database client (not served here): DatabaseReference.
// A single-value read fetches GET <backend>/rtdb/<path>.json from the backend stand-in over HTTPS on a
// background thread and calls the listener once, on the main thread, as Firebase does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each single-value read starts its own daemon thread, which turns the whole JSON reply into a
 * DataSnapshot and posts onDataChange, or onCancelled on any exception (a non-200 status
 * included), to the main looper.
 */
public class DatabaseReference {

    private final String baseUrl;
    private final String path;

    DatabaseReference(String baseUrl, String path) {
        this.baseUrl = baseUrl;
        this.path = path;
    }

    /**
     * Unlike Firebase, which throws DatabaseException for keys containing '.', '#', '$', '[' or
     * ']', this stub only trims spaces and slashes and lets any key through.
     */
    static String normalizar(String path) {
        String p = path == null ? "" : path.trim();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final DataSnapshot snapshot = new DataSnapshot(path, leer());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(snapshot);
                        }
                    });
                } catch (final Exception exception) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelled(new DatabaseError(exception.toString(), exception));
                        }
                    });
                }
            }
        }, "FirebaseDatabase-" + path);
        thread.setDaemon(true);
        thread.start();
    }

    private JsonElement leer() throws IOException {
        URL url = new URL(baseUrl + "/" + path + ".json");
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Accept", "application/json");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " en " + url);
            }
            try (InputStream inputStream = conn.getInputStream()) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, n);
                }
                return JsonParser.parseString(new String(outputStream.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            conn.disconnect();
        }
    }
}
