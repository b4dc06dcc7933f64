/*
 * Static helpers that find, test, read, delete and save files, either in the shared external
 * Pictures, Documents and Downloads folders or in named subfolders of the app's own external
 * Pictures and Documents folders. The lookup methods pick a location from a row of boolean flags
 * tested in a fixed order. The first true flag wins, and they return false or null when no flag is
 * set. The save methods first ask StorageManager whether enough bytes can be allocated, then name
 * the file after the current time. They return that name, so a caller passes it back with the same
 * flag to reach the file. Failures are recorded with Crashlytics.
 */
package com.weldarel.examenescazador.UI.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weldarel.examenescazador.Managers.util.GlobalCustomUtil;
import com.weldarel.examenescazador.Managers.util.Toasty;
import com.weldarel.examenescazador.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class FileUtil {
    public static final String PRIVATE_DIRECTORY_CAMERA = "/Camera";
    private static final String TAG = "FileUtil";
    /**
     * Subfolder names are appended to an absolute folder path by string concatenation, which is
     * why each starts with a slash; the lookup methods place Temp, Multimedia, Ads, Portraits and
     * Screenshots under the app's external Pictures folder, and Documents and Sheets under its
     * external Documents folder.
     */
    private static final String PRIVATE_DIRECTORY_TEMP = "/Temp";
    private static final String PRIVATE_DIRECTORY_MULTIMEDIA = "/Multimedia";
    private static final String PRIVATE_DIRECTORY_ANUNCIO = "/Ads";
    private static final String PRIVATE_DIRECTORY_PORTRAIT = "/Portraits";
    private static final String PRIVATE_DIRECTORY_SCREENSHOT = "/Screenshots";
    private static final String PRIVATE_DIRECTORY_DOCUMENTO = "/Documents";
    private static final String PRIVATE_DIRECTORY_CUADERNO = "/Sheets";

    /**
     * Returns four thirds of the byte count, rounded up by adding 2 before the integer division: 3
     * bytes give (12 + 2) / 3 = 4, 1 byte gives (4 + 2) / 3 = 2, and an empty array gives 0.
     * Multiplying by 4L first keeps the arithmetic in long, so large arrays do not overflow int.
     * The result equals the length of unpadded Base64 text for that many bytes.
     */
    public static long calculateSizeInBytes(byte[] bytes) {
        return ((bytes.length * 4L + 2L) / 3L);
    }

    /**
     * Removes a file given by name only, resolving its folder from the flags. Returns true only
     * when a folder was chosen, the file existed and File.delete succeeded; a null name or no set
     * flag returns false without touching the disk. The folder mapping here is repeated in
     * existsFromPath and getBytesFromPath, and all three must stay in step with the save methods
     * that produce the names.
     */
    public static boolean deleteFile(Context context, String file, boolean isPicture, boolean isDocument, boolean isDownload,
                                     boolean isTemp, boolean isMultimedia, boolean isAds, boolean isPortrait, boolean isScreenshot,
                                     boolean isPrivateDocument, boolean isSheet) {
        File localFile, directory;

        if (file != null) {
            // Flags are tested top to bottom and the first true one decides, so passing isPicture
            // and isTemp together resolves to the shared Pictures folder and ignores isTemp.
            if (isPicture) {
                directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                // File(parent, child) joins the two with a separator, so a name holding a
                // subfolder such as "a/b.jpg" resolves to Pictures/a/b.jpg.
                localFile = new File(directory, file);
            } else if (isDocument) {
                directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS);
                localFile = new File(directory, file);
            } else if (isDownload) {
                directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                localFile = new File(directory, file);
            } else if (isTemp) {
                // From here on the folder is the app's own external storage, built by appending a
                // subfolder to an absolute path: isTemp with the name "x.jpg" resolves to <app
                // external Pictures>/Temp/x.jpg.
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_TEMP;
                localFile = new File(path, file);
            } else if (isMultimedia) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_MULTIMEDIA;
                localFile = new File(path, file);
            } else if (isAds) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_ANUNCIO;
                localFile = new File(path, file);
            } else if (isPortrait) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_PORTRAIT;
                localFile = new File(path, file);
            } else if (isScreenshot) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_SCREENSHOT;
                localFile = new File(path, file);
            } else if (isPrivateDocument) {
                // Private documents and sheets sit under the app's external Documents folder
                // rather than Pictures, which is where savedDocumentInPrivateDocumentsDirectory
                // writes them.
                String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_DOCUMENTO;
                localFile = new File(path, file);
            } else if (isSheet) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_CUADERNO;
                localFile = new File(path, file);
            } else {
                return false;
            }

            // Short-circuiting means delete runs only on an existing path; a missing file, a
            // failed deletion or a non-empty folder with that name all give false.
            return (localFile != null) && localFile.exists() && localFile.delete();
        }

        return false;
    }

    /**
     * Uses the same flag-to-folder mapping and first-true-wins order as deleteFile, but only
     * reports whether the resolved path exists. It does not tell a file from a folder of that
     * name, and it returns false for a null name or when no flag is set.
     */
    public static boolean existsFromPath(Context context, String file, boolean isPicture, boolean isDocument, boolean isDownload,
                                         boolean isTemp, boolean isMultimedia, boolean isAds, boolean isPortrait, boolean isScreenshot,
                                         boolean isPrivateDocument, boolean isSheet) {
        File directory, localFile;

        if (file != null) {
            if (isPicture) {
                directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                localFile = new File(directory, file);
            } else if (isDocument) {
                directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS);
                localFile = new File(directory, file);
            } else if (isDownload) {
                directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                localFile = new File(directory, file);
            } else if (isTemp) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_TEMP;
                localFile = new File(path, file);
            } else if (isMultimedia) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_MULTIMEDIA;
                localFile = new File(path, file);
            } else if (isAds) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_ANUNCIO;
                localFile = new File(path, file);
            } else if (isPortrait) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_PORTRAIT;
                localFile = new File(path, file);
            } else if (isScreenshot) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_SCREENSHOT;
                localFile = new File(path, file);
            } else if (isPrivateDocument) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_DOCUMENTO;
                localFile = new File(path, file);
            } else if (isSheet) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_CUADERNO;
                localFile = new File(path, file);
            } else {
                return false;
            }

            if (localFile != null) {
                return localFile.exists();
            }
        }

        return false;
    }

    /**
     * Reads the whole resolved file and returns it as Base64 text. It returns null when the name
     * is null, no flag is set, the file does not exist or reading fails. Base64.DEFAULT wraps long
     * output with line breaks, and decoding with android.util.Base64 accepts them.
     */
    public static String getBytesFromPath(Context context, String file, boolean isPicture, boolean isDocument, boolean isDownload,
                                          boolean isTemp, boolean isMultimedia, boolean isAds, boolean isPortrait, boolean isScreenshot,
                                          boolean isPrivateDocument, boolean isSheet) {
        File directory, localFile;

        if (file != null) {
            if (isPicture) {
                directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                localFile = new File(directory, file);
            } else if (isDocument) {
                directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS);
                localFile = new File(directory, file);
            } else if (isDownload) {
                directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                localFile = new File(directory, file);
            } else if (isTemp) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_TEMP;
                localFile = new File(path, file);
            } else if (isMultimedia) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_MULTIMEDIA;
                localFile = new File(path, file);
            } else if (isAds) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_ANUNCIO;
                localFile = new File(path, file);
            } else if (isPortrait) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_PORTRAIT;
                localFile = new File(path, file);
            } else if (isScreenshot) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_SCREENSHOT;
                localFile = new File(path, file);
            } else if (isPrivateDocument) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_DOCUMENTO;
                localFile = new File(path, file);
            } else if (isSheet) {
                String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                        .getAbsolutePath() + PRIVATE_DIRECTORY_CUADERNO;
                localFile = new File(path, file);
            } else {
                return null;
            }

            if (localFile != null && localFile.exists()) {
                try {
                    // readFileToByteArray loads the full file at once, so memory use grows with
                    // file size; an I/O error lands in the catch below and the method falls
                    // through to return null.
                    byte[] bytes = FileUtils.readFileToByteArray(localFile);

                    return bytes != null ? Base64.encodeToString(bytes, Base64.DEFAULT) : null;
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        return null;
    }

    /**
     * Returns the text after the last dot, and null for null, empty and one-character names. For a
     * name without a dot, lastIndexOf gives -1 and substring(0) returns the whole name. So
     * "photo.jpg" gives "jpg", "archive.tar.gz" gives "gz", "README" gives "README", and "file."
     * gives an empty string.
     */
    public static String getExtension(String fileName) {
        return fileName == null || fileName.equals("") || fileName.length() < 2 ? null :
                fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /**
     * Wraps a File in a content URI through FileProvider so another app can be granted access to
     * it. The authority string must equal the one declared for the provider, and the file must lie
     * inside a path that provider shares; otherwise getUriForFile throws IllegalArgumentException.
     * A null file gives null.
     */
    private static Uri getURIFromFile(Context context, File file) {
        return file != null ? FileProvider.getUriForFile(context, context.getApplicationContext()
                .getPackageName() + ".fileprovider" + ".hias.examenescazador", file) : null;
    }

    /**
     * Builds a content URI for a file in a shared public folder: Pictures when isPicture is set,
     * then Documents, and Downloads when neither flag is set. Unlike the lookup methods above, it
     * has no null result for a non-null name. Its authority string matches getURIFromFile's, so
     * the two must change together.
     */
    private static Uri getURIFromPath(Context context, String file, boolean isPicture, boolean isDocument) {
        File directory, localFile;

        if (file != null) {
            if (isPicture) {  //Stored inside DIRECTORY_PICTURES
                directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                localFile = new File(directory, file);
            } else if (isDocument) {  //If not, maybe it is a document, and it will be inside the DIRECTORY_DOCUMENTS
                directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS);
                localFile = new File(directory, file);
            } else {  //Or maybe it is a document too, but it could be inside the DIRECTORY_DOWNLOADS
                directory = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                localFile = new File(directory, file);
            }

            return FileProvider.getUriForFile(context, context.getApplicationContext()
                    .getPackageName() + ".fileprovider" + ".hias.examenescazador", localFile);
        }

        return null;
    }

    /**
     * Hands the file's content URI to GlobalCustomUtil.seePDF; a null file yields no URI and an
     * error toast instead, while a file outside the provider's shared paths makes getURIFromFile
     * throw before either branch runs.
     */
    public static void openPDF(Context context, File file) {
        Uri localURI = getURIFromFile(context, file);

        if (localURI != null) {
            GlobalCustomUtil.seePDF(context, localURI);  //Intent to open the PDF with a compatible viewer app
        } else {  //No URI could be built for the file
            Toasty.error(context, R.string.toast_see_pdf, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openPicture(Context context, File file) {
        Uri localURI = getURIFromFile(context, file);
    }

    /**
     * Writes into a Screenshots subfolder of the app's own external Downloads folder. A null or
     * empty bitmap, too little space or a failed write gives null.
     */
    public static File saveBitmapInPublicDownloadDirectory(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            // getByteCount is the uncompressed pixel size, row bytes times height, so the space
            // check below asks for more than the JPEG output will usually take; a bitmap reporting
            // zero bytes is treated like null.
            long memorySize = bitmap.getByteCount();

            if (memorySize != 0L) {
                try {
                    StorageManager localStorageManager = context.getSystemService(StorageManager.class);

                    if (localStorageManager == null) {
                        return null;
                    }

                    // Space is checked on the storage volume that holds the app's external
                    // Downloads folder, the same folder the file is written under.
                    // getAllocatableBytes counts space the system could free by clearing caches.
                    // An IOException from it or from getUuidForPath is recorded and turned into
                    // null.
                    UUID localUUID = localStorageManager.getUuidForPath(context.getExternalFilesDir(
                            Environment.DIRECTORY_DOWNLOADS));
                    long allocable = localStorageManager.getAllocatableBytes(localUUID);

                    if (allocable < memorySize) {
                        new Intent().setAction(StorageManager.ACTION_MANAGE_STORAGE);

                        return null;
                    }
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);

                    return null;
                }

                // Files under this app-specific folder are removed together with the app's other
                // external files when the app is uninstalled.
                String path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).
                        getAbsolutePath() + PRIVATE_DIRECTORY_SCREENSHOT;
                File pathFile = new File(path);

                // The result of mkdirs is ignored. If the folder cannot be made, opening the
                // stream fails, the error is logged and null is returned.
                if (!pathFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    pathFile.mkdirs();
                }

                // The name is the current time formatted with
                // GlobalCustomUtil.FILE_DATETIME_FORMAT plus ".jpg". Two saves whose times format
                // to the same text reuse the name, and FileOutputStream then replaces the earlier
                // file.
                Calendar localCalendar = Calendar.getInstance(GlobalCustomUtil.getTimeZone());
                String fileName = GlobalCustomUtil.FILE_DATETIME_FORMAT.format(localCalendar
                        .getTime()) + ".jpg";
                File file = new File(path, fileName);

                try (FileOutputStream stream = new FileOutputStream(file)) {
                    // Quality 85 on the 0 to 100 scale trades some detail for a smaller file; JPEG
                    // stores no alpha channel, so transparency in the bitmap is lost.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                    stream.flush();
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return null;
                }

                // Returns the File itself, whereas the other save methods return only the file
                // name.
                return file;
            }
        }

        return null;
    }

    /**
     * Writes caller-supplied bytes to the shared Downloads folder when saveInDownloads is true,
     * otherwise to the shared Documents folder, and returns the new file's name or null on
     * failure. memorySize is the caller's size estimate and is used only for the space check; the
     * whole array is written regardless. With showToast each outcome is reported to the user, and
     * with openPDF the saved file is passed to openPDF after writing.
     */
    public static String saveDocumentInPublicDocumentsOrDownloadDirectory(Context context, long memorySize, byte[] bytes,
                                                                          String extension, boolean showToast, boolean openPDF,
                                                                          boolean saveInDownloads) {
        // A null array or a size of zero or less skips all work and, when showToast is set, shows
        // the failure toast from the else branch at the end.
        if (bytes != null && memorySize > 0L) {
            try {
                StorageManager localStorageManager = context.getSystemService(StorageManager.class);

                if (localStorageManager == null) {
                    if (showToast) {
                        Toasty.warning(context, R.string.download_document_ko, Toast.LENGTH_SHORT)
                                .show();
                    }

                    return null;
                }

                // Space is checked on the volume that holds the app's internal files folder, not
                // on the shared folder the file is written to.
                UUID localUUID = localStorageManager.getUuidForPath(context.getFilesDir());
                long allocable = localStorageManager.getAllocatableBytes(localUUID);

                // When fewer bytes can be allocated than memorySize, nothing is written and two
                // warnings are queued, the specific low-space one first; for example, a 5 MB
                // request with 3 MB allocatable returns null here.
                if (allocable < memorySize) {
                    new Intent().setAction(StorageManager.ACTION_MANAGE_STORAGE);
                    if (showToast) {
                        Toasty.warning(context, R.string.download_document_free_space_ko, Toast.LENGTH_SHORT)
                                .show();
                        Toasty.warning(context, R.string.download_document_ko, Toast.LENGTH_SHORT)
                                .show();
                    }

                    return null;
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                if (showToast) {
                    Toasty.warning(context, R.string.download_document_ko, Toast.LENGTH_SHORT)
                            .show();
                    Toasty.warning(context, R.string.download_document_ko, Toast.LENGTH_SHORT)
                            .show();
                }

                return null;
            }

            // The file name is the formatted current time, a dot and the given extension, for
            // instance "pdf".
            Calendar localCalendar = Calendar.getInstance(GlobalCustomUtil.getTimeZone());
            String fileName = GlobalCustomUtil.FILE_DATETIME_FORMAT.format(localCalendar
                    .getTime()) + "." + extension;
            File file;

            // Only the name is returned, so the caller must know which shared folder was chosen;
            // existsFromPath with isDownload or isDocument resolves these same two folders.
            if (saveInDownloads) {
                file = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), fileName);
            } else {
                file = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS), fileName);
            }

            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(bytes);
                // Closing before openPDF makes sure every byte has reached the file before a
                // viewer reads it; the automatic close at the end of the try block then has no
                // further effect.
                stream.close();
                if (openPDF) {
                    openPDF(context, file);
                }
                if (showToast) {
                    Toasty.success(context, R.string.download_document_ok,
                            Toast.LENGTH_SHORT).show();
                }

                return fileName;
            } catch (IOException e) {
                // Opening or writing failed: the error is recorded, one warning toast is shown if
                // requested, and the method falls through to return null.
                FirebaseCrashlytics.getInstance().recordException(e);
                if (showToast) {
                    Toasty.warning(context, R.string.download_document_ko, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else if (showToast) {
            Toasty.warning(context, R.string.download_document_ko, Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    /**
     * Writes bytes into the app's external Pictures folder, in the subfolder of the first set flag
     * in the order Temp, Multimedia, Ads, Portraits, Screenshots, or directly in Pictures when no
     * flag is set. Returns the file's name, or null on failure. It shows no toasts, and it rejects
     * a null extension up front along with null bytes and sizes of zero or less.
     */
    public static String savePictureInPrivatePicturesDirectory(Context context, long memorySize, byte[] bytes, String extension,
                                                               boolean isTemp, boolean isMultimedia, boolean isAds,
                                                               boolean isPortrait, boolean isScreenshot) {
        if (bytes != null && memorySize > 0L && extension != null) {
            try {
                StorageManager localStorageManager = context.getSystemService(StorageManager.class);

                if (localStorageManager == null) {
                    return null;
                }

                // The space check targets the volume of the same app-specific Pictures folder that
                // the file is written under.
                UUID localUUID = localStorageManager.getUuidForPath(context.getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES));
                long allocable = localStorageManager.getAllocatableBytes(localUUID);

                if (allocable < memorySize) {
                    new Intent().setAction(StorageManager.ACTION_MANAGE_STORAGE);

                    return null;
                }

                //This is for checking if the path is one of the predefined inside the FileUtil class
                String insideDirectory = null;
                if (isTemp) {
                    insideDirectory = PRIVATE_DIRECTORY_TEMP;
                } else if (isMultimedia) {
                    insideDirectory = PRIVATE_DIRECTORY_MULTIMEDIA;
                } else if (isAds) {
                    insideDirectory = PRIVATE_DIRECTORY_ANUNCIO;
                } else if (isPortrait) {
                    insideDirectory = PRIVATE_DIRECTORY_PORTRAIT;
                } else if (isScreenshot) {
                    insideDirectory = PRIVATE_DIRECTORY_SCREENSHOT;
                }

                String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                // Only subfolders are created here; the Pictures folder itself comes from
                // getExternalFilesDir, which creates it when needed. If mkdirs fails, opening the
                // stream throws and the catch returns null.
                if (insideDirectory != null) {
                    path += insideDirectory;
                    File pathFile = new File(path);

                    if (!pathFile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        pathFile.mkdirs();
                    }
                }
                Calendar localCalendar = Calendar.getInstance(GlobalCustomUtil.getTimeZone());
                String fileName = GlobalCustomUtil.FILE_DATETIME_FORMAT.format(localCalendar
                        .getTime()) + "." + extension;
                File file = new File(path, fileName);
                // The stream is closed by try-with-resources; a write error propagates to the
                // outer catch, which records it and returns null.
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    stream.write(bytes);
                }

                // A file saved with no flag sits directly in Pictures, and no flag of the lookup
                // methods resolves there, so they cannot reach it by this name.
                return fileName;
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return null;
    }

    /**
     * Follows the same flow as the document variant, but always writes to the shared Pictures
     * folder, uses picture toast texts and requires a non-null extension. It checks allocatable
     * bytes on the internal files volume, writes and closes the file, toasts success if asked and
     * returns the name. existsFromPath with isPicture resolves the same folder.
     */
    public static String savePictureInPublicPicturesDirectory(Context context, long memorySize, byte[] bytes, String extension, boolean showToast) {
        if (bytes != null && memorySize > 0L && extension != null) {
            try {
                StorageManager localStorageManager = context.getSystemService(StorageManager.class);

                if (localStorageManager == null) {
                    if (showToast) {
                        Toasty.warning(context, R.string.download_picture_ko, Toast.LENGTH_SHORT)
                                .show();
                    }

                    return null;
                }

                UUID localUUID = localStorageManager.getUuidForPath(context.getFilesDir());
                long allocable = localStorageManager.getAllocatableBytes(localUUID);

                if (allocable < memorySize) {
                    new Intent().setAction(StorageManager.ACTION_MANAGE_STORAGE);
                    if (showToast) {
                        Toasty.warning(context, R.string.download_picture_free_space_ko, Toast.LENGTH_SHORT)
                                .show();
                        Toasty.warning(context, R.string.download_picture_ko, Toast.LENGTH_SHORT)
                                .show();
                    }

                    return null;
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                if (showToast) {
                    Toasty.warning(context, R.string.download_picture_ko, Toast.LENGTH_SHORT)
                            .show();
                    Toasty.warning(context, R.string.download_picture_ko, Toast.LENGTH_SHORT)
                            .show();
                }

                return null;
            }

            Calendar localCalendar = Calendar.getInstance(GlobalCustomUtil.getTimeZone());
            String fileName = GlobalCustomUtil.FILE_DATETIME_FORMAT.format(localCalendar
                    .getTime()) + "." + extension;
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), fileName);

            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(bytes);
                stream.close();
                if (showToast) {
                    Toasty.success(context, R.string.download_picture_ok,
                            Toast.LENGTH_SHORT).show();
                }

                return fileName;
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                if (showToast) {
                    Toasty.warning(context, R.string.download_picture_ko, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else if (showToast) {
            Toasty.warning(context, R.string.download_picture_ko, Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    /**
     * Writes bytes into the app's external Documents folder: under Documents when isDocument is
     * set, else under Sheets when isSheet is set, else directly in that folder. Returns the file
     * name or null, with no toasts. A file saved with either flag is found again by the lookup
     * methods with isPrivateDocument or isSheet respectively.
     */
    public static String savedDocumentInPrivateDocumentsDirectory(Context context, long memorySize, byte[] bytes, String extension,
                                                                  boolean isDocument, boolean isSheet) {
        if (bytes != null && memorySize > 0L && extension != null) {
            try {
                StorageManager localStorageManager = context.getSystemService(StorageManager.class);

                if (localStorageManager == null) {
                    return null;
                }

                // Allocatable space is read for the volume holding the app's external Pictures
                // folder; an IOException here or from the write below is recorded and gives null.
                UUID localUUID = localStorageManager.getUuidForPath(context.getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES));
                long allocable = localStorageManager.getAllocatableBytes(localUUID);

                if (allocable < memorySize) {
                    new Intent().setAction(StorageManager.ACTION_MANAGE_STORAGE);

                    return null;
                }

                //This is for checking if the path is one of the predefined inside the FileUtil class
                String insideDirectory = null;
                if (isDocument) {
                    insideDirectory = PRIVATE_DIRECTORY_DOCUMENTO;
                } else if (isSheet) {
                    insideDirectory = PRIVATE_DIRECTORY_CUADERNO;
                }

                String path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
                if (insideDirectory != null) {
                    path += insideDirectory;
                    File pathFile = new File(path);

                    if (!pathFile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        pathFile.mkdirs();
                    }
                }
                Calendar localCalendar = Calendar.getInstance(GlobalCustomUtil.getTimeZone());
                String fileName = GlobalCustomUtil.FILE_DATETIME_FORMAT.format(localCalendar
                        .getTime()) + "." + extension;
                File file = new File(path, fileName);
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    stream.write(bytes);
                }

                return fileName;
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return null;
    }
}
