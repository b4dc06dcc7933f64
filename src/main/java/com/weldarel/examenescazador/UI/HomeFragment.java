/*
 * Builds the home screen: up to four exam cards from the local exam store, up to five ad slots
 * from stored ads, footer links and the version label. onCreateView only inflates the layout and
 * looks up views. onResume binds the data each time the screen returns. It calls setExamenes
 * before setPublicidad because the active-exam count stored in numeroExamenesActivos caps how many
 * ad slots are filled. Every tap handler goes through CustomSafeClickListener and calls
 * checkFragmentAndReloadIfRequired, then records an ad click or opens a page, mail, call, store
 * listing or exam activity, using the mContext and mActivity cached by the lifecycle methods.
 */
package com.weldarel.examenescazador.UI;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.BuildConfig;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DBHelpers.ExamenDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.FileMobileDbHelper;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;
import com.weldarel.examenescazador.Managers.Modelo.Examen;
import com.weldarel.examenescazador.Managers.Modelo.FileMobile;
import com.weldarel.examenescazador.Managers.util.GlobalCustomUtil;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Utils.AnuncioUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one field per view of each fixed card and slot rather than using an adapter, so the layout
 * bounds what can be shown: four exam cards and five ad slots.
 */
public class HomeFragment extends BaseFragment implements Serializable {

    public static final String TAG = "HomeFragment";

    /**
     * Cached host activity and context. They are reassigned in onAttach, onCreateView and
     * onResume, and click handlers read them when tapped.
     */
    private AppCompatActivity mActivity;
    private Context mContext;

    /**
     * Action buttons of the five ad slots, with the index matching the slot. setAnuncioPublicidad
     * shows them, hides them and replaces their listeners.
     */
    public LinearLayout publicidadGolinkButton0;
    public LinearLayout publicidadGolinkButton1;
    public LinearLayout publicidadGolinkButton2;
    public LinearLayout publicidadGolinkButton3;
    public LinearLayout publicidadGolinkButton4;

    /**
     * progressBar covers the whole onResume load. pbExamenes covers only the exam cards and is
     * hidden only at the end of setExamenes.
     */
    private ProgressBar progressBar;
    private ProgressBar pbExamenes;

    /**
     * Views of exam card 0. This card doubles as the no-exams notice, so setExamenes rewrites its
     * buttons, separator and text color. The separators of cards 1 to 3 are looked up but not
     * changed in this class.
     */
    private LinearLayout lyExamen0;
    private TextView txtTituloExamen0;
    private TextView txtDescripcionExamen0;
    private TextView txtPracticarExamen0Go;
    private TextView txtSimularExamen0Go;
    private TextView txtPracticasExamen0Go;
    private View separateViewPracticasExamen0Go;
    private LinearLayout lyExamen1;
    private TextView txtTituloExamen1;
    private TextView txtDescripcionExamen1;
    private TextView txtPracticarExamen1Go;
    private TextView txtSimularExamen1Go;
    private TextView txtPracticasExamen1Go;
    private View separateViewPracticasExamen1Go;
    private LinearLayout lyExamen2;
    private TextView txtTituloExamen2;
    private TextView txtDescripcionExamen2;
    private TextView txtPracticarExamen2Go;
    private TextView txtSimularExamen2Go;
    private TextView txtPracticasExamen2Go;
    private View separateViewPracticasExamen2Go;
    private LinearLayout lyExamen3;
    private TextView txtTituloExamen3;
    private TextView txtDescripcionExamen3;
    private TextView txtPracticarExamen3Go;
    private TextView txtSimularExamen3Go;
    private TextView txtPracticasExamen3Go;
    private View separateViewPracticasExamen3Go;
    /**
     * Number of exam cards filled by the last setExamenes, from 0 to 4. setPublicidad reads it to
     * cap the ad slots, and setNoExamenes leaves it unchanged.
     */
    private int numeroExamenesActivos;

    /**
     * Views of ad slot 0: outer container, the row holding image and title, banner image, title
     * text, description and action label. Slots 1 to 4 repeat the same set.
     */
    private LinearLayout lyPublicidad0;
    private LinearLayout lyImgTituloPublicidad0;
    private AppCompatImageView imgPublicidad0;
    private TextView txtTituloPublicidad0;
    private TextView txtDescripcionPublicidad0;
    private TextView txtPublicidad0Go;

    private LinearLayout lyPublicidad1;
    private LinearLayout lyImgTituloPublicidad1;
    private AppCompatImageView imgPublicidad1;
    private TextView txtTituloPublicidad1;
    private TextView txtDescripcionPublicidad1;
    private TextView txtPublicidad1Go;

    private LinearLayout lyPublicidad2;
    private LinearLayout lyImgTituloPublicidad2;
    private AppCompatImageView imgPublicidad2;
    private TextView txtTituloPublicidad2;
    private TextView txtDescripcionPublicidad2;
    private TextView txtPublicidad2Go;

    private LinearLayout lyPublicidad3;
    private LinearLayout lyImgTituloPublicidad3;
    private AppCompatImageView imgPublicidad3;
    private TextView txtTituloPublicidad3;
    private TextView txtDescripcionPublicidad3;
    private TextView txtPublicidad3Go;

    private LinearLayout lyPublicidad4;
    private LinearLayout lyImgTituloPublicidad4;
    private AppCompatImageView imgPublicidad4;
    private TextView txtTituloPublicidad4;
    private TextView txtDescripcionPublicidad4;
    private TextView txtPublicidad4Go;

    private TextView txtVersion;
    private AppCompatImageView imgDianary;

    /**
     * Anonymous listeners call this with HomeFragment.this, so they read mContext at tap time and
     * get the value last stored by onResume, not one captured when the listener was built.
     */
    public static Context getFragmentContext(HomeFragment fragment) {

        return fragment.mContext;

    }

    //region Anuncios
    private List<AnuncioJSON> filtrarAnuncios(List<AnuncioJSON> anuncios) {

        // Keeps only dashboard ads. Anything flagged as generic discount, special discount or club
        // is dropped, and the rest must have a friendlyURL equal to the dashboard key, ignoring
        // case. Always returns a list, empty for null or empty input, so setPublicidad can call
        // size() without a null check.
        ArrayList<AnuncioJSON> anunciosFiltrados = new ArrayList<>();

        if (anuncios != null && !anuncios.isEmpty()) {

            for (AnuncioJSON anuncio : anuncios) {

                if (!anuncio.isDescuentoGenerico() && !anuncio.isDescuentoEspecial() && !anuncio.isClubExamenesCazador()) {

                    if (anuncio.getFriendlyURL() != null && anuncio.getFriendlyURL().toLowerCase().equals("examenes-cazador-dashboard".toLowerCase())) {

                        anunciosFiltrados.add(anuncio);

                    }

                }

            }

            // The order returned here decides slot placement: element 0 goes to slot 0, element 1
            // to slot 1, and so on.
            anunciosFiltrados = AnuncioUtil.orderAnunciosPorPesos(anunciosFiltrados);

        }

        return anunciosFiltrados;

    }

    /**
     * Binds one ad into one slot, or the built-in sample ad when anuncio is null. The visual is
     * the cached banner if stored bytes exist, else the advertiser name, else neither. The action
     * is the click URL first, then email, then phone, else the button is hidden. For example, an
     * ad with no URL, an email and a phone gets the send-email label and opens mail, and the phone
     * is ignored.
     */
    private void setAnuncioPublicidad(final AnuncioJSON anuncio,
                                      AppCompatImageView imgPublicidad, LinearLayout lyImgTituloPublicidad, TextView txtTituloPublicidad,
                                      TextView txtDescripcionPublicidad, TextView txtGolink, LinearLayout golinkButton) {

        if (anuncio != null) {

            FileMobile fileMobile;

            String fileBytes = null;

            // The banner comes only from bytes cached for this ad id by FileMobileDbHelper. A
            // banner URL with nothing cached falls back to the text title below.
            if (anuncio.getBannerURL() != null) {

                FileMobileDbHelper fileMobileDbHelper = FileMobileDbHelper.getInstance(mContext);

                if (fileMobileDbHelper != null) {

                    fileMobile = fileMobileDbHelper.getFileMobileByAnuncioId(mContext, anuncio.getAnuncioId(), true);

                    if (fileMobile != null) {

                        fileBytes = fileMobile.getBytes();

                    }

                }

            }

            if (fileBytes != null) {

                AnuncioUtil.setImageOnImageview((HomeActivity) mActivity, imgPublicidad, fileBytes, anuncio);

                // Width and height go straight into the layout params, which Android reads as
                // pixels, and requestLayout applies them. A zero or negative value in either keeps
                // the layout's own size. CENTER_INSIDE scales the image down uniformly to fit,
                // never cropping it.
                if (anuncio.getWidth() > 0 && anuncio.getHeight() > 0 && imgPublicidad != null) {

                    ViewGroup.LayoutParams layoutParams = imgPublicidad.getLayoutParams();
                    layoutParams.width = anuncio.getWidth();
                    layoutParams.height = anuncio.getHeight();

                    imgPublicidad.requestLayout();

                    imgPublicidad.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                }

                // isCenter chooses between full centering and vertical-only centering of the image
                // row.
                if (anuncio.isCenter()) {

                    lyImgTituloPublicidad.setGravity(Gravity.CENTER);

                } else {

                    lyImgTituloPublicidad.setGravity(Gravity.CENTER_VERTICAL);

                }

                imgPublicidad.setVisibility(View.VISIBLE);

                // Image and title are exclusive: a shown banner hides the text title.
                txtTituloPublicidad.setVisibility(View.GONE);

            } else {

                // Without a cached banner, the advertiser name, if present, stands in for the
                // image. Otherwise both image and title are hidden.
                if (anuncio.getAnunciante() != null) {

                    imgPublicidad.setVisibility(View.GONE);

                    txtTituloPublicidad.setText(anuncio.getAnunciante());

                    txtTituloPublicidad.setVisibility(View.VISIBLE);

                } else {

                    imgPublicidad.setVisibility(View.GONE);

                    txtTituloPublicidad.setVisibility(View.GONE);

                }

            }

            // The ad's titulo fills the description view, parsed as compact HTML when isTituloHTML
            // is set. A null titulo hides the view.
            if (anuncio.getTitulo() != null) {

                if (anuncio.isTituloHTML()) {

                    txtDescripcionPublicidad.setText(Html.fromHtml(anuncio.getTitulo(), Html.FROM_HTML_MODE_COMPACT));

                } else {

                    txtDescripcionPublicidad.setText(anuncio.getTitulo());

                }

                txtDescripcionPublicidad.setVisibility(View.VISIBLE);

            } else {

                txtDescripcionPublicidad.setVisibility(View.GONE);

            }

            // setOnClickListener replaces the previous listener, so rebinding on every onResume
            // never stacks handlers on one button. An empty string counts as no URL, and the email
            // and phone checks below treat empty strings the same way.
            if (anuncio.getClickURL() != null && anuncio.getClickURL().length() > 0) {

                txtGolink.setText(R.string.publicidad_examenes_cazador_go_to_web_button);

                golinkButton.setVisibility(View.VISIBLE);

                final String clickURL = anuncio.getClickURL();

                golinkButton.setOnClickListener(new CustomSafeClickListener() {
                    @Override
                    public void performClick(View v) {

                        // The click is recorded through AnuncioUtil before the page opens, so it
                        // counts even if no browser handles the link.
                        AnuncioUtil.updateAnuncioClick(getFragmentContext(HomeFragment.this), anuncio);

                        checkFragmentAndReloadIfRequired();

                        GlobalCustomUtil.visitWeb(getFragmentContext(HomeFragment.this), clickURL);

                    }
                });

            } else {

                // Email is used only when the ad has no click URL.
                if (anuncio.getEmail() != null && anuncio.getEmail().length() > 0) {

                    txtGolink.setText(R.string.publicidad_examenes_cazador_send_email_button);

                    golinkButton.setVisibility(View.VISIBLE);

                    final String emailAnuncio = anuncio.getEmail();

                    golinkButton.setOnClickListener(new CustomSafeClickListener() {
                        @Override
                        public void performClick(View v) {

                            AnuncioUtil.updateAnuncioClick(getFragmentContext(HomeFragment.this), anuncio);

                            checkFragmentAndReloadIfRequired();

                            GlobalCustomUtil.sendEmail(getFragmentContext(HomeFragment.this), emailAnuncio);

                        }
                    });

                } else {

                    // Phone is the last choice, used only when there is neither a URL nor an
                    // email.
                    if (anuncio.getTelefono() != null && anuncio.getTelefono().length() > 0) {

                        txtGolink.setText(R.string.publicidad_examenes_cazador_make_phone_call_button);

                        golinkButton.setVisibility(View.VISIBLE);

                        final String telfAnuncio = anuncio.getTelefono();

                        golinkButton.setOnClickListener(new CustomSafeClickListener() {
                            @Override
                            public void performClick(View v) {

                                AnuncioUtil.updateAnuncioClick(getFragmentContext(HomeFragment.this), anuncio);

                                checkFragmentAndReloadIfRequired();

                                GlobalCustomUtil.makePhoneCall(getFragmentContext(HomeFragment.this), telfAnuncio);

                            }

                        });

                    } else {

                        // With no way to contact the advertiser, the action button is hidden.
                        golinkButton.setVisibility(View.GONE);

                    }

                }

            }

            // Records a view every time the slot is bound, which happens on each onResume while
            // ads are shown, not once per ad.
            AnuncioUtil.updateAnuncioSeen(mContext, anuncio);

        } else { // PUBLICIDAD EJEMPLO

            // Sample content for a slot without a real ad. It centers title and description,
            // offers an email to a fixed address, and records neither seen nor click counts.
            txtTituloPublicidad.setText(R.string.publicidad_ejemplo_go_title);
            txtTituloPublicidad.setGravity(Gravity.CENTER);
            txtTituloPublicidad.setVisibility(View.VISIBLE);

            txtDescripcionPublicidad.setText(R.string.publicidad_ejemplo_go_sub_message_body_uno);
            txtDescripcionPublicidad.setGravity(Gravity.CENTER);
            txtDescripcionPublicidad.setVisibility(View.VISIBLE);

            txtGolink.setText(R.string.publicidad_ejemplo_go_button);

            golinkButton.setVisibility(View.VISIBLE);

            golinkButton.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {

                    checkFragmentAndReloadIfRequired();

                    GlobalCustomUtil.sendEmail(getFragmentContext(HomeFragment.this), "ads@company.example");

                }
            });

        }

    }
    //endregion

    private void setExamen(final Examen examen, TextView txtTituloExamenGo, TextView txtDescripcionExamenGo, TextView txtPracticarExamenGo, TextView txtSimularExamenGo, TextView txtPracticasExamenGo) {

        // A null title or description leaves the text the card already holds, such as the layout
        // default or an earlier exam's text.
        if (examen.getTitulo() != null) {

            txtTituloExamenGo.setText(examen.getTitulo());

        }

        if (examen.getDescripcion() != null) {

            txtDescripcionExamenGo.setText(examen.getDescripcion());

        }

        // PRACTICAR
        if (txtPracticarExamenGo != null) {

            // Practicar opens TemasActivity with the whole Examen as the "examen" extra.
            // REORDER_TO_FRONT brings an already running instance forward instead of stacking a
            // new one. Simular and Practicas below do the same with ResponderActivity and
            // PracticasActivity, and each button is wired only when its view exists.
            txtPracticarExamenGo.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {

                    checkFragmentAndReloadIfRequired();

                    Intent temasActivityIntent = new Intent(getFragmentContext(HomeFragment.this), TemasActivity.class);
                    temasActivityIntent.putExtra("examen", examen);
                    temasActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(temasActivityIntent);

                }

            });

        }

        // SIMULAR
        if (txtSimularExamenGo != null) {

            txtSimularExamenGo.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {

                    checkFragmentAndReloadIfRequired();

                    Intent responderActivityIntent = new Intent(getFragmentContext(HomeFragment.this), ResponderActivity.class);
                    responderActivityIntent.putExtra("examen", examen);
                    responderActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(responderActivityIntent);

                }

            });

        }

        // PRACTICAS
        if (txtPracticasExamenGo != null) {

            txtPracticasExamenGo.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {

                    checkFragmentAndReloadIfRequired();

                    Intent practicasActivityIntent = new Intent(getFragmentContext(HomeFragment.this), PracticasActivity.class);
                    practicasActivityIntent.putExtra("examen", examen);
                    practicasActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(practicasActivityIntent);

                }

            });

        }

    }

    private void setExamenes() {

        // Reads every stored exam. Only those with isActivo set are kept, in the order the helper
        // returns them.
        List<Examen> examenes = ExamenDbHelper.getInstance(mContext).getExamenes(mContext);

        Examen examen0 = null;
        Examen examen1 = null;
        Examen examen2 = null;
        Examen examen3 = null;
        List<Examen> examenesActivos = new ArrayList<>();

        if (examenes != null && !examenes.isEmpty()) {

            for (Examen examen : examenes) {

                if (examen.isActivo()) {

                    examenesActivos.add(examen);

                }

            }

        }

        // Active exams go to cards in list order, the first four when there are more.
        numeroExamenesActivos = 0;
        // For example, six active exams fill all four cards with the first four and store 4. Two
        // fill cards 0 and 1, and the code below hides cards 2 and 3. None leaves all four null
        // and the count at 0.
        if (examenesActivos.size() >= 4) {

            examen0 = examenesActivos.get(0);
            examen1 = examenesActivos.get(1);
            examen2 = examenesActivos.get(2);
            examen3 = examenesActivos.get(3);

            numeroExamenesActivos = 4;

        } else {

            if (examenesActivos.size() == 3) {

                examen0 = examenesActivos.get(0);
                examen1 = examenesActivos.get(1);
                examen2 = examenesActivos.get(2);

                numeroExamenesActivos = 3;

            } else {

                if (examenesActivos.size() == 2) {

                    examen0 = examenesActivos.get(0);
                    examen1 = examenesActivos.get(1);

                    numeroExamenesActivos = 2;

                } else if (examenesActivos.size() == 1) {

                    examen0 = examenesActivos.get(0);

                    numeroExamenesActivos = 1;

                }

            }

        }

        // EXAMEN 0
        if (examen0 != null) {

            setExamen(examen0, txtTituloExamen0, txtDescripcionExamen0, txtPracticarExamen0Go, txtSimularExamen0Go, txtPracticasExamen0Go);

            // Undoes the notice below, which an earlier bind may have left on this card.
            txtPracticarExamen0Go.setVisibility(View.VISIBLE);
            txtSimularExamen0Go.setVisibility(View.VISIBLE);
            separateViewPracticasExamen0Go.setVisibility(View.VISIBLE);
            txtPracticasExamen0Go.setText(R.string.home_examen_practicas);
            txtPracticasExamen0Go.setTextColor(mContext.getColor(R.color.main_color));

            lyExamen0.setVisibility(View.VISIBLE);

        } else {

            lyExamen0.setVisibility(View.GONE);

        }

        // EXAMEN 1
        if (examen1 != null) {

            // Cards 1 to 3 never host the notice, so only their text and listeners need
            // refreshing.
            setExamen(examen1, txtTituloExamen1, txtDescripcionExamen1, txtPracticarExamen1Go, txtSimularExamen1Go, txtPracticasExamen1Go);

            lyExamen1.setVisibility(View.VISIBLE);

        } else {

            lyExamen1.setVisibility(View.GONE);

        }

        // EXAMEN 2
        if (examen2 != null) {

            setExamen(examen2, txtTituloExamen2, txtDescripcionExamen2, txtPracticarExamen2Go, txtSimularExamen2Go, txtPracticasExamen2Go);

            lyExamen2.setVisibility(View.VISIBLE);

        } else {

            lyExamen2.setVisibility(View.GONE);

        }

        // EXAMEN 3
        if (examen3 != null) {

            setExamen(examen3, txtTituloExamen3, txtDescripcionExamen3, txtPracticarExamen3Go, txtSimularExamen3Go, txtPracticasExamen3Go);

            lyExamen3.setVisibility(View.VISIBLE);

        } else {

            lyExamen3.setVisibility(View.GONE);

        }

        // With no active exams, card 0 is shown again as a notice even though it was just hidden.
        // Its practice and simulate buttons and its separator are hidden, and the third button
        // becomes a warning-colored link that asks HomeActivity to fetch exams from the service.
        if (numeroExamenesActivos == 0) {

            txtTituloExamen0.setText(mContext.getString(R.string.txt_examen_no_hay_titulo));

            txtDescripcionExamen0.setText(Html.fromHtml(mContext.getString(R.string.txt_examen_no_hay_descripcion), Html.FROM_HTML_MODE_COMPACT));

            txtPracticarExamen0Go.setVisibility(View.GONE);
            txtSimularExamen0Go.setVisibility(View.GONE);

            separateViewPracticasExamen0Go.setVisibility(View.GONE);

            txtPracticasExamen0Go.setText(R.string.txt_examen_comprobar_disponibilidad_examenes);

            txtPracticasExamen0Go.setTextColor(mContext.getColor(R.color.toastyWarningTextColor));

            txtPracticasExamen0Go.setVisibility(View.VISIBLE);

            // This listener replaces the Practicas handler on card 0. setExamen restores the
            // normal one once an active exam exists.
            txtPracticasExamen0Go.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {

                    checkFragmentAndReloadIfRequired();

                    ((HomeActivity) mActivity).updateExamenesFromService();

                }

            });

            lyExamen0.setVisibility(View.VISIBLE);

        }

        // pbExamenes is hidden only here, so the exam spinner stays visible when onResume takes
        // the setNoExamenes path.
        if (pbExamenes != null) {

            pbExamenes.setVisibility(View.GONE);

        }

    }

    /**
     * Wires the share, website and Instagram icons. All three views must exist in rootView,
     * because each is used without a null check.
     */
    private void setFooterButtons(View rootView) {

        AppCompatImageView imgFooterShare = rootView.findViewById(R.id.imgShare);
        AppCompatImageView imgFooterWeb = rootView.findViewById(R.id.imgWeb);
        AppCompatImageView imgFooterInstagram = rootView.findViewById(R.id.imgInstagram);

        imgFooterShare.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {

                checkFragmentAndReloadIfRequired();

                GlobalCustomUtil.shareApp(getFragmentContext(HomeFragment.this));

            }

        });

        imgFooterWeb.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {

                checkFragmentAndReloadIfRequired();

                final String url = "https://www.hunting-exams.example";

                GlobalCustomUtil.visitWeb(getFragmentContext(HomeFragment.this), url);

            }

        });

        imgFooterInstagram.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {

                // The same profile URL serves two routes: an intent pinned to the Instagram app
                // package, or the browser through visitWeb.
                final String instagramURL = "http://instagram.com/_u/app_account";
                Uri instagramUri = Uri.parse(instagramURL);

                checkFragmentAndReloadIfRequired();

                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, instagramUri);
                instagramIntent.setPackage("com.instagram.android");

                // resolveActivity returns null when nothing in that package handles the link, and
                // the browser is used instead. The catch covers a start that still fails after
                // resolution succeeded, falling back the same way.
                if (instagramIntent.resolveActivity(getFragmentContext(HomeFragment.this).getPackageManager()) != null) {

                    try {

                        startActivity(instagramIntent);

                    } catch (ActivityNotFoundException e) {

                        GlobalCustomUtil.visitWeb(getFragmentContext(HomeFragment.this), instagramURL);

                    }

                } else {

                    GlobalCustomUtil.visitWeb(getFragmentContext(HomeFragment.this), instagramURL);

                }

            }

        });

    }

    /**
     * Hides every exam card while no first exam download has been recorded. numeroExamenesActivos
     * is not reset here, so setPublicidad uses the last count from setExamenes, or 0 if it never
     * ran.
     */
    private void setNoExamenes() {

        lyExamen0.setVisibility(View.GONE);
        lyExamen1.setVisibility(View.GONE);
        lyExamen2.setVisibility(View.GONE);
        lyExamen3.setVisibility(View.GONE);

    }

    private void setPublicidad() {

        // Stored ads come from the data manager, then filtrarAnuncios keeps and orders the
        // dashboard ones.
        List<AnuncioJSON> anuncios = filtrarAnuncios(controller.getDataManager().recuperarAnuncios(mContext));

        AnuncioJSON anuncio0 = null;
        AnuncioJSON anuncio1 = null;
        AnuncioJSON anuncio2 = null;
        AnuncioJSON anuncio3 = null;
        AnuncioJSON anuncio4 = null;

        // Slots are filled from the front. With three ads, anuncio0 to anuncio2 get elements 0 to
        // 2 and the rest stay null, and setAnuncioPublicidad shows the sample ad for a null one.
        if (anuncios.size() >= 5) {

            anuncio0 = anuncios.get(0);
            anuncio1 = anuncios.get(1);
            anuncio2 = anuncios.get(2);
            anuncio3 = anuncios.get(3);
            anuncio4 = anuncios.get(4);

        } else {

            if (anuncios.size() >= 4) {

                anuncio0 = anuncios.get(0);
                anuncio1 = anuncios.get(1);
                anuncio2 = anuncios.get(2);
                anuncio3 = anuncios.get(3);

            } else {

                if (anuncios.size() >= 3) {

                    anuncio0 = anuncios.get(0);
                    anuncio1 = anuncios.get(1);
                    anuncio2 = anuncios.get(2);

                } else {

                    if (anuncios.size() >= 2) {

                        anuncio0 = anuncios.get(0);
                        anuncio1 = anuncios.get(1);

                    } else {

                        if (anuncios.size() >= 1) {

                            anuncio0 = anuncios.get(0);

                        }

                    }

                }

            }

        }

        // Ad slots are capped by the exam count. Four or more exams keep all five, 3 keep slots 0
        // to 3, 2 keep slots 0 to 2, and 0 or 1 keep slots 0 and 1. For example, five ads with two
        // exams leave anuncio3 and anuncio4 null, so slots 3 and 4 stay hidden below.
        if (numeroExamenesActivos == 3) {

            anuncio4 = null;

        } else {

            if (numeroExamenesActivos == 2) {

                anuncio3 = null;
                anuncio4 = null;

            } else {

                if (numeroExamenesActivos <= 1) {

                    anuncio2 = null;
                    anuncio3 = null;
                    anuncio4 = null;

                }

            }

        }

        // PUBLICIDAD 0
        setAnuncioPublicidad(anuncio0, imgPublicidad0, lyImgTituloPublicidad0, txtTituloPublicidad0, txtDescripcionPublicidad0, txtPublicidad0Go, publicidadGolinkButton0);

        // PUBLICIDAD 1
        setAnuncioPublicidad(anuncio1, imgPublicidad1, lyImgTituloPublicidad1, txtTituloPublicidad1, txtDescripcionPublicidad1, txtPublicidad1Go, publicidadGolinkButton1);

        // PUBLICIDAD 2
        setAnuncioPublicidad(anuncio2, imgPublicidad2, lyImgTituloPublicidad2, txtTituloPublicidad2, txtDescripcionPublicidad2, txtPublicidad2Go, publicidadGolinkButton2);

        // PUBLICIDAD 3
        setAnuncioPublicidad(anuncio3, imgPublicidad3, lyImgTituloPublicidad3, txtTituloPublicidad3, txtDescripcionPublicidad3, txtPublicidad3Go, publicidadGolinkButton3);

        // PUBLICIDAD 4
        setAnuncioPublicidad(anuncio4, imgPublicidad4, lyImgTituloPublicidad4, txtTituloPublicidad4, txtDescripcionPublicidad4, txtPublicidad4Go, publicidadGolinkButton4);

        // Slots 0 and 1 are shown unconditionally. When their ad is null, setAnuncioPublicidad has
        // already filled them with the sample ad. Slots 2 to 4 are hidden first and then shown
        // only as an unbroken chain, so slot 4 appears only when slots 2 and 3 also have ads.
        lyPublicidad0.setVisibility(View.VISIBLE);
        lyPublicidad1.setVisibility(View.VISIBLE);
        lyPublicidad2.setVisibility(View.GONE);
        lyPublicidad3.setVisibility(View.GONE);
        lyPublicidad4.setVisibility(View.GONE);

        if (anuncio2 != null) {

            lyPublicidad2.setVisibility(View.VISIBLE);

            if (anuncio3 != null) {

                lyPublicidad3.setVisibility(View.VISIBLE);

                if (anuncio4 != null) {

                    lyPublicidad4.setVisibility(View.VISIBLE);

                }

            }

        }

    }

    /**
     * Caches context and host as soon as the fragment attaches, before any view exists. When the
     * passed context is an AppCompatActivity it becomes mActivity.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        mContext = requireContext();
        mActivity = (AppCompatActivity) requireActivity();

        if (context instanceof AppCompatActivity) {

            mActivity = (AppCompatActivity) context;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // controller and dataManager are inherited fields. They are set here and again in
        // onResume, and setPublicidad reads controller.
        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();

        mContext = requireContext();
        mActivity = (AppCompatActivity) requireActivity();

        progressBar = rootView.findViewById(R.id.pb_fragment);
        pbExamenes = rootView.findViewById(R.id.pb_examenes);

        // The main spinner is shown at creation, and onResume hides it once exams and ads are
        // bound.
        if (progressBar != null) {

            progressBar.setVisibility(View.VISIBLE);

        }

        // Only view lookups happen here. Content is bound in onResume, so it is refreshed every
        // time the screen returns.
        lyExamen0 = rootView.findViewById(R.id.ly_examen_0);
        txtTituloExamen0 = rootView.findViewById(R.id.txt_examen_0_title);
        txtDescripcionExamen0 = rootView.findViewById(R.id.txt_examen_0_description);
        txtPracticarExamen0Go = rootView.findViewById(R.id.txt_examen_0_practicar);
        txtSimularExamen0Go = rootView.findViewById(R.id.txt_examen_0_simular);
        txtPracticasExamen0Go = rootView.findViewById(R.id.txt_examen_0_practicas);
        separateViewPracticasExamen0Go = rootView.findViewById(R.id.separate_view_examen_0_practicas);

        lyExamen1 = rootView.findViewById(R.id.ly_examen_1);
        txtTituloExamen1 = rootView.findViewById(R.id.txt_examen_1_title);
        txtDescripcionExamen1 = rootView.findViewById(R.id.txt_examen_1_description);
        txtPracticarExamen1Go = rootView.findViewById(R.id.txt_examen_1_practicar);
        txtSimularExamen1Go = rootView.findViewById(R.id.txt_examen_1_simular);
        txtPracticasExamen1Go = rootView.findViewById(R.id.txt_examen_1_practicas);
        separateViewPracticasExamen1Go = rootView.findViewById(R.id.separate_view_examen_1_practicas);

        lyExamen2 = rootView.findViewById(R.id.ly_examen_2);
        txtTituloExamen2 = rootView.findViewById(R.id.txt_examen_2_title);
        txtDescripcionExamen2 = rootView.findViewById(R.id.txt_examen_2_description);
        txtPracticarExamen2Go = rootView.findViewById(R.id.txt_examen_2_practicar);
        txtSimularExamen2Go = rootView.findViewById(R.id.txt_examen_2_simular);
        txtPracticasExamen2Go = rootView.findViewById(R.id.txt_examen_2_practicas);
        separateViewPracticasExamen2Go = rootView.findViewById(R.id.separate_view_examen_2_practicas);

        lyExamen3 = rootView.findViewById(R.id.ly_examen_3);
        txtTituloExamen3 = rootView.findViewById(R.id.txt_examen_3_title);
        txtDescripcionExamen3 = rootView.findViewById(R.id.txt_examen_3_description);
        txtPracticarExamen3Go = rootView.findViewById(R.id.txt_examen_3_practicar);
        txtSimularExamen3Go = rootView.findViewById(R.id.txt_examen_3_simular);
        txtPracticasExamen3Go = rootView.findViewById(R.id.txt_examen_3_practicas);
        separateViewPracticasExamen3Go = rootView.findViewById(R.id.separate_view_examen_3_practicas);

        lyPublicidad0 = rootView.findViewById(R.id.ly_publicidad_main_activity_0);
        lyImgTituloPublicidad0 = rootView.findViewById(R.id.publicidadTitleImgLy0);
        imgPublicidad0 = rootView.findViewById(R.id.publicidadTitleImg0);
        txtTituloPublicidad0 = rootView.findViewById(R.id.publicidadTitleTxt0);
        txtDescripcionPublicidad0 = rootView.findViewById(R.id.publicidadDescripcionTxt0);
        txtPublicidad0Go = rootView.findViewById(R.id.publicidadGolinkTxtId0);
        publicidadGolinkButton0 = rootView.findViewById(R.id.publicidadGolinkButtonId0);

        lyPublicidad1 = rootView.findViewById(R.id.ly_publicidad_main_activity_1);
        lyImgTituloPublicidad1 = rootView.findViewById(R.id.publicidadTitleImgLy1);
        imgPublicidad1 = rootView.findViewById(R.id.publicidadTitleImg1);
        txtTituloPublicidad1 = rootView.findViewById(R.id.publicidadTitleTxt1);
        txtDescripcionPublicidad1 = rootView.findViewById(R.id.publicidadDescripcionTxt1);
        txtPublicidad1Go = rootView.findViewById(R.id.publicidadGolinkTxtId1);
        publicidadGolinkButton1 = rootView.findViewById(R.id.publicidadGolinkButtonId1);

        lyPublicidad2 = rootView.findViewById(R.id.ly_publicidad_main_activity_2);
        lyImgTituloPublicidad2 = rootView.findViewById(R.id.publicidadTitleImgLy2);
        imgPublicidad2 = rootView.findViewById(R.id.publicidadTitleImg2);
        txtTituloPublicidad2 = rootView.findViewById(R.id.publicidadTitleTxt2);
        txtDescripcionPublicidad2 = rootView.findViewById(R.id.publicidadDescripcionTxt2);
        txtPublicidad2Go = rootView.findViewById(R.id.publicidadGolinkTxtId2);
        publicidadGolinkButton2 = rootView.findViewById(R.id.publicidadGolinkButtonId2);

        lyPublicidad3 = rootView.findViewById(R.id.ly_publicidad_main_activity_3);
        lyImgTituloPublicidad3 = rootView.findViewById(R.id.publicidadTitleImgLy3);
        imgPublicidad3 = rootView.findViewById(R.id.publicidadTitleImg3);
        txtTituloPublicidad3 = rootView.findViewById(R.id.publicidadTitleTxt3);
        txtDescripcionPublicidad3 = rootView.findViewById(R.id.publicidadDescripcionTxt3);
        txtPublicidad3Go = rootView.findViewById(R.id.publicidadGolinkTxtId3);
        publicidadGolinkButton3 = rootView.findViewById(R.id.publicidadGolinkButtonId3);

        lyPublicidad4 = rootView.findViewById(R.id.ly_publicidad_main_activity_4);
        lyImgTituloPublicidad4 = rootView.findViewById(R.id.publicidadTitleImgLy4);
        imgPublicidad4 = rootView.findViewById(R.id.publicidadTitleImg4);
        txtTituloPublicidad4 = rootView.findViewById(R.id.publicidadTitleTxt4);
        txtDescripcionPublicidad4 = rootView.findViewById(R.id.publicidadDescripcionTxt4);
        txtPublicidad4Go = rootView.findViewById(R.id.publicidadGolinkTxtId4);
        publicidadGolinkButton4 = rootView.findViewById(R.id.publicidadGolinkButtonId4);

        setFooterButtons(rootView);

        txtVersion = rootView.findViewById(R.id.txt_version);
        // The footer version is the app's version name formatted into the version string resource.
        txtVersion.setText(getResources().getString(R.string.version, BuildConfig.VERSION_NAME));

        // The footer logo opens a fixed store listing through GlobalCustomUtil.goToPlayStore.
        imgDianary = rootView.findViewById(R.id.imgDianary);
        imgDianary.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {

                checkFragmentAndReloadIfRequired();

                GlobalCustomUtil.goToPlayStore(getFragmentContext(HomeFragment.this), "https://play.google.com/store/apps/details?id=com.example.companion");

            }

        });

        return rootView;

    }

    /**
     * Rebinds everything on each resume, so data changed in a launched activity or by a service
     * update shows when the user comes back. Exams are bound before ads because setPublicidad
     * reads the count that setExamenes stores.
     */
    @Override
    public void onResume() {

        super.onResume();

        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();

        mContext = requireContext();
        mActivity = (AppCompatActivity) requireActivity();

        if (progressBar != null) {

            progressBar.setVisibility(View.VISIBLE);

        }

        if (pbExamenes != null) {

            pbExamenes.setVisibility(View.VISIBLE);

        }

        // EXAMENES DISPLAY
        if (dataManager.recuperarFirstExamenesDownloaded(mContext)) {

            // Exam cards are filled only after the first download has been recorded. Before that
            // the cards stay hidden and the exam spinner keeps running.
            setExamenes();

        } else {

            setNoExamenes();

        }

        // ADS FREE USER
        if (!dataManager.isAdsFreeUser(mContext)) {

            // Ads-free users skip setPublicidad entirely, so no slot is bound and no seen count is
            // recorded.
            setPublicidad();

        }

        if (progressBar != null) {

            // Both loads above are plain method calls, so the main spinner is hidden as soon as
            // they return.
            progressBar.setVisibility(View.GONE);

        }

    }

    @Override
    public void setMenuVisibility(final boolean visible) {

        super.setMenuVisibility(visible);

    }

    public void checkFragmentAndReloadIfRequired() {

    }

}
