/*
 * Keeps the topics (temas) of each exam in their own encrypted SQLCipher file and converts rows to
 * and from Tema objects, following the same pattern as the question helper. getInstance hands out
 * one shared helper on the application context with write-ahead logging off. Every data method
 * opens through openReadableDatabase or openWritableDatabase, which on failure may convert the
 * file with DbManager.encryptDatabase and retry once; a caught SQLiteException is recorded to
 * Crashlytics and returned as null, an empty list, false or -1.
 */
package com.weldarel.examenescazador.Managers.DBHelpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Managers.Modelo.Tema;
import com.weldarel.examenescazador.UI.Utils.SQLCipherUtil;

import java.util.ArrayList;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public class TemaDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "temas.db";

    private static TemaDbHelper instance;

    public TemaDbHelper(Context context) {
        // Uses its own file name and version, so topics are upgraded and discarded independently
        // of the question database.
        super(context, DATABASE_NAME, "DB_PASSPHRASE_PLACEHOLDER", null, DATABASE_VERSION, 0, null, null, true);
    }
    public synchronized static TemaDbHelper getInstance(final Context context) {
        // Called on every request so the SQLCipher libraries are ready before the first open.
        SQLCipherUtil.initLibraries(context.getApplicationContext());
        if(instance == null) {
            instance = new TemaDbHelper(context.getApplicationContext());
            instance.setWriteAheadLoggingEnabled(false);
        }
        return instance;
    }

    /**
     * On SQLiteException, calls DbManager.encryptDatabase and retries once with encrypt
     * false. Throws the SQLiteException if no attempt succeeds.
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
            // Conversion only happens while encrypt is true, and the retry passes false, so it
            // cannot convert again; when the conversion is skipped or reports false the original
            // exception is rethrown, while a failing retry throws from the inner call after
            // recording its own.
            if (database == null) throw exception;
        }
        return database;
    }

    /**
     * Write counterpart of openReadableDatabase, used by dropAndCreateTable and every save, remove
     * and update method.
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
            if (database == null) throw exception;
        }
        return database;
    }

    /**
     * Resets the topic table to an empty one with the onCreate schema and closes the handle;
     * failures are only logged.
     */
    public synchronized void dropAndCreateTable(final Context context) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            database.execSQL("DROP TABLE IF EXISTS temas");
            this.onCreate(database);
            database.close();
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Topics are keyed by the pair (temaId, examenId), so the same temaId can exist under
        // several exams; numero and numeroPreguntas are nullable.
        db.execSQL("CREATE TABLE temas (" +
                "examenId LONG NOT NULL," +
                "temaId LONG NOT NULL," +
                "numero INTEGER," +
                "numeroPreguntas INTEGER," +
                "nombre TEXT NOT NULL," +
                "descripcion TEXT NOT NULL," +
                "PRIMARY KEY (temaId, examenId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change wipes all topics instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS temas");
        this.onCreate(db);
    }

    /**
     * Both key columns are filtered, so at most one row matches; returns null if there is none or
     * the read fails.
     */
    public Tema getTema(final Context context, final long idExamen, final long idTema) {

        Cursor cursor = null;
        Tema tema = null;
        try {
            SQLiteDatabase db = this.openReadableDatabase(context, true);

            cursor = db.query("temas", null, "examenId = " + idExamen + " AND temaId = " + idTema, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                tema = new Tema(cursor.getLong(cursor.getColumnIndex("examenId")), cursor.getLong(cursor.getColumnIndex("temaId")),
                            cursor.getInt(cursor.getColumnIndex("numero")), cursor.getInt(cursor.getColumnIndex("numeroPreguntas")),
                            cursor.getString(cursor.getColumnIndex("nombre")), cursor.getString(cursor.getColumnIndex("descripcion")));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            if (cursor != null) {
                cursor.close();
            }
        }

        return tema;
    }

    /**
     * All topics of all exams; the list is empty, never null, on no rows or a failed read.
     */
    public ArrayList<Tema> getTemas(final Context context) {

        Cursor cursor = null;
        ArrayList<Tema> temas = new ArrayList<>();
        try {
            SQLiteDatabase db = this.openReadableDatabase(context, true);

            cursor = db.query("temas", null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                temas.add(new Tema(cursor.getLong(cursor.getColumnIndex("examenId")), cursor.getLong(cursor.getColumnIndex("temaId")),
                        cursor.getInt(cursor.getColumnIndex("numero")), cursor.getInt(cursor.getColumnIndex("numeroPreguntas")),
                        cursor.getString(cursor.getColumnIndex("nombre")), cursor.getString(cursor.getColumnIndex("descripcion"))));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            if (cursor != null) {
                cursor.close();
            }
        }

        return temas;
    }

    public ArrayList<Tema> getTemas(final Context context, final long examenId) {

        Cursor cursor = null;
        ArrayList<Tema> temas = new ArrayList<>();
        try {
            SQLiteDatabase db = this.openReadableDatabase(context, true);

            // Only one exam's topics, in cursor order since no ORDER BY is given.
            cursor = db.query("temas", null, "examenId = " + examenId, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                temas.add(new Tema(cursor.getLong(cursor.getColumnIndex("examenId")), cursor.getLong(cursor.getColumnIndex("temaId")),
                            cursor.getInt(cursor.getColumnIndex("numero")), cursor.getInt(cursor.getColumnIndex("numeroPreguntas")),
                            cursor.getString(cursor.getColumnIndex("nombre")), cursor.getString(cursor.getColumnIndex("descripcion"))));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            if (cursor != null) {
                cursor.close();
            }
        }

        return temas;
    }

    /**
     * Inserts the topic as given; returns the new row id, or -1 when the open throws or the insert
     * fails, for instance when the (temaId, examenId) key already exists.
     */
    public long saveTema(final Context context, final Tema tema) {
        long row = -1;
        try {
            SQLiteDatabase db = this.openWritableDatabase(context, true);
            row = db.insert("temas", null, tema.toContentValues());
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return row;
    }

    /**
     * Replaces the topics of one exam item by item, with no transaction: null items are skipped,
     * and each other one is stamped with examenId, its old row deleted and a new one inserted.
     */
    public void saveTemas(final Context context, final long examenId, final List<Tema> temas) {

        try {
            if(temas != null && !temas.isEmpty()) {
                SQLiteDatabase db = this.openWritableDatabase(context, true);
                for (Tema tema:temas) {
                    if(tema != null) {
                        // Overwrites the caller's examenId, so topics passed in from another exam
                        // end up filed under this one.
                        tema.setExamenId(examenId);
                        // This delete covers the whole primary key, so it turns the insert into a
                        // replace: a stored topic 4 of exam 2 is removed and written again with
                        // the new values. A temaId of 0 skips the delete, so re-saving topic 0
                        // makes the insert fail on the key and the old row stays.
                        if (tema.getTemaId() != 0)
                            db.delete("temas", "examenId = ? AND temaId = ?", new String[]{String.valueOf(examenId), String.valueOf(tema.getTemaId())});
                        db.insert("temas", null, tema.toContentValues());
                    }
                }
            }
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * True only if the exam's topic was actually deleted; false for no match or any
     * SQLiteException.
     */
    public boolean removeTema(final Context context, final long idExamen, final long idTema) {
        boolean result = false;
        try {
            SQLiteDatabase db = this.openWritableDatabase(context, true);
            result = db.delete("temas", "examenId = ? AND temaId = ?", new String[]{String.valueOf(idExamen), String.valueOf(idTema)}) > 0;
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            result = false;
        }
        return result;
    }

    /**
     * Removes every topic of one exam; questions in the other database are not touched here.
     */
    public boolean removeTemas(final Context context, final long idExamen) {
        boolean result = false;
        try {
            SQLiteDatabase db = this.openWritableDatabase(context, true);
            result = db.delete("temas", "examenId = ?", new String[]{String.valueOf(idExamen)}) > 0;
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            result = false;
        }
        return result;
    }

    public boolean removeTemas(final Context context) {
        boolean result = false;
        try {
            SQLiteDatabase db = this.openWritableDatabase(context, true);
            // A null where clause clears every topic but keeps the table.
            result = db.delete("temas", null, null) > 0;
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            result = false;
        }
        return result;
    }

    /**
     * Returns the number of rows changed, 0 when no topic has this key (nothing is inserted), or
     * -1 after an SQLiteException; the key comes from the object, so this cannot change a topic's
     * ids.
     */
    public long updateTema(final Context context, final Tema tema) {
        long result = -1;
        try {
            SQLiteDatabase db = this.openWritableDatabase(context, true);
            result = db.update("temas", tema.toContentValues(), "examenId = ? AND temaId = ?", new String[]{String.valueOf(tema.getExamenId()), String.valueOf(tema.getTemaId())});
        } catch (SQLiteException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return result;
    }

}
