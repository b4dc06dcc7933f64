package com.weldarel.examenescazador.Cipher;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns a plain SQLite database file into an SQLCipher one, the way SQLCipher migrates plain
 * files: the plain file is opened with an empty password, an empty file is attached with the key,
 * everything is copied into it, it is detached and then takes the plain file's place.
 * The copy is made with plain SQL (each CREATE statement read from sqlite_master, INSERT ... SELECT
 * per table, then sqlite_sequence and user_version) instead of SQLCipher's sqlcipher_export(), so
 * it also runs on the SQLCipher stand-in, where the attached file stays plain SQLite.
 */
public class CipherEncryptDBUtil {

    private static final String TAG = "CipherEncryptDBUtil";

    /**
     * Returns true once the encrypted copy has replaced dbFile. A missing file gives false, as
     * there is nothing to encrypt. An SQLite error, e.g. a file already encrypted, is recorded to
     * Crashlytics and gives false, leaving dbFile as it was. Throws IOException when the temporary
     * file cannot be created or cannot take the place of dbFile. The context is not needed.
     */
    public static boolean encryptDB(Context context, File dbFile, String key) throws IOException {
        if (dbFile == null || !dbFile.exists()) {
            return false;
        }

        // In the same folder, so the rename at the end stays on one file system.
        File encryptedFile = File.createTempFile(dbFile.getName(), ".tmp", dbFile.getParentFile());
        boolean copied = false;
        SQLiteDatabase database = null;

        try {
            // An empty password opens the file as plain SQLite.
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, "", null, null);
            database.execSQL("ATTACH DATABASE ? AS encrypted KEY ?", new Object[]{encryptedFile.getAbsolutePath(), key});
            copyToEncrypted(database);
            database.execSQL("DETACH DATABASE encrypted");
            copied = true;
        } catch (SQLiteException sqLiteException) {
            FirebaseCrashlytics.getInstance().recordException(sqLiteException);
        } finally {
            if (database != null) {
                database.close();
            }
            if (!copied) {
                //noinspection ResultOfMethodCallIgnored
                encryptedFile.delete();
            }
        }

        if (!copied) {
            return false;
        }

        // The plain file goes with its journal and WAL files, which belong to it only.
        if (!SQLiteDatabase.deleteDatabase(dbFile) || !encryptedFile.renameTo(dbFile)) {
            throw new IOException("No se pudo sustituir " + dbFile.getName() + " por su copia cifrada");
        }

        Log.i(TAG, dbFile.getName() + " cifrada");
        return true;
    }

    /**
     * Tables come first, each filled right after it is created, then indexes, triggers and views,
     * so they are built over the copied rows. Objects named sqlite_* belong to SQLite itself and
     * are not created by hand; sqlite_sequence, which AUTOINCREMENT tables create in the attached
     * file too, gets its rows copied at the end.
     */
    private static void copyToEncrypted(SQLiteDatabase database) {
        List<String[]> objects = new ArrayList<>();
        Cursor cursor = database.query("sqlite_master", new String[]{"type", "name", "sql"},
                "sql IS NOT NULL AND substr(name, 1, 7) <> 'sqlite_'", null, null, null,
                "CASE type WHEN 'table' THEN 0 ELSE 1 END");
        try {
            while (cursor.moveToNext()) {
                objects.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        } finally {
            cursor.close();
        }

        for (String[] object : objects) {
            String type = object[0];
            database.execSQL(inEncrypted(type, object[2]));
            if (type.equals("table")) {
                String table = quote(object[1]);
                database.execSQL("INSERT INTO encrypted." + table + " SELECT * FROM main." + table);
            }
        }

        Cursor sequence = database.query("sqlite_master", new String[]{"name"}, "name = ?",
                new String[]{"sqlite_sequence"}, null, null, null);
        try {
            if (sequence.getCount() > 0) {
                // Inserting the rows above already wrote their own entries, replaced here.
                database.execSQL("DELETE FROM encrypted.sqlite_sequence");
                database.execSQL("INSERT INTO encrypted.sqlite_sequence SELECT * FROM main.sqlite_sequence");
            }
        } finally {
            sequence.close();
        }

        // The helpers compare this with their DATABASE_VERSION; without it the copy would be
        // created again from empty.
        database.execSQL("PRAGMA encrypted.user_version = " + database.getVersion());
    }

    /**
     * sqlite_master keeps each CREATE statement with its leading keywords in upper case and no
     * schema name, e.g. "CREATE TABLE examenes (...)" or "CREATE UNIQUE INDEX x ON t (...)"; the
     * name after the type keyword gets the "encrypted." schema.
     */
    private static String inEncrypted(String type, String sql) {
        String keyword = type.toUpperCase(Locale.ROOT) + " ";
        int nameStart = sql.indexOf(keyword) + keyword.length();
        return sql.substring(0, nameStart) + "encrypted." + sql.substring(nameStart);
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
