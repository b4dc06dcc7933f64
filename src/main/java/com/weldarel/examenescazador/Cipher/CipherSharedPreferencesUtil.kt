package com.weldarel.examenescazador.Cipher

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.weldarel.examenescazador.UI.BaseActivity

/**
 * The app's "encrypted" SharedPreferences. NOT ENCRYPTED in this build: androidx.security-crypto
 * (EncryptedSharedPreferences) is not on the class path, so the values are kept in plain text in
 * a preferences file of their own, "examenes_cazador_encrypted_prefs", private to the app like
 * every SharedPreferences file (MODE_PRIVATE), and apart from the plain preferences the app used
 * before.
 */
class CipherSharedPreferencesUtil {

    companion object {

        private const val TAG = "CipherSharedPreferencesUtil"
        private const val ENCRYPTED_SHARED_PREFERENCES_NAME = "examenes_cazador_encrypted_prefs"

        fun getEncryptedSharedPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(ENCRYPTED_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        }

        /**
         * Moves every entry of the plain preferences the app used before, the default
         * SharedPreferences file ("<package>_preferences"), into the encrypted ones with the same
         * key and type, then clears the plain ones. A key already in the encrypted preferences was
         * written after them and keeps its value. The activity is not needed for the move.
         */
        @Suppress("UNUSED_PARAMETER")
        fun encryptAllSharedPreferences(activity: BaseActivity, context: Context) {
            val plainSharedPreferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            val encryptedSharedPreferences = getEncryptedSharedPreferences(context)
            val editor = encryptedSharedPreferences.edit()

            for ((key, value) in plainSharedPreferences.all) {
                if (encryptedSharedPreferences.contains(key)) continue

                when (value) {
                    is String -> editor.putString(key, value)
                    is Boolean -> editor.putBoolean(key, value)
                    is Int -> editor.putInt(key, value)
                    is Long -> editor.putLong(key, value)
                    is Float -> editor.putFloat(key, value)
                    is Set<*> -> editor.putStringSet(key, value.filterIsInstance<String>().toSet())
                }
            }

            // commit, not apply: the plain entries are cleared only once the copies are written.
            if (editor.commit()) {
                plainSharedPreferences.edit().clear().commit()
            } else {
                Log.e(TAG, "No se pudieron guardar las preferencias cifradas")
            }
        }
    }
}
