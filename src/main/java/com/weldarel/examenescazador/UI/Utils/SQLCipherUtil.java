package com.weldarel.examenescazador.UI.Utils;

import android.content.Context;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Loads SQLCipher's native library before any database is opened.
 */
public class SQLCipherUtil {

    /**
     * Called on every DB helper getInstance and before the databases are encrypted, so it runs
     * many times; loading the library again is harmless. On a device this is
     * System.loadLibrary("sqlcipher"); here it goes through SQLiteDatabase.loadLibs of the
     * SQLCipher stand-in, which loads nothing, as the stand-in has no native part.
     */
    public static void initLibraries(Context context) {
        SQLiteDatabase.loadLibs(context);
    }
}
