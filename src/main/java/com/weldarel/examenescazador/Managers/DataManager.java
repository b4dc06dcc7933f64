/*
 * Keeps the app's settings, flags and timestamps as key/value pairs in the SharedPreferences
 * instance that CipherSharedPreferencesUtil returns for the application context, fetched again on
 * every call. Most public methods are get/set pairs over one key constant, with timestamps stored
 * as epoch milliseconds and booleans, ints and strings stored natively. Lists and images are
 * turned into JSON with the Gson instance from APIManager and parsed back on read, giving an empty
 * list or null when nothing is stored. A few decision methods compare stored timestamps with the
 * current time. removeDataDataManager combines clearing the store, scheduling a relaunch through
 * AlarmManager and clearing the app's user data.
 */
package com.weldarel.examenescazador.Managers;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import helpers.CheckIconHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldarel.examenescazador.Cipher.CipherSharedPreferencesUtil;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;
import com.weldarel.examenescazador.Managers.Modelo.CustomExamenesCazadorException;
import com.weldarel.examenescazador.Managers.Modelo.ImageMobile;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Instances hold no mutable state of their own; every value lives in the shared preference store,
 * so separate DataManager instances read and write the same data.
 */
public class DataManager {

    private final String TAG = "DataManager";

    /**
     * Identifies the relaunch PendingIntent; with FLAG_CANCEL_CURRENT, an earlier pending intent
     * with this code and a matching intent is cancelled and replaced rather than reused.
     */
    private static final int REQUEST_CODE_REINICIO_AFTER_REBOOT = 223344;
    /**
     * 1 * 1000 = 1000 ms, added to the current wall-clock time to set when the relaunch alarm
     * fires.
     */
    private static final int TIEMPO_REINICIO_AFTER_REBOOT = 1 * 1000;

    /////////// ---------- PREFERENCIAS COMPARTIDAS ---------- ///////////

    private final String email_pref = "email";
    /**
     * These string values are the stored keys themselves; getters and setters find data only
     * through these constants, so changing a value leaves anything saved under the old key
     * unreachable.
     */
    private final String email_sent_link_pref = "email_sent_link_pref";
    private final String sent_email_address_link_pref = "sent_email_address_link_pref";
    private final String firebase_token_pref = "firebase_token_pref";
    private final String ads_free_user_pref = "ads_free_user_pref";
    private final String ads_checked_free_user_pref = "ads_checked_free_user_pref";
    private final String anuncio_pref = "anuncio_pref";

    /**
     * Read back as an int with -1 as default, so a device that never saved a version code never
     * matches a real one.
     */
    private final String version_code = "version_code";
    private final String last_update_available_show = "last_update_available_show";
    private final String last_check_server_available = "last_check_server_available";
    private final String last_connection_with_server = "last_connection_with_server";
    private final String last_sync_anuncios = "last_sync_anuncios";
    private final String last_upgrade_check = "last_upgrade_check";
    private final String last_reload_sync_with_server = "last_reload_sync_with_server"; // ultima vez que se sincronizó con el servidor
    private final String required_clean_and_sync_after_upgrade = "required_clean_and_sync_after_upgrade";
    private final String force_clean_and_sync_after_upgrade = "force_clean_and_sync_after_upgrade";
    private final String encrypted_db_shared_preferences_process_finished = "encrypted_db_shared_preferences_process_finished";

    private final String accepted_last_terms_of_use = "accepted_last_terms_of_use";
    private final String accepted_terms_of_use = "accepted_terms_of_use";
    private final String accepted_last_privacy_policy = "accepted_last_privacy_policy";
    private final String accepted_privacy_policy = "accepted_privacy_policy";

    /**
     * Stored as a string and compared against dataOK rather than kept as a boolean.
     */
    private final String primera_ejecucion_dialog = "primera_ejecucion_dialog";

    /**
     * Combined with an ad id through CheckIconHelper.buildKey, giving one stored entry per ad
     * image.
     */
    private final String image_mobile_imagen_anuncio_prefix = "image_mobile_imagen_anuncio";

    private final String examen_last_download_pref = "examen_last_download_pref";

    private final String first_examenes_downloaded_pref = "first_examenes_downloaded_pref";
    private final String examenes_cazador_worker_last_run = "examenes_cazador_worker_last_run";
    private final String last_sync_examenes_cazador = "last_sync_examenes_cazador";

    private final String user_test = "user_test";
    /**
     * Marker written for the first-run dialog; any other stored string, including the empty
     * default, reads as not shown.
     */
    private final String dataOK = "ok";


    /////////// ---------- MANEJO DATOS ---------- ///////////

    private void commitItem(SharedPreferences.Editor editor) {
        // Every write in this class ends here; apply() updates the in-memory preferences at once
        // and writes to disk in the background, reporting no result, so a failed disk write is not
        // surfaced to callers.
        editor.apply();
    }

    /**
     * Serializes any object to a JSON string with the shared Gson and stores it under key,
     * replacing any earlier value; if the store or editor is null the write is skipped without
     * notice. For example, a List<AnuncioJSON> is stored as one JSON array string.
     */
    private void persistirItem(Context context, String key, Object dato) {
        Gson gson = APIManager.getJSONSharedPreferences();

        SharedPreferences sharedPreferences = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext());

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString(key, gson.toJson(dato));
                commitItem(editor);
            }
        }
    }

    /**
     * Returns the raw stored string, or "" when the key is absent or the store is null; the JSON
     * readers below treat "" as no data.
     */
    private String recuperarItem(Context context, String key) {
        SharedPreferences sharedPreferences = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext());
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, "");
        }
        return "";
    }

    /**
     * Deletes one key; a key that is not present leaves the store unchanged.
     */
    private void removeItem(Context context, String key) {
        SharedPreferences sharedPreferences = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext());
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.remove(key);
                commitItem(editor);
            }
        }
    }

    /**
     * Unlike the private helpers, the public getters call the store without a null check. Defaults
     * when a key was never written: false for booleans, 0 for most timestamps, null for strings,
     * -1 for the version code and the update-shown time.
     */
    public boolean getAcceptedLastPrivacyPolicy(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getBoolean(accepted_last_privacy_policy, false);
    }

    public boolean getAcceptedLastTermsOfUse(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getBoolean(accepted_last_terms_of_use, false);
    }

    public long getAcceptedPrivacyPolicy(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getLong(accepted_privacy_policy, 0L);
    }

    public long getAcceptedTermsOfUse(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getLong(accepted_terms_of_use, 0L);
    }

    /**
     * Returns null, not "", when no address was saved.
     */
    public String getEmailAddress(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getString(email_pref, null);
    }

    public String getEmailAddressSentLink(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getString(email_sent_link_pref, null);
    }

    public boolean getEncryptedDbSharedPreferencesProcessFinished(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getBoolean(encrypted_db_shared_preferences_process_finished, false);
    }

    public long getExamenesCazadorWorkerLastRun(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getLong(examenes_cazador_worker_last_run, 0);
    }

    public String getFirebaseToken(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getString(firebase_token_pref, null);
    }

    public boolean getForceCleanAndSyncAfterUpgrade(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getBoolean(force_clean_and_sync_after_upgrade, false);
    }

    public long getLastCheckServerAvailable(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getLong(last_check_server_available, 0);
    }

    public long getLastConnectionWithServer(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getLong(last_connection_with_server, 0);
    }

    public long getLastReloadSyncWithServer(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getLong(last_reload_sync_with_server, 0);
    }

    public long getLastSyncAnuncios(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getLong(last_sync_anuncios, 0);
    }

    public long getLastSyncExamenesCazador(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getLong(last_sync_examenes_cazador, 0);
    }

    /**
     * The -1 default and the 0 written by a null setLastUpdateAvailableShow both count as never
     * shown in showAvailableUpdate, which tests for values at or below 0.
     */
    public long getLastUpdateAvailableShow(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getLong(last_update_available_show, -1);
    }

    public long getLastUpgradeCheck(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getLong(last_upgrade_check, 0);
    }

    /**
     * Comparing the stored string against dataOK turns a missing key (read as "") into false.
     */
    public boolean getPrimeraEjecucionDialogoMostrado(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getString(primera_ejecucion_dialog, "").equals(dataOK);
    }

    public boolean getRequiredCleanAndSyncAfterUpgrade(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getBoolean(required_clean_and_sync_after_upgrade, false);
    }

    public boolean getSentEmailAddressLink(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getBoolean(sent_email_address_link_pref, false);
    }

    public boolean getTestUser(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getBoolean(user_test, false);
    }

    public int getVersionCode(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getInt(version_code, -1);
    }

    public boolean isAdsFreeUser(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getBoolean(ads_free_user_pref, false);
    }

    public boolean isCheckedAdsFreeUser(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getBoolean(ads_checked_free_user_pref, false);
    }

    /**
     * Returns true when more than 15 minutes (60 * 1000 * 15 = 900000 ms) have passed since the
     * last recorded run. Example: last run at T, now T + 10 min gives diff 600000 and false; T +
     * 16 min gives 960000 and true. A never-recorded run reads as 0, so diff equals the current
     * epoch time and the result is true.
     */
    public boolean isExamenesCazadorWorkerClearRequired(Context context) {
        long lastCheck = getExamenesCazadorWorkerLastRun(context);
        Date now = new Date();
        long diff = now.getTime() - lastCheck;
        return (diff > (60 * 1000 * 15));
    }

    /**
     * Replaces the whole stored list; there is no merge with ads already saved.
     */
    public void persistirAnuncios(Context context, List<AnuncioJSON> anuncios) {
        persistirItem(context, anuncio_pref, anuncios);
    }

    /**
     * The key is built from the literal prefix and the exam id; recuperarExamenLastDownload and
     * eliminarExamenLastDownload build it with the same literal, so all three must stay identical
     * or stored values stop being found.
     */
    public void persistirExamenLastDownload(Context context, long examenCazadorId, long lastDownload) {
        //Store the data
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putLong(CheckIconHelper.buildKey("examen_last_download_pref_", examenCazadorId), lastDownload);
        commitItem(editor);
    }

    /**
     * Written as a native boolean, so it is read with getBoolean rather than through the JSON
     * helpers.
     */
    public void persistirFirstExamenesDownloaded(Context context, boolean firstDownload) {
        //Store the data
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean(first_examenes_downloaded_pref, firstDownload);
        commitItem(editor);
    }

    /**
     * Stored as JSON under a per-ad key; a second call for the same id overwrites the earlier
     * image.
     */
    public void persistirImagenAnuncio(Context context, long anuncioId, ImageMobile imageMobile) {
        persistirItem(context, CheckIconHelper.buildKey(image_mobile_imagen_anuncio_prefix, anuncioId),  imageMobile);
    }

    /**
     * Builds an intent for the given activity's class carrying reloadSplashActivity=true, wraps it
     * in a PendingIntent and sets a one-shot alarm to start it a second later. It does not stop
     * the current process itself. Problems, including a null context or PackageManager, are
     * recorded in Crashlytics instead of being thrown, so callers get no failure signal.
     */
    public void prepareToRestartApp(AppCompatActivity activity, Context context) {
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    Intent mainIntent = new Intent(context, activity.getClass());
                    mainIntent.putExtra("reloadSplashActivity", true);
                    PendingIntent mPendingIntent = null;

                    // PendingIntent.FLAG_IMMUTABLE: pending intent không thể bị thay đổi
                    // PendingIntent.FLAG_MUTABLE: pending intent có thể bị thay đổi
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // From API level 31 a PendingIntent has to declare its mutability, so
                        // FLAG_IMMUTABLE is added there; older releases receive only
                        // FLAG_CANCEL_CURRENT.
                        mPendingIntent = PendingIntent.getActivity(
                                context,
                                REQUEST_CODE_REINICIO_AFTER_REBOOT,
                                mainIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        mPendingIntent = PendingIntent.getActivity(
                                context,
                                REQUEST_CODE_REINICIO_AFTER_REBOOT,
                                mainIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                    }

                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // RTC uses wall-clock time and does not wake the device, so on a sleeping
                    // device the start can come later than now + 1000 ms.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + TIEMPO_REINICIO_AFTER_REBOOT, mPendingIntent);
                } else {
                    // ANALITICA
                    FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("Was not able to restart application, PM null"));
                }
            } else {
                // ANALITICA
                FirebaseCrashlytics.getInstance().recordException(new CustomExamenesCazadorException("Was not able to restart application, Context null"));
            }
        } catch (Exception exception) {
            // ANALITICA
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * An absent key reads as "", which Gson parses to null; that null is replaced by a new empty
     * list, so callers always receive a list. Malformed stored JSON would make fromJson throw, and
     * nothing here catches it.
     */
    public List<AnuncioJSON> recuperarAnuncios(Context context) {
        Gson gson = APIManager.getJSONSharedPreferences();
        Type listType = new TypeToken<List<AnuncioJSON>>() {}.getType();
        List<AnuncioJSON> anuncios = gson.fromJson(recuperarItem(context, anuncio_pref), listType);
        return (anuncios == null ? new ArrayList<>() : anuncios);
    }

    /**
     * Returns -1 when no download time was stored for this exam id, which no stored epoch time can
     * equal.
     */
    public long recuperarExamenLastDownload(Context context, long examenCazadorId) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getLong(CheckIconHelper.buildKey("examen_last_download_pref_", examenCazadorId), -1L);
    }

    public boolean recuperarFirstExamenesDownloaded(Context context) {
        return CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).getBoolean(first_examenes_downloaded_pref, false);
    }

    /**
     * Skips parsing when the stored string is empty and returns null in that case, so callers must
     * handle a missing image.
     */
    public ImageMobile recuperarImagenAnuncio(Context context, long anuncioId) {
        ImageMobile imageMobile = null;

        Gson gson = APIManager.getJSONSharedPreferences();
        String imagen = recuperarItem(context, CheckIconHelper.buildKey(image_mobile_imagen_anuncio_prefix, anuncioId));
        if (imagen != null && (!imagen.equals(""))) {
            imageMobile = gson.fromJson(imagen, ImageMobile.class);
        }
        return imageMobile;
    }

    /**
     * wipeCache takes precedence over isUpgrade: when both are true only the full clear runs. With
     * restart set, the relaunch alarm is scheduled before clearApplicationUserData, because that
     * call erases the app's data and ends its process; its failures go to Crashlytics.
     * requiredSync then marks that a clean-and-sync is needed.
     */
    public void removeDataDataManager(AppCompatActivity activity, Context context, boolean wipeCache, boolean isUpgrade, boolean fullWipe, boolean restart, boolean requiredSync) {
        if (wipeCache) {
            wipeCache(context);
        } else if (isUpgrade) {
            cleanCacheBeforeSyncOrUpgrade(context, false, true);
        }

        if (restart) {
            prepareToRestartApp(activity, context);

            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.clearApplicationUserData();
            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }

        if (requiredSync) {
            setRequiredCleanAndSyncAfterUpgrade(context, true);
        }
    }

    /**
     * True when no reload sync was ever recorded (stored value 0 or less) or when at least 24
     * hours (86400000 ms) have passed since the last upgrade check. Example: upgrade check at T
     * and a sync recorded, now T + 23 h gives false; now T + 25 h gives true.
     */
    public boolean requiredReloadSyncWithServer(Context context) {
        long lastChange = getLastReloadSyncWithServer(context);

        // 24 horas desde la última comprobación de actualización
        return (lastChange <= 0
                || (new Date().getTime() - getLastUpgradeCheck(context) >= 86400000L));
    }

    public void setAcceptedLastPrivacyPolicy(Context context, boolean accepted) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean(accepted_last_privacy_policy, accepted);
        commitItem(editor);
    }

    public void setAcceptedLastTermsOfUse(Context context, boolean accepted) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean(accepted_last_terms_of_use, accepted);
        commitItem(editor);
    }

    /**
     * A null date stores the current time, as do the other timestamp setters below except
     * setLastUpdateAvailableShow.
     */
    public void setAcceptedPrivacyPolicy(Context context, Date acceptedPrivacyPolicy) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        if (acceptedPrivacyPolicy == null) {
            acceptedPrivacyPolicy = new Date();
        }
        editor.putLong(accepted_privacy_policy, acceptedPrivacyPolicy.getTime());
        commitItem(editor);
    }

    public void setAcceptedTermsOfUse(Context context, Date acceptedTermsOfUse) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        if (acceptedTermsOfUse == null) {
            acceptedTermsOfUse = new Date();
        }
        editor.putLong(accepted_terms_of_use, acceptedTermsOfUse.getTime());
        commitItem(editor);
    }

    public void setAdsFreeUser(Context context, boolean isAdsFree) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean(ads_free_user_pref, isAdsFree);
        commitItem(editor);
    }

    public void setCheckedAdsFreeUser(Context context, boolean checkedAdsFreeUser) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean(ads_checked_free_user_pref, checkedAdsFreeUser);
        commitItem(editor);
    }

    public void setEmailAddress(Context context, String emailAddress) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putString(email_pref, emailAddress);
        commitItem(editor);
    }

    public void setEmailAddressSentLink(Context context, String emailAddress) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putString(email_sent_link_pref, emailAddress);
        commitItem(editor);
    }

    public void setEncryptedDbSharedPreferencesProcessFinished(Context context, boolean finished) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean(encrypted_db_shared_preferences_process_finished, finished);
        commitItem(editor);
    }

    /**
     * The stored value feeds isExamenesCazadorWorkerClearRequired, which measures its 15-minute
     * window from it.
     */
    public void setExamenesCazadorWorkerLastRun(Context context, Date lastRun) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        if (lastRun == null) {
            lastRun = new Date();
        }
        editor.putLong(examenes_cazador_worker_last_run, lastRun.getTime());
        commitItem(editor);
    }

    public void setFirebaseToken(Context context, String token) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putString(firebase_token_pref, token);
        commitItem(editor);
    }

    public void setForceCleanAndSyncAfterUpgrade(Context context, boolean forceCleanAndSyncAfterUpgrade) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean(force_clean_and_sync_after_upgrade, forceCleanAndSyncAfterUpgrade);
        commitItem(editor);
    }

    public void setLastCheckServerAvailable(Context context, Date lastCheckServer) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        if (lastCheckServer == null) {
            lastCheckServer = new Date();
        }
        editor.putLong(last_check_server_available, lastCheckServer.getTime());
        commitItem(editor);
    }

    public void setLastConnectionWithServer(Context context, Date lastConnectionWithServer) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        if (lastConnectionWithServer == null) {
            lastConnectionWithServer = new Date();
        }
        editor.putLong(last_connection_with_server, lastConnectionWithServer.getTime());
        commitItem(editor);
    }

    /**
     * Only the presence of this value matters to requiredReloadSyncWithServer, which checks it
     * against 0 and measures elapsed time from the upgrade check.
     */
    public void setLastReloadSyncWithServer(Context context, Date lastReloadSync) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        if (lastReloadSync == null) {
            lastReloadSync = new Date();
        }
        editor.putLong(last_reload_sync_with_server, lastReloadSync.getTime());
        commitItem(editor);
    }

    public void setLastSyncAnuncios(Context context, Date lastSyncAnuncios) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        if (lastSyncAnuncios == null) {
            lastSyncAnuncios = new Date();
        }
        editor.putLong(last_sync_anuncios, lastSyncAnuncios.getTime());
        commitItem(editor);
    }

    public void setLastSyncExamenesCazador(Context context, Date lastSyncExamenesCazador) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        if (lastSyncExamenesCazador == null) {
            lastSyncExamenesCazador = new Date();
        }
        editor.putLong(last_sync_examenes_cazador, lastSyncExamenesCazador.getTime());
        commitItem(editor);
    }

    /**
     * A null date stores 0 instead of the current time, which showAvailableUpdate reads as never
     * shown, so its next call returns true.
     */
    public void setLastUpdateAvailableShow(Context context, Date lastUpdateAvailableShow) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        if (lastUpdateAvailableShow != null) {
            editor.putLong(last_update_available_show, lastUpdateAvailableShow.getTime());
        } else {
            editor.putLong(last_update_available_show, 0);
        }
        commitItem(editor);
    }

    /**
     * The stored time is the start of the 24-hour window that requiredReloadSyncWithServer
     * measures.
     */
    public void setLastUpgradeCheck(Context context, Date lastUpgradeCheck) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        if (lastUpgradeCheck == null) {
            lastUpgradeCheck = new Date();
        }
        editor.putLong(last_upgrade_check, lastUpgradeCheck.getTime());
        commitItem(editor);
    }

    /**
     * Takes no value: it can only mark the dialog as shown; the mark goes away only when the key
     * is removed, for example by wipeCache.
     */
    public void setPrimeraEjecucionDialogoMostrado(Context context) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putString(primera_ejecucion_dialog, dataOK);
        commitItem(editor);
    }

    public void setRequiredCleanAndSyncAfterUpgrade(Context context, boolean required) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean(required_clean_and_sync_after_upgrade, required);
        commitItem(editor);
    }

    public void setSentEmailAddressLink(Context context, boolean validEmailSent) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean(sent_email_address_link_pref, validEmailSent);
        commitItem(editor);
    }

    public void setTestUser(Context context, boolean testUser) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putBoolean(user_test, testUser);
        commitItem(editor);
    }

    /**
     * Stored with putInt, so it has to be read with getInt as getVersionCode does; reading it as
     * another type would throw.
     */
    public void setVersionCode(Context context, int versionCode) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();
        editor.putInt(version_code, versionCode);
        commitItem(editor);
    }

    /**
     * Returns true when the notice was never shown (stored value 0 or less) or when at least 7
     * days (604800000 ms) have passed. Example: shown at T, now T + 3 days gives diff 259200000
     * and false; now T + 7 days gives 604800000 and true.
     */
    public boolean showAvailableUpdate(Context context) {
        long lastShowAvailableUpdate = getLastUpdateAvailableShow(context);
        Date now = new Date();

        long diff = now.getTime() - lastShowAvailableUpdate;

        // 7 días entre avisos de actualización
        return (lastShowAvailableUpdate <= 0
                    || (diff >= 604800000L));
    }

    /**
     * Clears every key in the store, not just cached content: terms and privacy acceptance, email,
     * token, version code and all flags and timestamps revert to their getter defaults.
     */
    public void wipeCache(Context context) {
        SharedPreferences.Editor editor = CipherSharedPreferencesUtil.Companion.getEncryptedSharedPreferences(context.getApplicationContext()).edit();

        if (editor != null) {
            editor.clear();
            commitItem(editor);
        }
    }

    public void cleanCacheBeforeSyncOrUpgrade(Context context, boolean fullClean, boolean isUpgrade) {
    }

    /**
     * Builds the same key as persistirExamenLastDownload, so afterwards
     * recuperarExamenLastDownload returns -1 for this exam.
     */
    public void eliminarExamenLastDownload(Context context, long examenCazadorId) {
        removeItem(context, CheckIconHelper.buildKey("examen_last_download_pref_", examenCazadorId));
    }

    /**
     * After removal, recuperarFirstExamenesDownloaded returns its default of false.
     */
    public void eliminarFirstExamenesDownloaded(Context context) {
        removeItem(context, first_examenes_downloaded_pref);
    }

    /**
     * After removal, recuperarImagenAnuncio returns null for this ad id.
     */
    public void eliminarImagenAnuncio(Context context, long anuncioId) {
        removeItem(context, CheckIconHelper.buildKey(image_mobile_imagen_anuncio_prefix, anuncioId));
    }

}
