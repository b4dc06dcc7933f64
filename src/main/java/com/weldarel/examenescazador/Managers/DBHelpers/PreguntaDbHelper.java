/*
 * Stores exam questions in one table, preguntas, inside an encrypted SQLCipher database file, and
 * maps its rows to and from Pregunta objects. Callers share a single helper from getInstance,
 * built on the application context. Every data method opens the file through openReadableDatabase
 * or openWritableDatabase, which on an open failure may convert the file with
 * DbManager.encryptDatabase and retry once. Each data method records a caught SQLiteException to
 * Crashlytics and returns null, an empty list, false or -1 instead of throwing, so callers must
 * check the result to detect a failure.
 */
package com.weldarel.examenescazador.Managers.DBHelpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Managers.Modelo.Pregunta;
import com.weldarel.examenescazador.UI.Utils.SQLCipherUtil;

import java.util.ArrayList;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public class PreguntaDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "preguntas.db";

    private static PreguntaDbHelper instance;

    public PreguntaDbHelper(Context context) {
        // Opens DATABASE_NAME with a fixed passphrase; when the file holds an older schema version
        // than DATABASE_VERSION, onUpgrade runs and all stored questions are discarded.
        super(context, DATABASE_NAME, "DB_PASSPHRASE_PLACEHOLDER", null, DATABASE_VERSION, 0, null, null, true);
    }
    public synchronized static PreguntaDbHelper getInstance(final Context context) {
        // Runs on every call, not only the first, so the SQLCipher native libraries are
        // initialised before any database returned through this helper is opened.
        SQLCipherUtil.initLibraries(context.getApplicationContext());
        if(instance == null) {
            instance = new PreguntaDbHelper(context.getApplicationContext());
            // Write-ahead logging is switched off here, before any connection exists, so the
            // setting applies to every later open of the shared helper.
            instance.setWriteAheadLoggingEnabled(false);
        }
        return instance;
    }

    /**
     * On SQLiteException, and only when encrypt is true, calls DbManager.encryptDatabase
     * and retries once with false. So there is at most one conversion attempt per call. Throws
     * the SQLiteException when the open fails and no retry succeeds.
     */
    private synchronized SQLiteDatabase openReadableDatabase(final Context context, final boolean encrypt) {
        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            if (encrypt) {
                if (DbManager.encryptDatabase(context, DATABASE_NAME))
                    database = openReadableDatabase(context, false);
            }
            if (database == null) throw exception;
        }
        return database;
    }

    /**
     * Writable counterpart of openReadableDatabase with the same single encrypt-and-retry step;
     * dropAndCreateTable and all save, remove and update methods open through it.
     */
    private synchronized SQLiteDatabase openWritableDatabase(final Context context, final boolean encrypt) {
        SQLiteDatabase database = null;
        try {
            database = this.getWritableDatabase();
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            if (encrypt) {
                if (DbManager.encryptDatabase(context, DATABASE_NAME))
                    database = openWritableDatabase(context, false);
            }
            // Null here means no retry ran or the conversion reported false, so the original
            // exception is rethrown; if the retry itself fails, its exception leaves from the
            // inner call and both failures are recorded.
            if (database == null) throw exception;
        }
        return database;
    }

    /**
     * Empties the question table by dropping it and recreating it with the onCreate schema; a
     * failure is only recorded, so the caller cannot tell whether the table was reset.
     */
    public synchronized void dropAndCreateTable(final Context context) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            database.execSQL("DROP TABLE IF EXISTS preguntas");
            this.onCreate(database);
            // Closes the shared handle after the reset, so the next open through this helper
            // reopens the file; the other methods leave their handle open.
            database.close();
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key spans examenId, temaId and preguntaId, so the same preguntaId may appear under
        // several exams or topics; respuestaCorrecta and ultimaRespuesta are the only nullable
        // columns.
        db.execSQL("CREATE TABLE preguntas (" +
                "examenId LONG NOT NULL," +
                "temaId LONG NOT NULL," +
                "preguntaId LONG NOT NULL," +
                "pregunta TEXT NOT NULL," +
                "respuesta1 TEXT NOT NULL," +
                "respuesta2 TEXT NOT NULL," +
                "respuesta3 TEXT NOT NULL," +
                "respuestaCorrecta INTEGER," +
                "ultimaRespuesta INTEGER," +
                "PRIMARY KEY (examenId, temaId, preguntaId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change ignores oldVersion and newVersion and drops the table, so every saved
        // question and last answer is lost rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS preguntas");
        this.onCreate(db);
    }

    /**
     * Returns the last row whose preguntaId matches, or null when none matches or the read fails.
     */
    public Pregunta getPregunta(final Context context, final long idPreg) {

        Cursor cursor = null;
        Pregunta pregunta = null;
        try {
            SQLiteDatabase db = this.openReadableDatabase(context, true);

            // Only preguntaId is filtered, so several rows can match: if question 7 exists under
            // examen 1 and examen 2, both come back and the loop keeps whichever the cursor yields
            // last, with no ORDER BY deciding which.
            cursor = db.query("preguntas", null, "preguntaId = " + idPreg, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                pregunta = new Pregunta(cursor.getLong(cursor.getColumnIndex("examenId")), cursor.getLong(cursor.getColumnIndex("temaId")),
                        cursor.getLong(cursor.getColumnIndex("preguntaId")), cursor.getString(cursor.getColumnIndex("pregunta")),
                        cursor.getString(cursor.getColumnIndex("respuesta1")), cursor.getString(cursor.getColumnIndex("respuesta2")),
                        cursor.getString(cursor.getColumnIndex("respuesta3")), cursor.getInt(cursor.getColumnIndex("respuestaCorrecta")),
                        cursor.getInt(cursor.getColumnIndex("ultimaRespuesta")));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            if (cursor != null) {
                cursor.close();
            }
        }

        return pregunta;
    }

    /**
     * Reads every stored question across all exams and topics; the list is empty, never null, when
     * the table is empty or the read fails.
     */
    public ArrayList<Pregunta> getPreguntas(final Context context) {

        Cursor cursor = null;
        ArrayList<Pregunta> preguntas = new ArrayList<>();
        try {
            SQLiteDatabase db = this.openReadableDatabase(context, true);

            cursor = db.query("preguntas", null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                preguntas.add(new Pregunta(cursor.getLong(cursor.getColumnIndex("examenId")), cursor.getLong(cursor.getColumnIndex("temaId")),
                        cursor.getLong(cursor.getColumnIndex("preguntaId")), cursor.getString(cursor.getColumnIndex("pregunta")),
                        cursor.getString(cursor.getColumnIndex("respuesta1")), cursor.getString(cursor.getColumnIndex("respuesta2")),
                        cursor.getString(cursor.getColumnIndex("respuesta3")), cursor.getInt(cursor.getColumnIndex("respuestaCorrecta")),
                        cursor.getInt(cursor.getColumnIndex("ultimaRespuesta"))));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            if (cursor != null) {
                cursor.close();
            }
        }

        return preguntas;
    }

    public ArrayList<Pregunta> getPreguntas(final Context context, final long idExamen) {

        Cursor cursor = null;
        ArrayList<Pregunta> preguntas = new ArrayList<>();
        try {
            SQLiteDatabase db = this.openReadableDatabase(context, true);

            cursor = db.query("preguntas", null, "examenId = " + idExamen, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                preguntas.add(new Pregunta(cursor.getLong(cursor.getColumnIndex("examenId")), cursor.getLong(cursor.getColumnIndex("temaId")),
                        cursor.getLong(cursor.getColumnIndex("preguntaId")), cursor.getString(cursor.getColumnIndex("pregunta")),
                        cursor.getString(cursor.getColumnIndex("respuesta1")), cursor.getString(cursor.getColumnIndex("respuesta2")),
                        cursor.getString(cursor.getColumnIndex("respuesta3")), cursor.getInt(cursor.getColumnIndex("respuestaCorrecta")),
                        cursor.getInt(cursor.getColumnIndex("ultimaRespuesta"))));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            if (cursor != null) {
                cursor.close();
            }
        }

        return preguntas;
    }

    public ArrayList<Pregunta> getPreguntas(final Context context, final long idExamen, final long idTema) {

        Cursor cursor = null;
        ArrayList<Pregunta> preguntas = new ArrayList<>();
        try {
            SQLiteDatabase db = this.openReadableDatabase(context, true);

            // Narrows the query to one exam and one topic; rows come back in cursor order since no
            // ORDER BY is given.
            cursor = db.query("preguntas", null, "examenId = " + idExamen + " AND temaId = " + idTema, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                preguntas.add(new Pregunta(cursor.getLong(cursor.getColumnIndex("examenId")), cursor.getLong(cursor.getColumnIndex("temaId")),
                        cursor.getLong(cursor.getColumnIndex("preguntaId")), cursor.getString(cursor.getColumnIndex("pregunta")),
                        cursor.getString(cursor.getColumnIndex("respuesta1")), cursor.getString(cursor.getColumnIndex("respuesta2")),
                        cursor.getString(cursor.getColumnIndex("respuesta3")), cursor.getInt(cursor.getColumnIndex("respuestaCorrecta")),
                        cursor.getInt(cursor.getColumnIndex("ultimaRespuesta"))));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            if (cursor != null) {
                cursor.close();
            }
        }

        return preguntas;
    }

    /**
     * Inserts one row as given, without touching its examenId; returns the new row id, or -1 if
     * the open throws or the insert fails, for example on a duplicate key.
     */
    public long savePregunta(final Context context, final Pregunta preg) {
        long result = -1;
        try {
            SQLiteDatabase db = this.openWritableDatabase(context, true);
            result = db.insert("preguntas", null, preg.toContentValues());
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return result;
    }

    /**
     * Overwrites the questions of exam idExamen one at a time without a transaction: each non-null
     * item gets idExamen stamped on it, any row with the same examenId and preguntaId is deleted,
     * and the item is inserted.
     */
    public void savePreguntas(final Context context, final long idExamen, final List<Pregunta> preguntas) {

        try {
            // A null or empty list returns at once without opening the database.
            if(preguntas != null && !preguntas.isEmpty()) {
                SQLiteDatabase db = this.openWritableDatabase(context, true);
                for (Pregunta preg:preguntas) {
                    if(preg != null) {
                        // Mutates the caller's objects, so afterwards each one carries idExamen
                        // whatever it held before.
                        preg.setExamenId(idExamen);
                        // The delete ignores temaId, so saving question 12 with temaId 5 into
                        // examen 3 removes a stored (3, 2, 12) row before inserting (3, 5, 12); a
                        // preguntaId of 0 skips the delete entirely.
                        if (preg.getPreguntaId() != 0)
                            db.delete("preguntas", "examenId = ? AND preguntaId = ?", new String[]{String.valueOf(idExamen), String.valueOf(preg.getPreguntaId())});
                        // The insert result is ignored, so a row that fails to insert is skipped
                        // silently; an exception from the open or a delete ends the loop, leaving
                        // earlier items saved.
                        db.insert("preguntas", null, preg.toContentValues());
                    }
                }
            }
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Deletes the one row with this full key; true only when a row was removed, false both when
     * none matched and when the open or delete failed.
     */
    public boolean removePregunta(final Context context, final long examenId, final long temaId, final long preguntaId) {
        boolean result = false;
        try {
            SQLiteDatabase db = this.openWritableDatabase(context, true);
            result = db.delete("preguntas", "examenId = ? AND temaId = ? AND preguntaId = ?", new String[]{String.valueOf(examenId), String.valueOf(temaId), String.valueOf(preguntaId)}) > 0;
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            result = false;
        }
        return result;
    }

    /**
     * Removes all questions of one topic in one exam; true when at least one row was deleted.
     */
    public boolean removePreguntas(final Context context, final long examenId, final long temaId) {
        boolean result = false;
        try {
            SQLiteDatabase db = this.openWritableDatabase(context, true);
            result = db.delete("preguntas", "examenId = ? AND temaId = ?", new String[]{String.valueOf(examenId), String.valueOf(temaId)}) > 0;
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            result = false;
        }
        return result;
    }

    public boolean removePreguntas(final Context context, final long examenId) {
        boolean result = false;
        try {
            SQLiteDatabase db = this.openWritableDatabase(context, true);
            result = db.delete("preguntas", "examenId = ?", new String[]{String.valueOf(examenId)}) > 0;
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            result = false;
        }
        return result;
    }

    /**
     * A null where clause deletes every row but keeps the table, unlike dropAndCreateTable, which
     * recreates it.
     */
    public boolean removePreguntas(final Context context) {
        boolean result = false;
        try {
            SQLiteDatabase db = this.openWritableDatabase(context, true);
            result = db.delete("preguntas", null, null) > 0;
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            result = false;
        }
        return result;
    }

    /**
     * Returns the number of rows updated, 0 when no row has this key (nothing is inserted), and -1
     * when an SQLiteException is caught.
     */
    public long updatePregunta(final Context context, final Pregunta preg) {
        long result = -1;
        try {
            SQLiteDatabase db = this.openWritableDatabase(context, true);
            // The row is found by the object's own three ids, so changing temaId on the object
            // targets a different row instead of moving this one; savePreguntas is the path that
            // relocates a question.
            result = db.update("preguntas", preg.toContentValues(), "examenId = ? AND temaId = ? AND preguntaId = ?", new String[]{String.valueOf(preg.getExamenId()), String.valueOf(preg.getTemaId()), String.valueOf(preg.getPreguntaId())});
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return result;
    }

}
