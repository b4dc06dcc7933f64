package com.weldarel.examenescazador.Managers.DBHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Managers.Modelo.FileMobile;
import com.weldarel.examenescazador.UI.Utils.SQLCipherUtil;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

/**
 * Singleton SQLCipher helper for the file_mobile table in file_mobile.db (FileMobileContract),
 * opened with DbManager.DB_KEY. Each row is a downloaded file, such as an ad's banner image, with
 * its content kept as Base64 text in the bytes column.
 */
public class FileMobileDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "file_mobile.db";
    public static final int DATABASE_VERSION = 1;

    private static FileMobileDbHelper instance;

    /**
     * The libraries are initialised on every call. The instance keeps only the application
     * context, and write-ahead logging is switched off once, when it is first built.
     */
    public static synchronized FileMobileDbHelper getInstance(final Context context) {
        SQLCipherUtil.initLibraries(context.getApplicationContext());

        if (instance == null) {
            instance = new FileMobileDbHelper(context.getApplicationContext());
            instance.setWriteAheadLoggingEnabled(false);
        }
        return instance;
    }

    public FileMobileDbHelper(final Context context) {
        super(context, DATABASE_NAME, DbManager.DB_KEY, null, DATABASE_VERSION, 0, null, null, true);
    }

    // On failure, tries once more after encrypting the database file
    private synchronized SQLiteDatabase openReadableDatabase(final Context context, boolean encrypt) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = this.getReadableDatabase();
        } catch (SQLiteException sqLiteException) {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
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
    private synchronized SQLiteDatabase openWritableDatabase(final Context context, boolean encrypt) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = this.getWritableDatabase();
        } catch (SQLiteException sqLiteException) {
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
     * Leaves an empty file_mobile table with the current schema, then closes the shared
     * connection.
     */
    public synchronized void dropAndCreateTable(final Context context) {
        try {
            SQLiteDatabase database = openWritableDatabase(context, true);
            database.execSQL("DROP TABLE IF EXISTS file_mobile");
            onCreate(database);
            database.close();
        } catch (SQLiteException sqLiteException) {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
        }
    }

    /**
     * fileMobileId is assigned by SQLite, as FileMobile.toContentValues leaves it out. The index
     * serves the look-ups by anuncioId.
     */
    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE file_mobile (fileMobileId INTEGER PRIMARY KEY AUTOINCREMENT,multimediaId LONG,documentoId LONG,portraitId LONG,anuncioId LONG,extension TEXT,mimeType TEXT,size LONG,title TEXT,bytes TEXT,downloadURL TEXT,fileEntryURL TEXT,webDAVFileURL TEXT,androidFileURL TEXT)");
        sqLiteDatabase.execSQL("CREATE INDEX index_file_mobile_1 ON file_mobile (anuncioId)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // Every upgrade discards the stored files; they are downloaded again when needed.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS file_mobile");
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns the newest file stored for the ad, or null when there is none or after a logged
     * SQLite error. With withBytes false the bytes column is not read, so getBytes() is null; with
     * true it holds the file's Base64 text.
     */
    public FileMobile getFileMobileByAnuncioId(Context context, long anuncioId, boolean withBytes) {
        FileMobile fileMobile = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openReadableDatabase(context, true);

            String[] columns = withBytes ? null : new String[]{"fileMobileId", "multimediaId", "documentoId", "portraitId",
                    "anuncioId", "extension", "mimeType", "size", "title", "downloadURL", "fileEntryURL", "webDAVFileURL",
                    "androidFileURL"};
            cursor = db.query("file_mobile", columns, "anuncioId = ?", new String[]{String.valueOf(anuncioId)},
                    null, null, "fileMobileId DESC");

            if (cursor.moveToFirst()) {
                fileMobile = new FileMobile(
                        cursor.getLong(cursor.getColumnIndex("fileMobileId")),
                        cursor.getLong(cursor.getColumnIndex("multimediaId")),
                        cursor.getLong(cursor.getColumnIndex("documentoId")),
                        cursor.getLong(cursor.getColumnIndex("portraitId")),
                        cursor.getLong(cursor.getColumnIndex("anuncioId")),
                        cursor.getString(cursor.getColumnIndex("extension")),
                        cursor.getString(cursor.getColumnIndex("mimeType")),
                        cursor.getLong(cursor.getColumnIndex("size")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        withBytes ? cursor.getString(cursor.getColumnIndex("bytes")) : null,
                        cursor.getString(cursor.getColumnIndex("downloadURL")),
                        cursor.getString(cursor.getColumnIndex("fileEntryURL")),
                        cursor.getString(cursor.getColumnIndex("webDAVFileURL")),
                        cursor.getString(cursor.getColumnIndex("androidFileURL"))
                );
            }
            cursor.close();
        } catch (SQLiteException sqLiteException) {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
            if (cursor != null)
                cursor.close();
        }

        return fileMobile;
    }

    /**
     * True when the row of this file is still stored with its content. The FileMobile may come
     * without its bytes (getFileMobileByAnuncioId with false), so the table is asked. A null
     * argument or a logged SQLite error gives false.
     */
    public boolean existsFileMobileFile(Context context, FileMobile fileMobile) {
        if (fileMobile == null) return false;

        boolean exists = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openReadableDatabase(context, true);

            cursor = db.query("file_mobile", new String[]{"fileMobileId"}, "fileMobileId = ? AND bytes IS NOT NULL",
                    new String[]{String.valueOf(fileMobile.getFileMobileId())}, null, null, null);
            exists = cursor.getCount() > 0;
            cursor.close();
        } catch (SQLiteException sqLiteException) {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
            if (cursor != null)
                cursor.close();
        }

        return exists;
    }

    /**
     * Returns false both when the ad has no stored file and after a logged SQLite error.
     */
    public boolean removeFileMobileByAnuncioId(Context context, long anuncioId) {
        try {
            SQLiteDatabase db = openWritableDatabase(context, true);
            int rowsDeleted = db.delete("file_mobile", "anuncioId = ?", new String[]{String.valueOf(anuncioId)});
            return rowsDeleted > 0;
        } catch (SQLiteException sqLiteException) {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
        }
        return false;
    }

    /**
     * Stores the row with its content: toContentValues leaves the bytes out, so they are added
     * here. Returns the new fileMobileId, or -1 when the insert fails or an SQLite error is
     * logged.
     */
    public long saveFileMobile(Context context, FileMobile fileMobile) {
        try {
            SQLiteDatabase db = openWritableDatabase(context, true);

            ContentValues values = fileMobile.toContentValues();
            values.put("bytes", fileMobile.getBytes());

            return db.insert("file_mobile", null, values);
        } catch (SQLiteException sqLiteException) {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
        }
        return -1;
    }
}
