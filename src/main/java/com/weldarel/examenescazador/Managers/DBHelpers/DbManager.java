/*
 * Static helpers that act on six app databases together: deleting their files, encrypting them by
 * passing each file and DB_KEY to CipherEncryptDBUtil, or wiping them. wipeDatabases drops and
 * recreates each table through its helper singleton, then deletes the files. encryptDatabases
 * initializes SQLCipher before encrypting. In encryptDatabase, failures are logged to Crashlytics
 * and turned into a false result rather than thrown.
 */
package com.weldarel.examenescazador.Managers.DBHelpers;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Cipher.CipherEncryptDBUtil;
import com.weldarel.examenescazador.Managers.Modelo.CustomExamenesCazadorException;
import com.weldarel.examenescazador.UI.Utils.SQLCipherUtil;

import java.io.File;
import java.io.IOException;

public class DbManager {

    private static final String TAG = "DbManager";

    /**
     * Passphrase given both to CipherEncryptDBUtil in encryptDatabase and to ExamenDbHelper's
     * constructor.
     */
    public static final String DB_KEY = "YOUR_DB_KEY";

    /**
     * Removes each of the six files by name without opening them, and ignores every deleteDatabase
     * result; only examenes.db comes from a constant.
     */
    public static void deleteDatabases(Context context)
    {
        context.deleteDatabase(ExamenDbHelper.DATABASE_NAME);
        context.deleteDatabase("file_mobile.db");
        context.deleteDatabase("practicas.db");
        context.deleteDatabase("practicas_preguntas.db");
        context.deleteDatabase("preguntas.db");
        context.deleteDatabase("temas.db");
    }

    /**
     * Returns true only when CipherEncryptDBUtil reports success. A null path or an IOException is
     * logged to Crashlytics and yields false.
     */
    public static boolean encryptDatabase(Context context, String databaseName)
    {
        try {
            File file = context.getDatabasePath(databaseName);
            if (file != null) {
                return CipherEncryptDBUtil.encryptDB(context, file, DB_KEY);
            }else{
                FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("file es null"));
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    public static void encryptDatabases(Context context)
    {
        // encryptDatabase does not initialize SQLCipher itself, so this runs first. Each per-file
        // result is discarded, so one failure does not stop the remaining files.
        SQLCipherUtil.initLibraries(context.getApplicationContext());

        encryptDatabase(context, ExamenDbHelper.DATABASE_NAME);
        encryptDatabase(context, "file_mobile.db");
        encryptDatabase(context, "practicas.db");
        encryptDatabase(context, "practicas_preguntas.db");
        encryptDatabase(context, "preguntas.db");
        encryptDatabase(context, "temas.db");

    }

    public static void wipeDatabases(Context context)
    {
        // Each helper's table is dropped and recreated before the files are deleted below.
        ExamenDbHelper.getInstance(context).dropAndCreateTable(context);
        FileMobileDbHelper.getInstance(context).dropAndCreateTable(context);
        PracticaDbHelper.getInstance(context).dropAndCreateTable(context);
        PracticaPreguntaDbHelper.getInstance(context).dropAndCreateTable(context);
        PreguntaDbHelper.getInstance(context).dropAndCreateTable(context);
        TemaDbHelper.getInstance(context).dropAndCreateTable(context);

        deleteDatabases(context);
    }
}
