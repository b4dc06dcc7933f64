/*
 * Keeps exams in an SQLCipher table, examenes, through one shared helper instance. Each public
 * data method gets the database from openReadableDatabase or openWritableDatabase, which log a
 * failure to Crashlytics, encrypt the file once through DbManager and retry. Public methods catch
 * SQLiteException, log it and return a neutral value: false, -1, null or the list built so far.
 * saveExamenes syncs a downloaded list and reads and updates per-exam download times kept by
 * DataManager, so only newer active exams replace stored rows. getExamenes and getExamen rebuild
 * Examen objects column by column.
 */
package com.weldarel.examenescazador.Managers.DBHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.Modelo.Examen;
import com.weldarel.examenescazador.UI.Utils.SQLCipherUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public class ExamenDbHelper extends SQLiteOpenHelper {

    /**
     * Shared helper created lazily by getInstance; the constructor is public, so other instances
     * can still be made directly.
     */
    private static ExamenDbHelper instance;

    public static final String DATABASE_NAME = "examenes.db";
    public static final int DATABASE_VERSION = 5;

    /**
     * Synchronized so that concurrent first calls build only one helper. SQLCipher libraries are
     * initialized on every call, before the null check.
     */
    public static synchronized ExamenDbHelper getInstance(final Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.

        SQLCipherUtil.initLibraries(context.getApplicationContext());

        if (instance == null) {
            instance = new ExamenDbHelper(context.getApplicationContext());
            // Write-ahead logging is turned off once, right after creation; helpers built with the
            // constructor directly skip this step.
            instance.setWriteAheadLoggingEnabled(false);

        }
        return instance;
    }

    public ExamenDbHelper(final Context context) {
        // Opens examenes.db with DbManager.DB_KEY as the passphrase. Raising DATABASE_VERSION
        // triggers onUpgrade, which discards the stored rows.
        super(context, DATABASE_NAME, DbManager.DB_KEY, null, DATABASE_VERSION, 0, null, null, true);
    }

    // On failure, tries once more after encrypting the database file
    private synchronized SQLiteDatabase openReadableDatabase(final Context context, boolean encrypt)
    {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = this.getReadableDatabase();
        }catch (SQLiteException sqLiteException)
        {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
            // The retry passes encrypt as false, so recursion stops after one attempt. If
            // encryption or the retry fails, the SQLiteException is thrown on.
            if (encrypt) {
                if (DbManager.encryptDatabase(context, DATABASE_NAME)) {
                    sqLiteDatabase = openReadableDatabase(context, false);
                }
            }
            if (sqLiteDatabase == null) throw sqLiteException;
        }

        return sqLiteDatabase;
    }

    /**
     * Writable counterpart of openReadableDatabase: it retries once after encrypting the file and
     * throws the SQLiteException if both attempts fail.
     */
    private synchronized SQLiteDatabase openWritableDatabase(final Context context, boolean encrypt)
    {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = this.getWritableDatabase();
        }catch (SQLiteException sqLiteException)
        {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
            if (encrypt) {
                if (DbManager.encryptDatabase(context, DATABASE_NAME)) {
                    sqLiteDatabase = openWritableDatabase(context, false);
                }
            }
            if (sqLiteDatabase == null) throw sqLiteException;
        }

        return sqLiteDatabase;
    }

    /**
     * Empties the table by dropping it and recreating it through onCreate, then closes the
     * database; SQLiteOpenHelper reopens it on the next open call. Failures are only logged.
     */
    public synchronized void dropAndCreateTable(final Context context) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            database.execSQL("DROP TABLE IF EXISTS examenes");
            onCreate(database);
            database.close();
        } catch (SQLiteException sqLiteException) {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {

        // One row per exam. examenId is the primary key, so a second insert with the same id
        // fails. The ten numeroPreguntasExamenTema columns, 1 to 10, are read in the same order
        // they are passed to Examen. activo holds the boolean as an integer.
        sqLiteDatabase.execSQL("CREATE TABLE examenes (examenId LONG PRIMARY KEY,titulo LONG NOT NULL,descripcion TEXT,numeroTemas INTEGER,minutos INTEGER,minimoPreguntasExamen INTEGER,numeroPreguntasExamen INTEGER,numeroPreguntasExamenTema1 INTEGER,numeroPreguntasExamenTema2 INTEGER,numeroPreguntasExamenTema3 INTEGER,numeroPreguntasExamenTema4 INTEGER,numeroPreguntasExamenTema5 INTEGER,numeroPreguntasExamenTema6 INTEGER,numeroPreguntasExamenTema7 INTEGER,numeroPreguntasExamenTema8 INTEGER,numeroPreguntasExamenTema9 INTEGER,numeroPreguntasExamenTema10 INTEGER,activo INTEGER NOT NULL,lastUpdate LONG NOT NULL)");

    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {

        // Every upgrade drops the table and all stored exams before recreating it, and nothing is
        // migrated; exams return only once saveExamenes stores them again.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS examenes");
        onCreate(sqLiteDatabase);
    }

    /**
     * Deletes every row. Returns true only if at least one row existed, so an empty table and a
     * failure both give false.
     */
    public boolean removeExamenes(Context context) {
        try {
            SQLiteDatabase db = openWritableDatabase(context, true);
            int rowsDeleted = db.delete("examenes", null, null);
            return rowsDeleted > 0;
        }catch (SQLiteException sqLiteException)
        {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
        }
        return false;
    }

    /**
     * True only when a row with this examenId existed and was deleted; false when none matched or
     * on failure.
     */
    public boolean removeExamen(Context context, long examenId) {
        try {
            SQLiteDatabase db = openWritableDatabase(context, true);
            int rowsDeleted = db.delete("examenes", "examenId = ?", new String[]{String.valueOf(examenId)});
            return rowsDeleted > 0;
        }catch (SQLiteException sqLiteException)
        {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
        }
        return false;
    }

    /**
     * Overwrites the row whose examenId matches with all the fields from toContentValues, and
     * never inserts. Returns the number of rows changed: 0 when no row matches, or -1 after a
     * logged SQLiteException.
     */
    public long updateExamen(Context context, Examen examen) {
        try {
            SQLiteDatabase db = openWritableDatabase(context, true);

            ContentValues values = examen.toContentValues();

            return db.update("examenes", values, "examenId = ?", new String[]{String.valueOf(examen.getExamenId())});
        }catch (SQLiteException sqLiteException)
        {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
        }
        return -1;
    }

    /**
     * Inserts without deleting first, so an examenId already in the table breaks the primary key.
     * Returns the new row id, or -1 either from insert or after a logged SQLiteException.
     */
    public long saveExamen(Context context, Examen examen) {
        try {
            SQLiteDatabase db = openWritableDatabase(context, true);

            ContentValues values = examen.toContentValues();

            return db.insert("examenes", null, values);
        }catch (SQLiteException sqLiteException)
        {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
        }
        return -1;
    }

    // Stores only active exams updated since their last download
    public ArrayList<Examen> saveExamenes(Context context, DataManager dataManager, List<Examen> examenes) {
        ArrayList<Examen> examenesReturn = new ArrayList<>();

        // A null DataManager, a null list or an empty list returns an empty list without opening
        // the database; null entries inside the list are skipped below.
        if (dataManager == null || examenes == null || examenes.isEmpty()) return examenesReturn;

        try
        {
            SQLiteDatabase db = openWritableDatabase(context, true);

            for (Examen examen : examenes) {
                if (examen == null) continue;

                long lastDownloadBD = dataManager.recuperarExamenLastDownload(context, examen.getExamenId());

                // Only strictly newer updates are written. With a stored download time of 1000, an
                // exam with lastUpdate 2000 is saved. One with lastUpdate 1000 or lower, or with
                // activo false, is skipped, and any existing row for it stays unchanged.
                if (examen.isActivo() && lastDownloadBD < examen.getLastUpdate()) {

                        // Deleting the existing row first turns the insert into a replace and
                        // avoids the primary-key clash. An id of 0 skips the delete.
                        if (examen.getExamenId() != 0) {
                            db.delete("examenes", "examenId = ?", new String[]{String.valueOf(examen.getExamenId())});
                        }

                        ContentValues values = examen.toContentValues();

                        db.insert("examenes", null, values);

                        // Records the device's current time rather than lastUpdate, so later syncs
                        // skip this exam until a lastUpdate later than that moment arrives.
                        dataManager.persistirExamenLastDownload(context, examen.getExamenId(), new Date().getTime());

                        examenesReturn.add(examen);
                }
            }
        }catch (SQLiteException sqLiteException)
        {
            // No transaction wraps the loop. On failure, the rows written and download times
            // recorded before it stay in place, and the returned list holds only those exams.
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
        }

        return examenesReturn;
    }

    /**
     * Reads every row into a new list. An empty table gives an empty list, and a SQLiteException
     * partway through returns the exams gathered before it.
     */
    public ArrayList<Examen> getExamenes(Context context) {
        ArrayList<Examen> examenes = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openReadableDatabase(context, true);

            cursor = db.query("examenes", null, null, null, null, null, null);
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Columns are looked up by name for each row, so their order in the table does not
                // matter. Any nonzero activo value reads as true.
                Examen examen = new Examen(
                        cursor.getLong(cursor.getColumnIndex("examenId")),
                        cursor.getString(cursor.getColumnIndex("titulo")),
                        cursor.getString(cursor.getColumnIndex("descripcion")),
                        cursor.getInt(cursor.getColumnIndex("numeroTemas")),
                        cursor.getInt(cursor.getColumnIndex("minutos")),
                        cursor.getInt(cursor.getColumnIndex("minimoPreguntasExamen")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamen")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema1")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema2")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema3")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema4")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema5")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema6")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema7")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema8")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema9")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema10")),
                        cursor.getInt(cursor.getColumnIndex("activo")) != 0,
                        cursor.getLong(cursor.getColumnIndex("lastUpdate"))
                );
                examenes.add(examen);
                cursor.moveToNext();
            }
            cursor.close();
        }catch (SQLiteException sqLiteException)
        {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
            if (cursor != null)
                cursor.close();
        }

        return examenes;
    }

    /**
     * Returns the matching Examen, or null when no row has this examenId or a SQLiteException
     * occurs. The loop keeps the last row read, but the primary key allows at most one match.
     */
    public Examen getExamen(Context context, long examenId) {
        Examen examen = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openReadableDatabase(context, true);

            cursor = db.query("examenes", null, "examenId = ?", new String[]{String.valueOf(examenId)}, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                examen = new Examen(
                        cursor.getLong(cursor.getColumnIndex("examenId")),
                        cursor.getString(cursor.getColumnIndex("titulo")),
                        cursor.getString(cursor.getColumnIndex("descripcion")),
                        cursor.getInt(cursor.getColumnIndex("numeroTemas")),
                        cursor.getInt(cursor.getColumnIndex("minutos")),
                        cursor.getInt(cursor.getColumnIndex("minimoPreguntasExamen")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamen")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema1")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema2")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema3")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema4")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema5")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema6")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema7")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema8")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema9")),
                        cursor.getInt(cursor.getColumnIndex("numeroPreguntasExamenTema10")),
                        cursor.getInt(cursor.getColumnIndex("activo")) != 0,
                        cursor.getLong(cursor.getColumnIndex("lastUpdate"))
                );

                cursor.moveToNext();
            }
            cursor.close();
        }catch (SQLiteException sqLiteException)
        {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
            if (cursor != null)
                cursor.close();
        }

        return examen;
    }

}
