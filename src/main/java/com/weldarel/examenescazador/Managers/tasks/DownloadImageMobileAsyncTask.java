/*
 * Downloads one image in the background and returns its bytes as a Base64 string. The single
 * argument is appended to the backend image base path, the HTTPS connection is instrumented for
 * Firebase Performance, and the whole body is read into memory. A null argument or any exception
 * yields null, and failures are sent to Crashlytics. onPostExecute is empty, so this class
 * delivers nothing on the main thread.
 */
package com.weldarel.examenescazador.Managers.tasks;

import android.os.AsyncTask;
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.weldarel.examenescazador.Managers.Modelo.CustomExamenesCazadorException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

/**
 * An {@link AsyncTask} being used to asynchronously download an ad image and return it Base64-encoded
 */
public class DownloadImageMobileAsyncTask extends AsyncTask<String, Void, Object> {
  /**
   * getPath() returns neither: the image path comes from the backend setting (APIManager).
   */
  private static final String PATH_DEV = "http://192.168.1.241:8080/example-private-theme/images/ads";
  private static final String PATH_PRO = "https://app.example/example-private-theme/images/ads";

  private static String getPath() {
    // Base path of the banner images on the backend named by the examenescazador.backend setting.
    return com.weldarel.examenescazador.Managers.APIManager.getImagenesAnunciosEndpoint();
  }

  private final String TAG = DownloadImageMobileAsyncTask.class.getSimpleName();

  @Override
  public final Object doInBackground(String... params) {
    Object response = null;
    // Only the first argument is read, and it is read outside the try, so at least one argument
    // must be passed.
    if (params[0] != null) {
      HttpsURLConnection urlConnection = null;
      // The cast below needs an https base path; any other scheme throws ClassCastException, which
      // the generic catch records before null is returned.
      try {
        // Create URL
        URL url = new URL(getPath() + params[0]);

        // Create connection
        urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        if (urlConnection != null) {
          // Only the connect phase is limited, to 10 seconds; no read timeout is set.
          urlConnection.setConnectTimeout(10000);

          urlConnection.connect();

          // For an HTTP error status this call throws, so the catch records it and null is
          // returned.
          InputStream inputStream = urlConnection.getInputStream();
          if (inputStream != null) {
            final byte[] bytesArray = IOUtils.toByteArray(inputStream);
            // Base64.DEFAULT inserts line breaks into the encoded text.
            response = Base64.encodeToString(bytesArray, Base64.DEFAULT);

            inputStream.close();
          }
        }
      } catch(IOException e) {
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // A fixed-message exception is recorded instead of e, so the original stack trace is not
        // sent.
        crashlytics.recordException(new CustomExamenesCazadorException("IOException while downloading image mobile"));
      } catch(Exception e) {
        // Record any other Exception
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.recordException(new CustomExamenesCazadorException("Exception downloading image mobile"));
      } finally {
        if (urlConnection != null)
          urlConnection.disconnect();
      }
    }

    return response;
  }

  @Override
  public final void onPostExecute(Object result) {

  }
}
