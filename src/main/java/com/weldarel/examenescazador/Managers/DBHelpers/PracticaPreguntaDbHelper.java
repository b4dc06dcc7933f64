/*
 * Keeps the question-by-question answers of practice sessions in the encrypted file
 * practicas_preguntas.db. Each row is keyed by practicaId, examenId, temaId and preguntaId
 * together. Callers use the single instance from getInstance, and every operation opens its
 * connection with the same encryptDatabase-and-retry-once fallback. savePracticaPreguntas writes a
 * question list numbered from 1 with respuesta 0. updatePracticaPregunta later overwrites a row
 * found by its four ids. Reads return null or an empty list on failure, writes return -1 or false,
 * and a version change drops all rows.
 */
package com.weldarel.examenescazador.Managers.DBHelpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Managers.Modelo.PracticaPregunta;
import com.weldarel.examenescazador.Managers.Modelo.Pregunta;
import com.weldarel.examenescazador.UI.Utils.SQLCipherUtil;

import java.util.ArrayList;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public class PracticaPreguntaDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "practicas_preguntas.db";
    /**
     * Key given to the SQLCipher helper in the constructor for every open of this file.
     */
    private static final String DATABASE_PASSWORD = "YOUR_DATABASE_PASSWORD";
    /**
     * An existing file with a lower version is wiped by onUpgrade when it is opened.
     */
    public static final int DATABASE_VERSION = 5;
    /**
     * Created once in getInstance under the class lock and shared after that.
     */
    private static PracticaPreguntaDbHelper instance;

    /**
     * Returns null when no row matches or the query fails. All four ids are written as digits, for
     * example "practicaId = 4 AND examenId = 7 AND temaId = 3 AND preguntaId = 120".
     */
    public PracticaPregunta getPracticaPregunta(Context context, long practicaId, long examenId, long temaId, long preguntaId) {
        PracticaPregunta practicaPregunta = null;
        Cursor cursor = null;
        SQLiteDatabase database;

        try {
            // Database
            database = openReadableDatabase(context, true);

            // Select
            cursor = database.query(
                    "practicas_preguntas",
                    null,
                    "practicaId = " + practicaId + " AND " +
                            "examenId = " + examenId + " AND " +
                            "temaId = " + temaId + " AND " +
                            "preguntaId = " + preguntaId,
                    null, null, null, null);

            // Loop; the last matching row wins
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // The primary key covers all four ids, so at most one row can match and the loop
                // runs zero or one times.
                practicaPregunta = new PracticaPregunta(
                        cursor.getLong(cursor.getColumnIndex("practicaId")),
                        cursor.getLong(cursor.getColumnIndex("examenId")),
                        cursor.getLong(cursor.getColumnIndex("temaId")),
                        cursor.getLong(cursor.getColumnIndex("preguntaId")),
                        cursor.getInt(cursor.getColumnIndex("numeroPregunta")),
                        cursor.getInt(cursor.getColumnIndex("respuesta")),
                        cursor.getInt(cursor.getColumnIndex("respuestaCorrecta")));

                cursor.moveToNext();
            }

            cursor.close();
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (cursor != null) {
                cursor.close();
            }
        }

        return practicaPregunta;
    }

    /**
     * Returns every stored answer in SQLite's own order. A failure returns whatever was read
     * before it.
     */
    public ArrayList<PracticaPregunta> getPracticasPreguntas(Context context) {
        ArrayList<PracticaPregunta> practicasPreguntas = new ArrayList<>();
        SQLiteDatabase database;
        Cursor cursor = null;

        try {
            database = openReadableDatabase(context, true);

            // Select
            cursor = database.query("practicas_preguntas",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            // Loop
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Add
                PracticaPregunta practicaPregunta = new PracticaPregunta(
                        cursor.getLong(cursor.getColumnIndex("practicaId")),
                        cursor.getLong(cursor.getColumnIndex("examenId")),
                        cursor.getLong(cursor.getColumnIndex("temaId")),
                        cursor.getLong(cursor.getColumnIndex("preguntaId")),
                        cursor.getInt(cursor.getColumnIndex("numeroPregunta")),
                        cursor.getInt(cursor.getColumnIndex("respuesta")),
                        cursor.getInt(cursor.getColumnIndex("respuestaCorrecta")));
                practicasPreguntas.add(practicaPregunta);

                cursor.moveToNext();
            }

            cursor.close();
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (cursor != null) {
                cursor.close();
            }
        }

        return practicasPreguntas;
    }

    /**
     * A null or empty list writes nothing. Because numbering starts at 1 and null entries are
     * skipped without using a number, [A, null, B] stores A as 1 and B as 2. Each question starts
     * with respuesta 0 and its correct answer copied from the Pregunta.
     */
    public void savePracticaPreguntas(Context context, long practicaId, long examenId, long temaId, List<Pregunta> preguntas) {
        if(preguntas != null && !preguntas.isEmpty()) {
            try {
                SQLiteDatabase database = openWritableDatabase(context, true);
                int numeroPregunta = 1;
                for (Pregunta pregunta : preguntas) {
                    if (pregunta != null) {
                        // insert reports a key already present as -1. That result is ignored, so
                        // the loop goes on with the next question.
                        database.insert("practicas_preguntas", null,
                                new PracticaPregunta(
                                        practicaId,
                                        examenId,
                                        temaId,
                                        pregunta.getPreguntaId(),
                                        numeroPregunta,
                                        0,
                                        pregunta.getRespuestaCorrecta()).toContentValues());
                        numeroPregunta++;
                    }
                }
            } catch (SQLiteException e) {
                // The inserts are not in a transaction, so rows written before the exception stay
                // in the table.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * The table has no INTEGER PRIMARY KEY, so the result is the implicit rowid, not one of the
     * four ids. It is -1 on failure.
     */
    public long savePracticaPregunta(Context context, PracticaPregunta practicaPregunta) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            return database.insert("practicas_preguntas", null, practicaPregunta.toContentValues());
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return -1;
        }
    }

    /**
     * Deletes every answer of one practice. It returns false when that practice had none.
     */
    public boolean removePracticasPreguntas(Context context, long practicaId) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            return (database.delete("practicas_preguntas", "practicaId = ?", new String[]{String.valueOf(practicaId)}) > 0);
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Empties the table. An already empty table returns false.
     */
    public boolean removePracticasPreguntas(Context context) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            return (database.delete("practicas_preguntas", null, null) > 0);
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Rows come back in SQLite's order, not sorted by numeroPregunta.
     */
    public ArrayList<PracticaPregunta> getPracticasPreguntas(Context context, long practicaId) {
        ArrayList<PracticaPregunta> practicasPreguntas = new ArrayList<>();
        SQLiteDatabase database;
        Cursor cursor = null;

        try {
            database = openReadableDatabase(context, true);

            // Select
            cursor = database.query("practicas_preguntas",
                    null,
                    "practicaId = " + practicaId,
                    null,
                    null,
                    null,
                    null);

            // Loop
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Add
                PracticaPregunta practicaPregunta = new PracticaPregunta(
                        cursor.getLong(cursor.getColumnIndex("practicaId")),
                        cursor.getLong(cursor.getColumnIndex("examenId")),
                        cursor.getLong(cursor.getColumnIndex("temaId")),
                        cursor.getLong(cursor.getColumnIndex("preguntaId")),
                        cursor.getInt(cursor.getColumnIndex("numeroPregunta")),
                        cursor.getInt(cursor.getColumnIndex("respuesta")),
                        cursor.getInt(cursor.getColumnIndex("respuestaCorrecta")));
                practicasPreguntas.add(practicaPregunta);

                cursor.moveToNext();
            }

            cursor.close();
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (cursor != null) {
                cursor.close();
            }
        }

        return practicasPreguntas;
    }

    /**
     * The row is found by the four ids taken from the object itself. Given the primary key, the
     * result is 0 or 1, or -1 after an exception.
     */
    public long updatePracticaPregunta(Context context, PracticaPregunta practicaPregunta) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            return database.update(
                    "practicas_preguntas",
                    practicaPregunta.toContentValues(),
                    "practicaId = ? AND " +
                            "examenId = ? AND " +
                            "temaId = ? AND " +
                            "preguntaId = ?",
                    new String[]{String.valueOf(practicaPregunta.getPracticaId()),
                            String.valueOf(practicaPregunta.getExamenId()),
                            String.valueOf(practicaPregunta.getTemaId()),
                            String.valueOf(practicaPregunta.getPreguntaId())});
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return -1;
        }
    }

    /**
     * The libraries are loaded on each call. Write-ahead logging is turned off before the first
     * connection is opened.
     */
    public static synchronized PracticaPreguntaDbHelper getInstance(Context context) {
        SQLCipherUtil.initLibraries(context.getApplicationContext());

        if (instance == null) {
            // Create without write-ahead logging
            instance = new PracticaPreguntaDbHelper(context.getApplicationContext());

            instance.setWriteAheadLoggingEnabled(false);
        }

        return instance;
    }

    /**
     * Opens the file with the fixed key and DATABASE_VERSION. There is no custom factory, error
     * handler or hook, and no minimum supported version.
     */
    public PracticaPreguntaDbHelper(Context context) {
        super(context,
                DATABASE_NAME,
                DATABASE_PASSWORD,
                null,
                DATABASE_VERSION,
                0,
                null,
                null,
                true);
    }

    /**
     * After an SQLiteException it tries DbManager.encryptDatabase and retries once with encrypt
     * false. Throws the SQLiteException if that fails too.
     */
    private synchronized SQLiteDatabase openReadableDatabase(Context context, boolean encrypt) {
        SQLiteDatabase database = null;
        try {
            database = getReadableDatabase();
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (encrypt) {
                if (DbManager.encryptDatabase(context, PracticaPreguntaDbHelper.DATABASE_NAME)) {
                    database = openReadableDatabase(context, false);
                }
            }
            // A failing retry throws its own exception, so the first error is rethrown here only
            // when no retry happened.
            if (database == null) throw e;
        }
        return database;
    }

    /**
     * Writable counterpart of the method above. After a failed open, encryptDatabase runs and the
     * open is retried once with encrypt false. The recursion goes only one level deep.
     */
    private synchronized SQLiteDatabase openWritableDatabase(Context context, boolean encrypt) {
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (encrypt) {
                if (DbManager.encryptDatabase(context, PracticaPreguntaDbHelper.DATABASE_NAME)) {
                    database = openWritableDatabase(context, false);
                }
            }
            if (database == null) throw e;
        }
        return database;
    }

    /**
     * Empties the table by recreating it, then closes the connection. The helper reopens it on the
     * next get call.
     */
    public synchronized void dropAndCreateTable(Context context) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            database.execSQL("DROP TABLE IF EXISTS practicas_preguntas");
            onCreate(database);
            database.close();
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The composite primary key allows one row per question per practice. A second insert of the
     * same four ids fails instead of adding a duplicate.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Create table
        database.execSQL("CREATE TABLE practicas_preguntas (practicaId LONG NOT NULL,examenId LONG NOT NULL,temaId LONG NOT NULL,preguntaId LONG NOT NULL,numeroPregunta INTEGER,respuesta INTEGER,respuestaCorrecta INTEGER,PRIMARY KEY (practicaId, examenId, temaId, preguntaId))");
    }

    /**
     * Any version change, for example 4 to 5, rebuilds the table empty without moving rows across.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Recreate table
        database.execSQL("DROP TABLE IF EXISTS practicas_preguntas");
        onCreate(database);
    }
}
