package com.weldarel.examenescazador.Managers.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.weldarel.examenescazador.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide helpers: date and duration texts, intents to other apps (web, e-mail, phone, share,
 * store, PDF), app exit and restart, permission results, layout fades and image sampling.
 */
public class GlobalCustomUtil {

    private static final String TAG = "GlobalCustomUtil";

    /**
     * Request code HomeActivity uses to start PonerNotaActivity.
     */
    public static final int ACTIVITY_PONER_NOTA = 3;

    public static final String UPDATE_WEB_URL = "https://play.google.com/store/apps/details?id=com.weldarel.examenescazador";

    /**
     * Bare hour of the day, 0 to 23, in the device's time zone.
     */
    public static final DateFormat HOUR_FORMAT = new SimpleDateFormat("HH", Locale.US);

    /**
     * Stem of the names of the files the app saves, in the app's time zone.
     */
    public static final DateFormat FILE_DATETIME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    static {
        FILE_DATETIME_FORMAT.setTimeZone(getTimeZone());
    }

    public static TimeZone getTimeZone() {
        return TimeZone.getTimeZone("Europe/Madrid");
    }

    /**
     * Date and time in the user's format (order of the date, 12 or 24 hour clock).
     */
    public static String getDateTimeFormat(Context context, Date fecha) {
        return android.text.format.DateFormat.getDateFormat(context).format(fecha) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(fecha);
    }

    /**
     * Duration as "mm:ss", or "hh:mm:ss" from one hour on.
     */
    public static String getDuracionConSegundos(Context context, long millis) {
        long totalSegundos = millis / 1000;
        long horas = totalSegundos / 3600;
        long minutos = (totalSegundos % 3600) / 60;
        long segundos = totalSegundos % 60;
        if (horas > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", horas, minutos, segundos);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutos, segundos);
    }

    /**
     * Fades the layout in (VISIBLE) or out (any other visibility, applied at the end of the
     * fade) over durationMs. A null layout is skipped. A new call replaces a fade still running.
     */
    public static void showOrHideLinearLayoutWithAnimation(final LinearLayout layout, int durationMs, final int visibility) {
        if (layout == null) {
            return;
        }
        layout.animate().cancel();
        if (visibility == View.VISIBLE) {
            if (layout.getVisibility() != View.VISIBLE) {
                layout.setAlpha(0f);
                layout.setVisibility(View.VISIBLE);
            }
            layout.animate().alpha(1f).setDuration(durationMs);
        } else if (layout.getVisibility() != View.VISIBLE) {
            layout.setVisibility(visibility);
            layout.setAlpha(1f);
        } else {
            layout.animate().alpha(0f).setDuration(durationMs).withEndAction(new Runnable() {
                @Override
                public void run() {
                    layout.setVisibility(visibility);
                    layout.setAlpha(1f);
                }
            });
        }
    }

    /**
     * True only when there are results and every one is PERMISSION_GRANTED. An interrupted request
     * comes back with no results and counts as not granted.
     */
    public static boolean hasAllPermissionsGranted(String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app for " + intent, e);
        }
    }

    public static void visitWeb(Context context, String url) {
        startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(Context context, String email) {
        startIntent(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    public static void makePhoneCall(Context context, String phone) {
        startIntent(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Share sheet with the app's store link.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        startIntent(context, Intent.createChooser(intent, context.getString(R.string.home_compartir)));
    }

    /**
     * Opens the store app on the listing of the package named by the url's "id"; without a store
     * app, or without an id, the url opens in the browser.
     */
    public static void goToPlayStore(Context context, String url) {
        String packageName = Uri.parse(url).getQueryParameter("id");
        if (packageName != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No store app, opening " + url);
            }
        }
        visitWeb(context, url);
    }

    /**
     * Opens the PDF in a viewer app, with read access to the uri; a toast when there is none.
     */
    public static void seePDF(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toasty.error(context, R.string.toast_see_pdf, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes every activity of the app's task.
     */
    public static void killApp(AppCompatActivity activity) {
        activity.finishAffinity();
    }

    /**
     * Finishes the given activity, so that the launcher activity the caller then starts in a new
     * task opens afresh.
     */
    public static void prepareToRestartApp(AppCompatActivity activity, Context context) {
        activity.finish();
    }

    /**
     * Largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
