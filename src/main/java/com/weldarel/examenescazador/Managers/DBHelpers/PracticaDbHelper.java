/*
 * Keeps practice-session records in the encrypted SQLCipher file practicas.db, which holds the
 * single table practicas. Callers get the shared helper from getInstance, which loads the
 * SQLCipher native libraries and then creates the helper once. Every read or write opens its
 * connection through openReadableDatabase or openWritableDatabase. If an open fails, those methods
 * pass the file name to DbManager.encryptDatabase and retry once. Read methods turn each cursor
 * row into a Practica and return an empty or partial list if an SQLiteException occurs. Write
 * methods report the exception to Crashlytics and return -1 or false. Any version change drops and
 * recreates the table, so stored rows are lost.
 */
package com.weldarel.examenescazador.Managers.DBHelpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Managers.Modelo.Practica;
import com.weldarel.examenescazador.UI.Utils.SQLCipherUtil;

import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public class PracticaDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "practicas.db";
    /**
     * Key given to the SQLCipher helper in the constructor, so every open of practicas.db uses it.
     */
    private static final String DATABASE_PASSWORD = "YOUR_DATABASE_PASSWORD";
    /**
     * When an existing file has a lower version than this, opening it runs onUpgrade, which drops
     * every stored practice.
     */
    public static final int DATABASE_VERSION = 3;
    /**
     * Created lazily in getInstance under the class lock and shared by all callers after that.
     */
    private static PracticaDbHelper instance;

    /**
     * Returns every row in whatever order SQLite gives, because no ORDER BY is passed.
     */
    public ArrayList<Practica> getPracticas(Context context) {
        ArrayList<Practica> practicas = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase database;

        try {
            // Database
            database = openReadableDatabase(context, true);

            // Select
            cursor = database.query("practicas",
                    null, null,
                    null, null,
                    null, null);

            // Loop
            cursor.moveToFirst();
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and the list stays empty. simulacionExamen is stored as an integer, and any
            // nonzero value reads as true.
            while (!cursor.isAfterLast()) {

                // Add
                Practica practica = new Practica(
                        cursor.getLong(cursor.getColumnIndex("practicaId")),
                        cursor.getLong(cursor.getColumnIndex("examenId")),
                        cursor.getLong(cursor.getColumnIndex("temaId")),
                        (cursor.getInt(cursor.getColumnIndex("simulacionExamen")) != 0),
                        cursor.getLong(cursor.getColumnIndex("inicio")),
                        cursor.getLong(cursor.getColumnIndex("fin")),
                        cursor.getLong(cursor.getColumnIndex("duracion")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntas")),
                        cursor.getInt(cursor.getColumnIndex("numeroAciertos")),
                        cursor.getInt(cursor.getColumnIndex("numeroFallos")));
                practicas.add(practica);

                cursor.moveToNext();
            }

            // On success the cursor is closed here. The catch block closes it only if the query
            // got as far as returning one.
            cursor.close();
        } catch (SQLiteException e) {
            // Rows added before the failure stay in the list, so the caller can get a partial
            // result instead of an error.
            FirebaseCrashlytics.getInstance().recordException(e);
            if (cursor != null) {
                cursor.close();
            }
        }

        return practicas;
    }

    /**
     * Returns the rowid from insert, which for the AUTOINCREMENT key is the new practicaId. The
     * catch also returns -1, so callers see -1 for any failure.
     */
    public long savePractica(Context context, Practica practica) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            return database.insert("practicas", null,
                    practica.toContentValues());
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return -1;
        }
    }

    /**
     * Returns true only if at least one row was deleted. An examenId with no rows gives false, the
     * same as an error.
     */
    public boolean removePracticas(Context context, long examenId) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            return (database.delete("practicas", "examenId = ?", new String[]{String.valueOf(examenId)}) > 0);
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Clears the table but keeps its AUTOINCREMENT counter. An empty table returns false.
     */
    public boolean removePracticas(Context context) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            return (database.delete("practicas", null, null) > 0);
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Deletes the single row whose key matches. The result is false when the id is unknown.
     */
    public boolean removePractica(Context context, long practicaId) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            return (database.delete("practicas", "practicaId = ?", new String[]{String.valueOf(practicaId)}) > 0);
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Because examenId is a long, it goes into the clause as plain digits. For example, 7 produces
     * "examenId = 7".
     */
    public ArrayList<Practica> getPracticas(Context context, long examenId) {
        ArrayList<Practica> practicas = new ArrayList<>();
        SQLiteDatabase database;
        Cursor cursor = null;

        try {
            database = openReadableDatabase(context, true);

            // Select
            cursor = database.query(
                    "practicas",
                    null,
                    "examenId = " + examenId,
                    null,
                    null,
                    null,
                    null);

            // Loop
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Add
                Practica practica = new Practica(
                        cursor.getLong(cursor.getColumnIndex("practicaId")),
                        cursor.getLong(cursor.getColumnIndex("examenId")),
                        cursor.getLong(cursor.getColumnIndex("temaId")),
                        (cursor.getInt(cursor.getColumnIndex("simulacionExamen")) != 0),
                        cursor.getLong(cursor.getColumnIndex("inicio")),
                        cursor.getLong(cursor.getColumnIndex("fin")),
                        cursor.getLong(cursor.getColumnIndex("duracion")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntas")),
                        cursor.getInt(cursor.getColumnIndex("numeroAciertos")),
                        cursor.getInt(cursor.getColumnIndex("numeroFallos")));
                practicas.add(practica);

                cursor.moveToNext();
            }

            cursor.close();
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (cursor != null) {
                cursor.close();
            }
        }

        return practicas;
    }

    /**
     * Both ids are joined into one clause. For example, examenId 7 and temaId 3 give "examenId = 7
     * AND temaId = 3".
     */
    public ArrayList<Practica> getPracticas(Context context, long examenId, long temaId) {
        ArrayList<Practica> practicas = new ArrayList<>();
        SQLiteDatabase database;
        Cursor cursor = null;

        try {
            database = openReadableDatabase(context, true);

            // Select
            cursor = database.query(
                    "practicas",
                    null,
                    "examenId = " + examenId + " AND " + "temaId = " + temaId,
                    null,
                    null,
                    null,
                    null);

            // Loop
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Add
                Practica practica = new Practica(
                        cursor.getLong(cursor.getColumnIndex("practicaId")),
                        cursor.getLong(cursor.getColumnIndex("examenId")),
                        cursor.getLong(cursor.getColumnIndex("temaId")),
                        (cursor.getInt(cursor.getColumnIndex("simulacionExamen")) != 0),
                        cursor.getLong(cursor.getColumnIndex("inicio")),
                        cursor.getLong(cursor.getColumnIndex("fin")),
                        cursor.getLong(cursor.getColumnIndex("duracion")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntas")),
                        cursor.getInt(cursor.getColumnIndex("numeroAciertos")),
                        cursor.getInt(cursor.getColumnIndex("numeroFallos")));
                practicas.add(practica);

                cursor.moveToNext();
            }

            cursor.close();
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (cursor != null) {
                cursor.close();
            }
        }

        return practicas;
    }

    /**
     * The libraries are loaded on every call, before the null check. The helper keeps only the
     * application context, so it does not hold on to an activity.
     */
    public static synchronized PracticaDbHelper getInstance(Context context) {
        SQLCipherUtil.initLibraries(context.getApplicationContext());

        if (instance == null) {
            // Create without write-ahead logging
            instance = new PracticaDbHelper(context.getApplicationContext());

            // This runs before any connection is opened, so a helper made here never opens in
            // write-ahead-logging mode.
            instance.setWriteAheadLoggingEnabled(false);
        }

        return instance;
    }

    /**
     * Opens the file with the fixed key and DATABASE_VERSION. The remaining arguments leave the
     * factory, error handler and hook empty and set no minimum supported version.
     */
    public PracticaDbHelper(Context context) {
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
     * On an SQLiteException with encrypt true, the file is passed to DbManager.encryptDatabase and
     * the open is retried once with encrypt false, so it recurses at most one level. Throws the
     * SQLiteException if encryption reports false or the retry fails.
     */
    private synchronized SQLiteDatabase openReadableDatabase(Context context, boolean encrypt) {
        SQLiteDatabase database = null;
        try {
            database = getReadableDatabase();
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (encrypt) {
                if (DbManager.encryptDatabase(context, PracticaDbHelper.DATABASE_NAME)) {
                    database = openReadableDatabase(context, false);
                }
            }
            // A retry that fails throws its own exception from the recursive call. So this line
            // rethrows the first error only when no retry ran, or when encryptDatabase returned
            // false.
            if (database == null) throw e;
        }
        return database;
    }

    /**
     * Same single retry as the readable path, for a writable connection. The SQLiteException is
     * thrown when both attempts fail.
     */
    private synchronized SQLiteDatabase openWritableDatabase(Context context, boolean encrypt) {
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (encrypt) {
                if (DbManager.encryptDatabase(context, PracticaDbHelper.DATABASE_NAME)) {
                    database = openWritableDatabase(context, false);
                }
            }
            // As in the readable path, a failed retry propagates its own exception. The first
            // error is rethrown only when no retry was made.
            if (database == null) throw e;
        }
        return database;
    }

    /**
     * Unlike removePracticas(context), dropping the table also deletes its AUTOINCREMENT counter,
     * so new practicaId values start again at 1. Closing the connection afterwards is allowed
     * because the helper reopens it on the next get call.
     */
    public synchronized void dropAndCreateTable(Context context) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            database.execSQL("DROP TABLE IF EXISTS practicas");
            onCreate(database);
            database.close();
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * practicaId is AUTOINCREMENT, so a deleted id is not handed out again while the table exists.
     * LONG columns get NUMERIC affinity, which still stores whole numbers as integers.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Create table
        database.execSQL("CREATE TABLE practicas (practicaId INTEGER PRIMARY KEY AUTOINCREMENT,examenId LONG NOT NULL,temaId LONG NOT NULL,simulacionExamen INTEGER,inicio LONG,fin LONG,duracion LONG,numeroPreguntas INTEGER,numeroAciertos INTEGER,numeroFallos INTEGER)");
    }

    /**
     * Runs for any older file, for example version 2 opened as 3. The table is rebuilt empty, with
     * no migration of rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Recreate table
        database.execSQL("DROP TABLE IF EXISTS practicas");
        onCreate(database);
    }

    /**
     * Matches only simulacionExamen = 1. A row stored with another nonzero value would read as
     * true in the other getters but is not returned here.
     */
    public ArrayList<Practica> getSimulacionesExamen(Context context, long examenId) {
        ArrayList<Practica> practicas = new ArrayList<>();
        SQLiteDatabase database;
        Cursor cursor = null;

        try {
            database = openReadableDatabase(context, true);

            // Select
            cursor = database.query(
                    "practicas",
                    null,
                    "examenId = " + examenId + " AND " + "simulacionExamen = 1",
                    null,
                    null,
                    null,
                    null);

            // Loop
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Add
                Practica practica = new Practica(
                        cursor.getLong(cursor.getColumnIndex("practicaId")),
                        cursor.getLong(cursor.getColumnIndex("examenId")),
                        cursor.getLong(cursor.getColumnIndex("temaId")),
                        (cursor.getInt(cursor.getColumnIndex("simulacionExamen")) != 0),
                        cursor.getLong(cursor.getColumnIndex("inicio")),
                        cursor.getLong(cursor.getColumnIndex("fin")),
                        cursor.getLong(cursor.getColumnIndex("duracion")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntas")),
                        cursor.getInt(cursor.getColumnIndex("numeroAciertos")),
                        cursor.getInt(cursor.getColumnIndex("numeroFallos")));
                practicas.add(practica);

                cursor.moveToNext();

            }

            cursor.close();
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (cursor != null) {
                cursor.close();
            }
        }

        return practicas;
    }

    /**
     * The row is chosen by the practicaId argument, not by any id inside practica. The result is
     * the number of rows changed, so 0 means no match, and -1 means an exception.
     */
    public long updatePractica(Context context, Practica practica, long practicaId) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            return database.update(
                    "practicas",
                    practica.toContentValues(),
                    "practicaId = ?",
                    new String[]{String.valueOf(practicaId)});
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return -1;
        }
    }
}
