/*
 * Reads a raw resource as UTF-8 text and turns it into an object of the given reflective Type,
 * using the parser from APIManager.getJSONResponse().
 */
package com.weldarel.examenescazador.UI.Utils

import android.content.res.Resources
import android.util.Log

import com.weldarel.examenescazador.Managers.APIManager

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.StringWriter
import java.lang.reflect.Type

/**
 * Helper for parsing JSON resource files into objects
 */

class JSONResourceReader {
    companion object {
        private val TAG = "JSONResourceReader"

        fun getResource(resources: Resources, id: Int, type: Type): Any {
            val resource = resources.openRawResource(id)
            val writer = StringWriter()

            try {
                val resourceReader = BufferedReader(InputStreamReader(resource, "UTF-8"))
                // readLine drops line terminators, so the lines are joined with no separator
                // between them.
                var line = resourceReader.readLine()
                while (line != null) {
                    writer.write(line)
                    line = resourceReader.readLine()
                }

            } catch (e: Exception) {
                Log.e(TAG, "Unhandled exception while using JSONResourceReader", e)
            } finally {
                try {
                    resource.close()

                } catch (e: Exception) {
                    Log.e(TAG, "Unhandled exception while using JSONResourceReader", e)
                }

            }

            // Returns Any, so the caller must cast the result to the class described by type.
            return APIManager.getJSONResponse().fromJson(writer.toString(), type)
        }
    }
}
