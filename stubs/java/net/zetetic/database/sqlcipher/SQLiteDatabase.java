// Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android, not served here: its native library has
// no JVM build): SQLiteDatabase. Every call is handed on to android.database.sqlite.SQLiteDatabase, which
// Robolectric runs, so the data is kept UNENCRYPTED: passwords are accepted and not used, and an
// "ATTACH ... KEY ?" attaches a plain database file. Only the members the app calls are here.
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;

import java.io.File;

public final class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Not a member of sqlcipher-android: on a device the app loads SQLCipher's native library itself
     * (System.loadLibrary("sqlcipher")). The app's SQLCipherUtil calls this instead, and as the stand-in has no
     * native part, nothing is loaded.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * Opens (creating it if needed) the database at file. The password is not used: the file is plain SQLite.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password,
                                                      android.database.sqlite.SQLiteDatabase.CursorFactory factory,
                                                      DatabaseErrorHandler errorHandler) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                file.getAbsolutePath(), factory, errorHandler));
    }

    /**
     * Deletes the database file with its journal, -shm and -wal files; true if any of them was deleted.
     */
    public static boolean deleteDatabase(File file) {
        return android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public int getVersion() {
        return database.getVersion();
    }

    public void close() {
        database.close();
    }
}
