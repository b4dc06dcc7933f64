/*
 * Picks one advertisement for a shared ad panel, shows it, and keeps per-ad counts of views and
 * clicks. setAnuncio hides the panel for ad-free users. Otherwise it keeps the data manager's ads
 * whose friendly URL matches a tag, ranks them with orderAnunciosPorPesos and fills the panel from
 * the first one, or from a sample prompt when none match. The banner comes as Base64 text from the
 * local file table and is decoded by setImageOnImageview, while getImageAnuncio queues a
 * WorkManager download when the stored file is missing or stale. Each display and button click
 * goes through updateAnuncioSeen or updateAnuncioClick, whose counters feed the weights used for
 * ranking.
 */
package com.weldarel.examenescazador.UI.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DBHelpers.FileMobileDbHelper;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;
import com.weldarel.examenescazador.Managers.Modelo.FileMobile;
import com.weldarel.examenescazador.Managers.util.GlobalCustomUtil;
import com.weldarel.examenescazador.Managers.workers.DownloadImageMobileWorker;
import com.weldarel.examenescazador.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class AnuncioUtil {

    private static final String TAG = "AnuncioUtil";

    /**
     * Stores the ad in the sorted map under its weight. When that key is already taken, it retries
     * with the weight raised by 1e-11, so ads with equal weights are all kept, and a later one
     * sorts just after the earlier one. Example: two ads weighing 1.0 end up under 1.0 and
     * 1.00000000001.
     */
    private static void addAnuncioByPeso( TreeMap<Double, AnuncioJSON> mapaPesos, double peso, AnuncioJSON anuncio) {
        if (!mapaPesos.containsKey(peso)) {
            mapaPesos.put(peso, anuncio);
        } else {
            // Force adding second item
            addAnuncioByPeso(mapaPesos, peso+0.00000000001, anuncio);
        }
    }

    /**
     * Returns the ad's stored file row as it is now, or null for a null ad or when no row exists;
     * it never waits for a download. Online, a download is queued when there is no row or no file
     * on disk and the ad has a banner URL, or when the row's download URL differs from the banner
     * URL. In offline mode nothing is queued, and the returned row may point at a missing file.
     */
    public static FileMobile getImageAnuncio(Context context, Controlador controlador, AnuncioJSON anuncioJSON) {

        if (anuncioJSON != null) {

        FileMobile fileMobile = null;
        boolean fileExist = false;
        // If the helper is unavailable, fileMobile stays null and fileExist false, which online
        // forces a download whenever a banner URL exists.
        FileMobileDbHelper fileMobileDbHelper = FileMobileDbHelper.getInstance(context);
        if (fileMobileDbHelper != null) {
            fileMobile = fileMobileDbHelper.getFileMobileByAnuncioId(context, anuncioJSON.getAnuncioId(), false);
            if (fileMobile != null) {
                fileExist = fileMobileDbHelper.existsFileMobileFile(context, fileMobile);
            }
        }
        if (!controlador.isModoOffline()) {
            // QUESTION DOWNLOAD
            boolean forceDownload = ((fileMobile == null) || (!fileExist));
            // A missing row or file calls for a download, but without a banner URL there is
            // nothing to fetch, so the download is dropped.
            if (forceDownload) {
                 if (anuncioJSON.getBannerURL() == null) {
                   forceDownload = false;
                 }
            }
            if (forceDownload) {
                OneTimeWorkRequest workRequestDownload =
                        DownloadImageMobileWorker.getOneTimeWorkRequest(context, anuncioJSON);
                // A fixed unique name with APPEND chains each request after any pending one
                // instead of replacing it, so the downloads for several ads run one after another.
                WorkManager.getInstance(context)
                        .beginUniqueWork("DOWNLOAD_IMAGE_MOBILE_WORKER", ExistingWorkPolicy.APPEND, workRequestDownload).enqueue();
            } else {
                if (fileMobile != null) {
                    if (fileMobile.getDownloadURL() != null) {
                        if (anuncioJSON.getBannerURL() != null) {
                            // The URLs are compared ignoring case, and a mismatch marks the stored
                            // image as stale, so it is fetched again. The old row is still
                            // returned in the meantime.
                            if (!fileMobile.getDownloadURL().toLowerCase().equals(anuncioJSON.getBannerURL().toLowerCase())) {
                                OneTimeWorkRequest workRequestDownload =
                                        DownloadImageMobileWorker.getOneTimeWorkRequest(context, anuncioJSON);
                                WorkManager.getInstance(context)
                                        .beginUniqueWork("DOWNLOAD_IMAGE_MOBILE_WORKER", ExistingWorkPolicy.APPEND, workRequestDownload).enqueue();
                            }
                        }
                    }
                }
            }
        }
        return fileMobile;
        }
        return null;
    }
    
    /**
     * Returns a new list of the ads sorted by ascending weight, and an empty list for empty input.
     * The weight is seen/maxSeen, plus clicks/maxClicks divided by 3, plus, when both dates are
     * set, daysLeft/totalDays divided by 5. Example: 5 of 10 views gives 0.5, 3 of 9 clicks gives
     * 0.111, and 15 of 30 days left gives 0.1, for a total of about 0.711. An ad past its end date
     * gets a negative date term, which moves it forward.
     */
    public static ArrayList<AnuncioJSON> orderAnunciosPorPesos(ArrayList<AnuncioJSON> orderAnunciosPorPesosLista) {

        // Order anuncios
        ArrayList<AnuncioJSON> listaOrdenada = new ArrayList<>();
        TreeMap<Double, AnuncioJSON> mapaPesos = new TreeMap<>();
        // Taken once, so every ad's remaining days are measured against the same instant.
        Date today = new Date();

        for (AnuncioJSON a : orderAnunciosPorPesosLista) {
            int maxVecesVistoExamenes = a.getMaxVecesVistoExamenes();
            int maxVecesClickExamenes = a.getMaxVecesClickExamenes();
            int vecesSeenExamenes = a.getVecesSeenExamenes();
            int vecesClickExamenes = a.getVecesClickExamenes();
            double peso = 0.0;
            // A maximum of zero or less gets a fixed 0.5 instead of the ratio, which also avoids
            // dividing by zero. The same rule holds for clicks below.
            if (maxVecesVistoExamenes > 0) {
                peso += ((double)vecesSeenExamenes / (double)maxVecesVistoExamenes) / 1.0;
            } else {
                peso += 0.5;
            }
            if (maxVecesClickExamenes > 0) {
                peso += ((double)vecesClickExamenes / (double)maxVecesClickExamenes) / 3.0;
            } else {
                peso += 0.5;
            }
            // When both dates are set, ads closer to their end date get a lower weight and come
            // first. Both day counts are truncated to whole days, so 36 hours counts as 1; an ad
            // that lasts less than a day counts as one day long.
            if ((a.getFechaDesde() != null) && (a.getFechaHasta() != null)) {
                // Whole days
                long totalDays = Math.max(1, (a.getFechaHasta().getTime() - a.getFechaDesde().getTime()) / 86400000L);
                // Integer division truncates toward zero, so 36 hours left counts as 1 day and 12
                // hours left counts as 0.
                long daysRestants = (a.getFechaHasta().getTime() - today.getTime()) / 86400000L;
                peso += (double) daysRestants / totalDays / 5.0;
            }
            // A plain put would let an equal weight overwrite an earlier ad, so collisions are
            // resolved by shifting the key.
            addAnuncioByPeso(mapaPesos, peso, a);
        }

        if (!mapaPesos.isEmpty()) {
            // TreeMap values iterate in ascending key order, which is what gives the sorted
            // result.
            listaOrdenada.addAll(mapaPesos.values());
        }
        return listaOrdenada;
    }
    
    /**
     * Fills the ad panel, looking up its views in rootView when it is given and in the activity
     * otherwise. The panel ids must be present in whichever root is searched. Ads flagged as
     * generic discount, special discount or club are excluded, and only those whose friendly URL
     * equals tag, ignoring case, are candidates. The lowest-weighted candidate is shown. This
     * method only reads the stored image and never starts a download.
     */
    public static void setAnuncio(final Controlador controlador, final AppCompatActivity main, final Context context, View rootView, String tag) {

        if (!controlador.getDataManager().isAdsFreeUser(context)) {

            AnuncioJSON anuncio = null;
            ArrayList<AnuncioJSON> anunciosList = new ArrayList<AnuncioJSON>();
            List<AnuncioJSON> anunciosJSON = controlador.getDataManager().recuperarAnuncios(context);
            // With no ads at all, anuncio stays null and the sample panel is shown below.
            if ((anunciosJSON != null) && (!anunciosJSON.isEmpty())) {

                // Filter anuncios
                for (AnuncioJSON a : anunciosJSON) {
                    boolean adFilter = (a.isDescuentoGenerico() || a.isDescuentoEspecial() || a.isClubExamenesCazador());
                    if (!adFilter) {
                        if (a.getFriendlyURL() != null) {
                            if (a.getFriendlyURL().toLowerCase().equals(tag.toLowerCase())) {
                                anunciosList.add(a);
                            }
                        } 
                    }
                }

                ArrayList<AnuncioJSON> listaOrdenadaGestioFirstPage = orderAnunciosPorPesos(anunciosList);
                // The first entry of the ordered list has the lowest weight, meaning it is the
                // least seen and clicked relative to its limits and the nearest to its end date.
                if (listaOrdenadaGestioFirstPage.size() >= 1) {
                    anuncio = listaOrdenadaGestioFirstPage.get(0);
                }
            }

            LinearLayout publicidadLayout = null;
            LinearLayout publicidadTitleImgLy = null;
            AppCompatImageView publicidadImage = null;
            TextView publicidadTitleTxt = null;
            TextView publicidadDescripcionTxt = null;
            TextView publicidadGolinkTxt = null;
            LinearLayout publicidadGolinkButton = null;

            if (rootView != null) {
                publicidadLayout = rootView.findViewById(R.id.ly_publicidad_main_activity);
                publicidadTitleImgLy = rootView.findViewById(R.id.publicidadTitleImgLy);
                publicidadImage = rootView.findViewById(R.id.publicidadTitleImg);
                publicidadTitleTxt = rootView.findViewById(R.id.publicidadTitleTxt);
                publicidadDescripcionTxt = rootView.findViewById(R.id.publicidadDescripcionTxt);

                publicidadGolinkTxt = rootView.findViewById(R.id.publicidadGolinkTxtId);
                publicidadGolinkButton = rootView.findViewById(R.id.publicidadGolinkButtonId);
            } else {
                publicidadLayout = main.findViewById(R.id.ly_publicidad_main_activity);
                publicidadTitleImgLy = main.findViewById(R.id.publicidadTitleImgLy);
                publicidadImage = main.findViewById(R.id.publicidadTitleImg);
                publicidadTitleTxt = main.findViewById(R.id.publicidadTitleTxt);
                publicidadDescripcionTxt = main.findViewById(R.id.publicidadDescripcionTxt);

                publicidadGolinkTxt = main.findViewById(R.id.publicidadGolinkTxtId);
                publicidadGolinkButton = main.findViewById(R.id.publicidadGolinkButtonId);
            }

            if (anuncio != null) {

                String base64Data = null;
                if (anuncio.getBannerURL() != null) {
                    FileMobileDbHelper fileMobileDbHelper = FileMobileDbHelper.getInstance(context);
                    if (fileMobileDbHelper != null) {
                        // Unlike getImageAnuncio, this lookup passes true, and it reads the stored
                        // Base64 bytes. It runs only when the ad has a banner URL.
                        FileMobile fileMobile = fileMobileDbHelper.getFileMobileByAnuncioId(context, anuncio.getAnuncioId(), true);
                        if (fileMobile != null) {
                            base64Data = fileMobile.getBytes();
                        }
                    }
                }
                if (base64Data != null) {
                    setImageOnImageview(main, publicidadImage, base64Data, anuncio);

                    // update image size
                    if ((anuncio.getWidth() > 0) && (anuncio.getHeight() > 0) && (publicidadImage != null)) {
                        final ViewGroup.LayoutParams lp = publicidadImage.getLayoutParams();
                        lp.width = anuncio.getWidth();
                        lp.height = anuncio.getHeight();
                        publicidadImage.requestLayout();
                        publicidadImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    // A centered ad is centered both ways in its row; otherwise it is only
                    // centered vertically.
                    if (anuncio.isCenter()) {
                        publicidadTitleImgLy.setGravity(Gravity.CENTER);
                    } else {
                        publicidadTitleImgLy.setGravity(Gravity.CENTER_VERTICAL);
                    }
                    publicidadImage.setVisibility(View.VISIBLE);
                    publicidadTitleTxt.setVisibility(View.GONE);
                } else {
                    // No tiene imagen añado nombre anunciante
                    if (anuncio.getAnunciante() != null) {
                        // Without an image, the advertiser name takes the image's place as a text
                        // title; with no name either, both are hidden.
                        publicidadImage.setVisibility(View.GONE);
                        publicidadTitleTxt.setText(anuncio.getAnunciante());
                        publicidadTitleTxt.setVisibility(View.VISIBLE);
                    } else {
                        publicidadImage.setVisibility(View.GONE);
                        publicidadTitleTxt.setVisibility(View.GONE);
                    }
                }

                // Descripcion
                if (TextoUtil.isTextoValido(anuncio.getTitulo())) {
                    // Titles flagged as HTML are parsed in compact mode; this fromHtml overload
                    // with a mode flag exists from API level 24.
                    if (anuncio.isTituloHTML()) {
                        publicidadDescripcionTxt.setText(Html.fromHtml(anuncio.getTitulo(), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        publicidadDescripcionTxt.setText(anuncio.getTitulo());
                    }
                    publicidadDescripcionTxt.setVisibility(View.VISIBLE);
                } else {
                    publicidadDescripcionTxt.setVisibility(View.GONE);
                }

                // Permitir click?
                if (TextoUtil.isTextoValido(anuncio.getClickURL())) {
                    // The button action is chosen in order: click URL, then email, then phone.
                    // Only the first valid one is wired, and with none of them the button is
                    // hidden.
                    publicidadGolinkTxt.setText(R.string.publicidad_examenes_cazador_go_to_web_button);
                    publicidadGolinkButton.setVisibility(View.VISIBLE);
                    // Final copies let the anonymous listener capture the values. The click is
                    // recorded before the app leaves for the browser, mail or dialer.
                    final String url = anuncio.getClickURL();
                    final AnuncioJSON anuncioClicked = anuncio;
                    publicidadGolinkButton.setOnClickListener(new CustomSafeClickListener() {
                        @Override
                        public void performClick(View v) {
                            updateAnuncioClick(context, anuncioClicked);
                            GlobalCustomUtil.visitWeb(context, url);
                        }
                    });
                } else if (TextoUtil.isTextoValido(anuncio.getEmail())) {
                    publicidadGolinkTxt.setText(R.string.publicidad_examenes_cazador_send_email_button);
                    publicidadGolinkButton.setVisibility(View.VISIBLE);
                    final String email = anuncio.getEmail();
                    final AnuncioJSON anuncioClicked = anuncio;
                    publicidadGolinkButton.setOnClickListener(new CustomSafeClickListener() {
                        @Override
                        public void performClick(View v) {
                            updateAnuncioClick(context, anuncioClicked);
                            GlobalCustomUtil.sendEmail(context, email);
                        }
                    });
                } else if (TextoUtil.isTextoValido(anuncio.getTelefono())) {
                    publicidadGolinkTxt.setText(R.string.publicidad_examenes_cazador_make_phone_call_button);
                    publicidadGolinkButton.setVisibility(View.VISIBLE);
                    final String phone = anuncio.getTelefono();
                    final AnuncioJSON anuncioClicked = anuncio;
                    publicidadGolinkButton.setOnClickListener(new CustomSafeClickListener() {
                        @Override
                        public void performClick(View v) {
                            updateAnuncioClick(context, anuncioClicked);
                            GlobalCustomUtil.makePhoneCall(context, phone);
                        }
                    });
                } else {
                    publicidadGolinkButton.setVisibility(View.GONE);
                }
                // Hacemos visible ly anuncio
                publicidadLayout.setVisibility(View.VISIBLE);
                // Counted as seen every time the panel is filled with this ad, so redrawing the
                // same screen counts again.
                updateAnuncioSeen(context, anuncio);
            } else {
                // Ejemplo
                publicidadTitleTxt.setText(R.string.publicidad_ejemplo_go_title);
                publicidadTitleTxt.setGravity(Gravity.CENTER);
                publicidadTitleTxt.setVisibility(View.VISIBLE);
                publicidadDescripcionTxt.setText(R.string.publicidad_ejemplo_go_sub_message_body_uno);
                publicidadDescripcionTxt.setGravity(Gravity.CENTER);
                publicidadDescripcionTxt.setVisibility(View.VISIBLE);

                publicidadGolinkTxt.setText(R.string.publicidad_ejemplo_go_button);
                publicidadGolinkButton.setVisibility(View.VISIBLE);
                publicidadGolinkButton.setOnClickListener(new CustomSafeClickListener() {
                    @Override
                    public void performClick(View v) {
                        GlobalCustomUtil.sendEmail(context, "ads@advertising.example");
                    }
                });
                publicidadLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Ad-free users only get the panel hidden; its contents are left untouched.
            LinearLayout publicidadLayout = null;
            if (rootView != null) {
                publicidadLayout = rootView.findViewById(R.id.ly_publicidad_main_activity);
            } else {
                publicidadLayout = main.findViewById(R.id.ly_publicidad_main_activity);
            }
            publicidadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes Base64 image text into a bitmap and shows it, and does nothing if the view, the data
     * or the ad is null. When the ad has a size, a first pass reads only the image bounds so
     * calculateInSampleSize can choose a downsampling factor, and the second pass decodes the
     * smaller bitmap. The view's minimum size is then set to the full display size in pixels.
     */
    public static void setImageOnImageview(final AppCompatActivity main, AppCompatImageView img, String base64Data, AnuncioJSON anuncioJSON) {
        if ((img != null) && (base64Data != null) && (anuncioJSON != null)) {
            byte[] decodedString = Base64.decode(base64Data, Base64.DEFAULT);
            Bitmap decodedByte = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            if ((anuncioJSON.getWidth() > 0) && (anuncioJSON.getHeight() > 0)) {
                // This decodes only the bounds to compute the sample size
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length , options);
                options.inSampleSize = GlobalCustomUtil.calculateInSampleSize(options, anuncioJSON.getWidth(), anuncioJSON.getHeight());
            }
            // Must be reset before the real decode, which otherwise would return no bitmap. When
            // no ad size is given, the default sample size of 1 decodes at full resolution.
            options.inJustDecodeBounds = false;

            decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = main.getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            img.setMinimumHeight(displayMetrics.heightPixels);
            img.setMinimumWidth(displayMetrics.widthPixels);
            // Display decoded image
            img.setImageBitmap(decodedByte);
        }
    }

    /**
     * Stamps the click time, increments the click count on the given object itself, and writes it
     * back to the ad cache. The higher click ratio raises the ad's weight in later rankings.
     */
    public static void updateAnuncioClick(Context context, AnuncioJSON anuncio) {
        if (anuncio != null) {
            anuncio.setLastTimeClickExamenes(new Date());
            anuncio.setVecesClickExamenes(anuncio.getVecesClickExamenes() + 1);
            Controlador.getInstance().cacheUtils.cacheAnuncios.modify(context, anuncio, anuncio);
        }
    }

    /**
     * Same as updateAnuncioClick for views: stamps the time, increments the seen count, and saves
     * the ad to the ad cache.
     */
    public static void updateAnuncioSeen(Context context, AnuncioJSON anuncio) {
        if (anuncio != null) {
            anuncio.setLastTimeSeenExamenes(new Date());
            anuncio.setVecesSeenExamenes(anuncio.getVecesSeenExamenes() + 1);
            Controlador.getInstance().cacheUtils.cacheAnuncios.modify(context, anuncio, anuncio);
        }
    }
}
