/*
 * Holds the file table's name, its column names and four index names as constants, so database
 * code can share one spelling for each. The nested entry class also inherits _ID and _COUNT from
 * BaseColumns.
 */
package com.weldarel.examenescazador.Managers.DBModels;

import android.provider.BaseColumns;

/**
 * FileMobileContract
 */
public class FileMobileContract {

    public static abstract class FileMobileEntry implements BaseColumns {
        public static final String TABLE_NAME = "file_mobile";
        public static final String FILE_MOBILE_ID = "fileMobileId";
        /**
         * These four strings name indexes, not columns, so they belong in index statements and not
         * in column lists or ContentValues.
         */
        public static final String INDEX1_NAME = "index_file_mobile_1";
        public static final String INDEX2_NAME = "index_file_mobile_2";
        public static final String INDEX3_NAME = "index_file_mobile_3";
        public static final String INDEX4_NAME = "index_file_mobile_4";
        public static final String PORTRAIT_ID = "portraitId";
        public static final String DOCUMENTO_ID = "documentoId";
        /**
         * Each row has four distinct URL columns, each under its own constant; they are not
         * aliases of one another.
         */
        public static final String FILE_ENTRY_URL = "fileEntryURL";
        public static final String DOWNLOAD_URL = "downloadURL";
        public static final String ANDROID_FILE_URL = "androidFileURL";
        public static final String WEB_DAV_FILE_URL = "webDAVFileURL";
        public static final String MIME_TYPE = "mimeType";
        public static final String SIZE = "size";
        public static final String BYTES = "bytes";
        public static final String EXTENSION = "extension";
        public static final String ANUNCIO_ID = "anuncioId";
        public static final String MULTIMEDIA_ID = "multimediaId";
        public static final String TITLE = "title";
    }
}
