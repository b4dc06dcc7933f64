/*
 * Shows the result screen after an exam or topic run. onCreate reads the exam, optional topic,
 * elapsed time and hit/miss counts from the launching Intent, fills the summary rows, and grades
 * the run against the exam's pass ratio. The question total comes from the topic when one is
 * given, otherwise from the exam, and both counts are capped at it before any rate is computed.
 * Three listener classes handle the support link, the promo image and the exit button. The bottom
 * area shows either a network ad or the built-in promo, depending on the user's ad-free status.
 */
package com.weldarel.examenescazador.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DBHelpers.FileMobileDbHelper;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;
import com.weldarel.examenescazador.Managers.Modelo.Examen;
import com.weldarel.examenescazador.Managers.Modelo.FileMobile;
import com.weldarel.examenescazador.Managers.Modelo.Pregunta;
import com.weldarel.examenescazador.Managers.Modelo.Tema;
import com.weldarel.examenescazador.Managers.util.GlobalCustomUtil;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Utils.AnuncioUtil;

import java.util.ArrayList;

public class ResumenActivity extends BaseActivity {

    /**
     * Intent extra keys. The sender must store examen and tema as Serializable, duracion as a
     * long, the two counts as ints and preguntas as a Serializable ArrayList, because onCreate
     * reads each with the matching getter. Missing primitive extras default to zero.
     */
    public static final String EXAMEN = "examen";
    public static final String TEMA = "tema";
    public static final String DURACION = "duracion";
    public static final String NUMERO_ACIERTOS = "numeroAciertos";
    public static final String NUMERO_FALLOS = "numeroFallos";
    public static final String PREGUNTAS = "preguntas";

    public static final int ACTIVITY_RESPONDER = 1;

    private static String TAG = "ResumenActivity";

    private LinearLayout lyExamenNombre;
    private TextView txtExamenNombre;
    private LinearLayout lyTemaNombre;
    private TextView txtTemaNombre;
    private LinearLayout lyDuracion;
    private TextView txtDuracion;
    private LinearLayout lyNumeroPreguntas;
    private TextView txtNumeroPreguntas;
    private LinearLayout lyNumeroAciertos;
    private TextView txtNumeroAciertos;
    private LinearLayout lyNumeroFallos;
    private TextView txtNumeroFallos;
    private LinearLayout lyTasaRespuesta;
    private TextView txtTasaRespuesta;
    private LinearLayout lyTasaAcierto;
    private TextView txtTasaAcierto;
    private TextView txtResumenFrase;
    private TextView txtCompartirExamenes;

    private AppCompatImageView imgDianary;

    private Button btnExit;

    /**
     * Run data copied from the Intent in onCreate. The two counts may be lowered there so that
     * neither exceeds the question total.
     */
    private Examen examen;
    private Tema tema;
    private long duracion;
    private int numeroAciertos;
    private int numeroFallos;
    private ArrayList<Pregunta> preguntas;

    private NestedScrollView nestedScrollView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resumen);

        // Inicializar los campos
        this.examen = (Examen) getIntent().getSerializableExtra(EXAMEN);
        this.tema = (Tema) getIntent().getSerializableExtra(TEMA);
        this.duracion = getIntent().getLongExtra(DURACION, 0);
        this.numeroAciertos = getIntent().getIntExtra(NUMERO_ACIERTOS, 0);
        this.numeroFallos = getIntent().getIntExtra(NUMERO_FALLOS, 0);
        this.preguntas = (ArrayList<Pregunta>) getIntent().getSerializableExtra(PREGUNTAS);

        // finish() only marks the activity to close. onCreate keeps running to its end after this
        // call.
        if (examen == null)
            finish();

        // controller, dataManager and activity are inherited from BaseActivity. They must be set
        // here because the ad choice at the end of onCreate reads dataManager and activity.
        this.controller = Controlador.getInstance();
        this.dataManager = controller.getDataManager();
        this.activity = this;

        applyTitle(getString(R.string.ResumenActivity_title));

        // The subtitle reads "exam title - topic name" when both are present. It shows only the
        // exam title when the topic or its name is missing, and is left unset when the exam has no
        // title.
        if (examen != null && examen.getTitulo() != null &&
                tema != null && tema.getNombre() != null)
            applySubtitle(examen.getTitulo() + " - " + tema.getNombre());
        else if (examen != null && examen.getTitulo() != null)
            applySubtitle(examen.getTitulo());

        lyExamenNombre = findViewById(R.id.ly_examen_nombre);
        txtExamenNombre = findViewById(R.id.txt_examen_nombre);
        lyTemaNombre = findViewById(R.id.ly_tema_nombre);
        txtTemaNombre = findViewById(R.id.txt_tema_nombre);
        lyDuracion = findViewById(R.id.ly_duracion);
        txtDuracion = findViewById(R.id.txt_duracion);
        lyNumeroPreguntas = findViewById(R.id.ly_numero_preguntas);
        txtNumeroPreguntas = findViewById(R.id.txt_numero_preguntas);
        lyNumeroAciertos = findViewById(R.id.ly_numero_aciertos);
        txtNumeroAciertos = findViewById(R.id.txt_numero_aciertos);
        lyNumeroFallos = findViewById(R.id.ly_numero_fallos);
        txtNumeroFallos = findViewById(R.id.txt_numero_fallos);
        lyTasaRespuesta = findViewById(R.id.ly_tasa_respuesta);
        txtTasaRespuesta = findViewById(R.id.txt_tasa_respuesta);
        lyTasaAcierto = findViewById(R.id.ly_tasa_acierto);
        txtTasaAcierto = findViewById(R.id.txt_tasa_acierto);
        txtResumenFrase = findViewById(R.id.txt_resumen_frase);
        txtCompartirExamenes = findViewById(R.id.txt_compartir_examenes);
        // The support text view is optional in the layout. When present it is forced visible and
        // opens a support email through ResumenSoporteClickListener.
        if (txtCompartirExamenes != null) {
            txtCompartirExamenes.setVisibility(View.VISIBLE);
            txtCompartirExamenes.setOnClickListener(new ResumenSoporteClickListener(this));
        }
        nestedScrollView = findViewById(R.id.scrollViewResumen); // scroll view general

        if (examen != null && examen.getTitulo() != null)
            txtExamenNombre.setText(examen.getTitulo());
        // Without a topic name the whole topic row is hidden rather than left blank.
        if (tema != null && tema.getNombre() != null)
            txtTemaNombre.setText(tema.getNombre());
        else
            lyTemaNombre.setVisibility(View.GONE);

        // A topic's own question count takes precedence over the exam's. With neither, the total
        // stays 0 and both rates below show "-".
        int totalPreguntas = 0;

        if (tema != null)
            totalPreguntas = tema.getNumeroPreguntas();
        else if (examen != null)
            totalPreguntas = examen.getNumeroPreguntasExamen();

        // Each count is capped separately, not their sum. For example, with 10 questions, 12 hits
        // become 10 while 3 misses stay 3.
        if (numeroAciertos > totalPreguntas)
            numeroAciertos = totalPreguntas;
        if (numeroFallos > totalPreguntas)
            numeroFallos = totalPreguntas;

        // A zero value, including a missing extra, displays "-" instead of a number. The same rule
        // applies to the three counts below.
        if (duracion > 0)
            txtDuracion.setText(GlobalCustomUtil.getDuracionConSegundos(this, duracion));
        else
            txtDuracion.setText("-");

        if (totalPreguntas > 0)
            txtNumeroPreguntas.setText(String.valueOf(totalPreguntas));
        else
            txtNumeroPreguntas.setText("-");

        if (numeroAciertos > 0)
            txtNumeroAciertos.setText(String.valueOf(numeroAciertos));
        else
            txtNumeroAciertos.setText("-");

        if (numeroFallos > 0)
            txtNumeroFallos.setText(String.valueOf(numeroFallos));
        else
            txtNumeroFallos.setText("-");

        if (totalPreguntas > 0) {
            // The response rate is (hits + misses) / total × 100 and the hit rate is hits / total
            // × 100. With 10 questions, 7 hits and 2 misses they read 90.00 % and 70.00 %.
            // String.format uses the default locale, so the decimal separator may be a comma.
            txtTasaRespuesta.setText(String.format("%.2f", (((float) (numeroAciertos + numeroFallos)) / ((float) totalPreguntas)) * 100) + " %"); // Dos decimales
            txtTasaAcierto.setText(String.format("%.2f", (((float) numeroAciertos) / ((float) totalPreguntas)) * 100) + " %"); // Dos decimales

            // A perfect score is checked first. Otherwise the run passes when its hit ratio
            // reaches the exam's minimum/number ratio: with a minimum of 30 out of 40 (0.75), 8 of
            // 10 passes and 7 of 10 fails. The exam's ratio is applied even when the total came
            // from a topic.
            if (numeroAciertos == totalPreguntas) {
                txtTasaAcierto.setTextColor(getColor(R.color.toastySuccessTextColor));
                txtResumenFrase.setText(getString(R.string.resumen_frase_perfect));
                txtResumenFrase.setTextColor(getColor(R.color.toastySuccessTextColor));
            } else if (((float) examen.getMinimoPreguntasExamen()) / ((float) examen.getNumeroPreguntasExamen()) <= (((float) numeroAciertos) / ((float) totalPreguntas))) {
                txtTasaAcierto.setTextColor(getColor(R.color.toastySuccessTextColor));
                txtResumenFrase.setText(getString(R.string.resumen_frase_suficiente));
                txtResumenFrase.setTextColor(getColor(R.color.toastySuccessTextColor));
            } else {
                txtTasaAcierto.setTextColor(getColor(R.color.toastyErrorTextColor));
                txtResumenFrase.setText(getString(R.string.resumen_frase_insuficiente));
                txtResumenFrase.setTextColor(getColor(R.color.toastyErrorTextColor));
            }
        } else {
            // With no question total, neither the verdict text nor any colour is set.
            txtTasaRespuesta.setText("-");
            txtTasaAcierto.setText("-");
        }

        imgDianary = findViewById(R.id.imgDianary);
        // The promo image opens the store listing whichever ad is shown below.
        imgDianary.setOnClickListener(new ResumenPlayStoreClickListener(this));

        btnExit = findViewById(R.id.exit_btn);
        btnExit.setOnClickListener(new ResumenExitClickListener(this));

        // Users without ad-free status get an ad loaded by AnuncioUtil under the given placement
        // key. Ad-free users get the built-in promo from setAnuncioDianary instead.
        if (!dataManager.isAdsFreeUser(activity)) {
            AnuncioUtil.setAnuncio(controller, activity, this, null, "examenes-cazador-resumen");
        } else {
            setAnuncioDianary();
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Muestra el anuncio propio por defecto
     */
    private void setAnuncioDianary() {
        final LinearLayout layoutPublicidad = findViewById(R.id.ly_publicidad_main_activity_dianary);
        LinearLayout publicidadTitleImgLy = findViewById(R.id.publicidadTitleImgLyDianary);
        AppCompatImageView publicidadTitleImg = findViewById(R.id.publicidadTitleImgDianary);
        TextView publicidadTitleText = findViewById(R.id.publicidadTitleTxtDianary);
        TextView publicidadDescripcionText = findViewById(R.id.publicidadDescripcionTxtDianary);
        TextView publicidadGolinkText = findViewById(R.id.publicidadGolinkTxtIdDianary);
        LinearLayout publicidadGolinkButton = findViewById(R.id.publicidadGolinkButtonIdDianary);

        // The promo is described by a hard-coded AnuncioJSON. Its id 20 is also the key used below
        // to look up its cached banner file.
        AnuncioJSON anuncioDefault = new AnuncioJSON();
        anuncioDefault.setAnuncioId(20l);
        anuncioDefault.setAnunciante("Cazalia");
        anuncioDefault.setTituloHTML(true);
        anuncioDefault.setTitulo("<b>Cazalia es la web y app cinegética para antes, durante y después de cazar:<br/>" +
                " - Planificar:</b> Todo listo y preparado antes de cazar<br/>" +
                "<b> - Organizar:</b> Tenga a punto todo lo que necesita <br/>" +
                "<b> - On-hunting:</b> Aproveche las capacidades de su smartphone mientras caza<br/>" +
                "<b> - Diario:</b> Construya fácilmente su diario de caza<br/>" +
                "<b> - Analytics:</b> Obtenga sus estadísticas cinegéticas<br/>" +
                "<b> - Memoria:</b> Reviva su caza con posterioridad<br/>" +
                "<b>¡Enjoy hunting!</b>");
        anuncioDefault.setWidth(512);
        anuncioDefault.setHeight(175);
        anuncioDefault.setCenter(true);
        anuncioDefault.setBannerURL("/dianary.png");
        anuncioDefault.setClickURL("https://play.google.com/store/apps/details?id=com.example.cazalia");

        // The banner bytes come from the local file database, keyed by the ad id. If the helper,
        // the record or its bytes are missing, defaultBytes stays null and the text fallback below
        // is used.
        String defaultBytes = null;
        if (anuncioDefault.getBannerURL() != null) {
            FileMobileDbHelper fileDbHelper = FileMobileDbHelper.getInstance(activity);
            if (fileDbHelper != null) {
                FileMobile fileMobile = fileDbHelper.getFileMobileByAnuncioId(activity, anuncioDefault.getAnuncioId(), true);
                if (fileMobile != null) {
                    defaultBytes = fileMobile.getBytes();
                }
            }
        }

        if (defaultBytes != null) { // Try to set default layout if exists
            AnuncioUtil.setImageOnImageview(this, publicidadTitleImg, defaultBytes, anuncioDefault);

            // LayoutParams sizes are in pixels, so the banner box is fixed at 512 by 175 px, and
            // CENTER_INSIDE scales the image down to fit without cropping. requestLayout is needed
            // because changing the params object alone does not re-measure the view.
            if (anuncioDefault.getWidth() > 0 && anuncioDefault.getHeight() > 0 && publicidadTitleImg != null) {
                ViewGroup.LayoutParams layoutParams = publicidadTitleImg.getLayoutParams();
                layoutParams.width = anuncioDefault.getWidth();
                layoutParams.height = anuncioDefault.getHeight();
                publicidadTitleImg.requestLayout();
                publicidadTitleImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            if (anuncioDefault.isCenter()) {
                publicidadTitleImgLy.setGravity(Gravity.CENTER);
            } else {
                publicidadTitleImgLy.setGravity(Gravity.CENTER_VERTICAL);
            }

            publicidadTitleImg.setVisibility(View.VISIBLE);
            publicidadTitleText.setVisibility(View.GONE);
        } else if (anuncioDefault.getAnunciante() != null) {
            publicidadTitleImg.setVisibility(View.GONE);
            publicidadTitleText.setText(anuncioDefault.getAnunciante());
            publicidadTitleText.setVisibility(View.VISIBLE);
        } else {
            publicidadTitleImg.setVisibility(View.GONE);
            publicidadTitleText.setVisibility(View.GONE);
        }

        if (anuncioDefault.getTitulo() != null) {
            // The description is HTML, so Html.fromHtml turns its b and br tags into bold spans
            // and line breaks. FROM_HTML_MODE_COMPACT separates block elements with single
            // newlines.
            if (anuncioDefault.isTituloHTML()) {
                publicidadDescripcionText.setText(Html.fromHtml(anuncioDefault.getTitulo(),Html.FROM_HTML_MODE_COMPACT));
            } else {
                publicidadDescripcionText.setText(anuncioDefault.getTitulo());
            }
            publicidadDescripcionText.setVisibility(View.VISIBLE);
        } else {
            publicidadDescripcionText.setVisibility(View.GONE);
        }
        // The link button appears only for a non-empty click URL. clickUrl is copied into a final
        // local so the anonymous listener can capture it.
        if (anuncioDefault.getClickURL() != null && anuncioDefault.getClickURL().length() > 0){
            publicidadGolinkText.setText(R.string.publicidad_examenes_cazador_go_to_web_button);
            publicidadGolinkButton.setVisibility(View.VISIBLE);
            final String clickUrl = anuncioDefault.getClickURL();
            publicidadGolinkButton.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View view) {
                    GlobalCustomUtil.visitWeb(activity, clickUrl);
                }
            });
        } else {
            publicidadGolinkButton.setVisibility(View.GONE);
        }
        // Layout a visible
        layoutPublicidad.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
    }

}
