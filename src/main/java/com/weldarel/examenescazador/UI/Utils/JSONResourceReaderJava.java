/*
 * Reads a raw resource as UTF-8 text and turns it into an object of the requested type, using the
 * JSON parser from APIManager.getJSONResponse().
 */
package com.weldarel.examenescazador.UI.Utils;

import android.content.res.Resources;
import android.util.Log;

import com.weldarel.examenescazador.Managers.APIManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;

public class JSONResourceReaderJava {
    private static final String TAG = "JSONResourceReaderJava";

    /**
     * Concatenates the lines and drops their line breaks. A read error is logged, and parsing
     * still runs on whatever text was gathered, possibly none. The caller casts the returned
     * Object to the type given in typeClass.
     */
    public static Object getResource(Resources res, int resID, Type typeClass) {
        InputStream localInputStream = res.openRawResource(resID);
        Writer writer = new StringWriter();

        try {
            BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(
                    localInputStream, "UTF-8"));
            String line = localBufferedReader.readLine();

            while (line != null) {
                writer.write(line);
                line = localBufferedReader.readLine();
            }
        } catch (Exception e) {
            Log.e(TAG, "Unhandled exception while using JSONResourceReaderJava", e);
        } finally {
            try {
                localInputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "Unhandled exception while using JSONResourceReaderJava", e);
            }
        }

        String output = writer.toString();

        return APIManager.getJSONResponse().fromJson(output, typeClass);
    }
}
