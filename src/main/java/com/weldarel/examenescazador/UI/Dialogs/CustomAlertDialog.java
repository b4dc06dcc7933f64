/*
 * Builds a general-purpose alert dialog from its constructor arguments: an optional title, a plain
 * or HTML body, an optional icon, a coloured header strip, and one or two buttons whose colours
 * depend on the header code. Every constructor only copies its arguments into fields and then
 * calls initFragment, which inflates the layout and applies them once. Fields a constructor omits
 * stay null or false, which hides the title, keeps the layout's button labels and shows the body
 * as plain text. By default the accept button only dismisses the dialog. Callers replace handlers,
 * enabled state and labels through the setters, which act on the buttons initFragment looked up.
 */
package com.weldarel.examenescazador.UI.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import helpers.CheckIconHelper;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Utils.TextoUtil;

public class CustomAlertDialog extends Dialog {

    /**
     * Header codes compared against colorCabecera in initFragment. NONE, or any value not listed,
     * leaves the strip with its layout background and gives the buttons the default green/red
     * pair.
     */
    public static int CABECERA_COLOR_NONE = 0;
    public static int CABECERA_COLOR_MAIN = 1;
    public static int CABECERA_COLOR_SECOND = 2;
    public static int CABECERA_COLOR_WARNING = 3;
    public static int CABECERA_COLOR_PROHIBITED = 4;


    private Context context;
    /**
     * titulo, btnOKText and btnCancelText are optional. A null titulo hides the title row, and a
     * null label keeps the text defined in the layout.
     */
    private String titulo, texto, btnOKText, btnCancelText;
    /**
     * icon is a drawable resource id, where 0 hides the icon view. colorCabecera holds one of the
     * CABECERA_COLOR codes.
     */
    private int colorCabecera, icon;
    private boolean dosBotones, htmlText, botonCabeceraColor;

    /**
     * Assigned in initFragment. The setters and getters below depend on it having run, and every
     * constructor calls it.
     */
    private Button btnAceptar, btnCancelar;

    /**
     * No title, plain-text body, layout button labels.
     */
    public CustomAlertDialog(Context context, String texto, int icon,
                             int colorCabecera, boolean dosBotones, boolean botonCabeceraColor) {
        super(context);
        this.context = context;
        this.texto = texto;
        this.dosBotones = dosBotones;
        this.htmlText = false;
        this.colorCabecera = colorCabecera;
        this.icon = icon;
        this.botonCabeceraColor = botonCabeceraColor;
        initFragment();
    }

    /**
     * No title, body optionally parsed as HTML, layout button labels.
     */
    public CustomAlertDialog(Context context, String texto, int icon,
                             int colorCabecera, boolean htmlText, boolean dosBotones, boolean botonCabeceraColor) {
        super(context);
        this.context = context;
        this.texto = texto;
        this.dosBotones = dosBotones;
        this.htmlText = htmlText;
        this.colorCabecera = colorCabecera;
        this.icon = icon;
        this.botonCabeceraColor = botonCabeceraColor;
        initFragment();
    }

    /**
     * Titled, plain-text body, layout button labels.
     */
    public CustomAlertDialog(Context context, String titulo, String texto, int icon,
                             int colorCabecera, boolean dosBotones, boolean botonCabeceraColor) {
        super(context);
        this.context = context;
        this.texto = texto;
        this.dosBotones = dosBotones;
        this.titulo = titulo;
        this.htmlText = false;
        this.colorCabecera = colorCabecera;
        this.icon = icon;
        this.botonCabeceraColor = botonCabeceraColor;
        initFragment();
    }

    /**
     * Titled, optional HTML body, layout button labels.
     */
    public CustomAlertDialog(Context context, String titulo, String texto, int icon,
                             int colorCabecera, boolean htmlText, boolean dosBotones, boolean botonCabeceraColor) {
        super(context);
        this.context = context;
        this.texto = texto;
        this.dosBotones = dosBotones;
        this.titulo = titulo;
        this.colorCabecera = colorCabecera;
        this.htmlText = htmlText;
        this.icon = icon;
        this.botonCabeceraColor = botonCabeceraColor;
        initFragment();
    }

    /**
     * No title, plain-text body, custom button labels.
     */
    public CustomAlertDialog(Context context, String texto, int icon,
                             int colorCabecera, boolean dosBotones, boolean botonCabeceraColor,
                             String btnOKText, String btnCancelText) {
        super(context);
        this.context = context;
        this.texto = texto;
        this.dosBotones = dosBotones;
        this.btnOKText = btnOKText;
        this.btnCancelText = btnCancelText;
        this.htmlText = false;
        this.colorCabecera = colorCabecera;
        this.icon = icon;
        this.botonCabeceraColor = botonCabeceraColor;
        initFragment();
    }

    /**
     * No title, optional HTML body, custom button labels.
     */
    public CustomAlertDialog(Context context, String texto, int icon,
                             int colorCabecera, boolean htmlText, boolean dosBotones, boolean botonCabeceraColor,
                             String btnOKText, String btnCancelText) {
        super(context);
        this.context = context;
        this.texto = texto;
        this.dosBotones = dosBotones;
        this.btnOKText = btnOKText;
        this.btnCancelText = btnCancelText;
        this.htmlText = htmlText;
        this.colorCabecera = colorCabecera;
        this.icon = icon;
        this.botonCabeceraColor = botonCabeceraColor;
        initFragment();
    }

    /**
     * Titled, optional HTML body, custom button labels.
     */
    public CustomAlertDialog(Context context, String titulo, String texto, int icon,
                             int colorCabecera, boolean htmlText, boolean dosBotones, boolean botonCabeceraColor,
                             String btnOKText, String btnCancelText) {
        super(context);
        this.context = context;
        this.texto = texto;
        this.dosBotones = dosBotones;
        this.btnOKText = btnOKText;
        this.btnCancelText = btnCancelText;
        this.titulo = titulo;
        this.icon = icon;
        this.htmlText = htmlText;
        this.colorCabecera = colorCabecera;
        this.botonCabeceraColor = botonCabeceraColor;
        initFragment();
    }

    /**
     * Titled, plain-text body, custom button labels.
     */
    public CustomAlertDialog(Context context, String titulo, String texto, int icon,
                             int colorCabecera, boolean dosBotones, boolean botonCabeceraColor,
                             String btnOKText, String btnCancelText) {
        super(context);
        this.context = context;
        this.texto = texto;
        this.dosBotones = dosBotones;
        this.btnOKText = btnOKText;
        this.btnCancelText = btnCancelText;
        this.titulo = titulo;
        this.htmlText = false;
        this.colorCabecera = colorCabecera;
        this.botonCabeceraColor = botonCabeceraColor;
        this.icon = icon;
        initFragment();
    }

    /**
     * Applies every field to the inflated views once. Because the constructors call it, fields
     * must already be assigned when it runs.
     */
    public void initFragment() {
        setContentView(R.layout.dialog_alert_custom);

        LinearLayout layoutTitulo = findViewById(R.id.ly_dialog_titulo);
        TextView txtTitulo = findViewById(R.id.txt_dialog_titulo);
        TextView txtTexto = findViewById(R.id.txt_dialog_texto);
        AppCompatImageView imgIcono = findViewById(R.id.img_dialog_icono);
        RelativeLayout statusColor = findViewById(R.id.status_dialog_color);
        btnAceptar = findViewById(R.id.btn_dialog_texto_generico_aceptar);
        btnCancelar = findViewById(R.id.btn_dialog_texto_generico_cancelar);

        // Without a usable title, the title row is removed and the body text is anchored to the
        // bottom centre, so it sits next to the buttons.
        if (TextoUtil.isTextoValido(titulo)) {
            txtTitulo.setText(titulo);
        } else {
            layoutTitulo.setVisibility(View.GONE);
            txtTexto.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        }
        // Default accept behaviour. A View keeps a single click listener, so
        // setBotonAceptarListener replaces this handler entirely. The cancel button gets no
        // default handler here.
        btnAceptar.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                // Dismiss is skipped when the dialog is no longer on screen.
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        // With htmlText set, the body is parsed from HTML markup in compact mode. Otherwise it is
        // shown exactly as given.
        if (htmlText) {
            txtTexto.setText(Html.fromHtml(texto, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtTexto.setText(texto);
        }
        // Null labels keep whatever text the layout defines.
        if (btnAceptar != null && btnOKText != null) {
            btnAceptar.setText(btnOKText);
        }
        if (btnCancelar != null) {
            if (btnCancelText != null) {
                btnCancelar.setText(btnCancelText);
            }
            // In single-button mode the cancel button is hidden, but any custom label above is
            // still applied to it.
            if (!dosBotones) {
                btnCancelar.setVisibility(View.GONE);
            }
        }
        // Header codes map to colour resources: MAIN to main_color, SECOND to main_color_press,
        // WARNING to second_color and PROHIBITED to red_color.
        if (colorCabecera == CABECERA_COLOR_MAIN) {
            statusColor.setBackground(ContextCompat.getDrawable(context, R.color.main_color));
        } else if (colorCabecera == CABECERA_COLOR_SECOND) {
            statusColor.setBackground(ContextCompat.getDrawable(context, R.color.main_color_press));
        } else if (colorCabecera == CABECERA_COLOR_WARNING) {
            statusColor.setBackground(ContextCompat.getDrawable(context, R.color.second_color));
        } else if (colorCabecera == CABECERA_COLOR_PROHIBITED) {
            statusColor.setBackground(ContextCompat.getDrawable(context, R.color.red_color));
        }
        // An icon id of 0 removes the image view instead of loading a resource.
        if (icon == 0) {
            imgIcono.setVisibility(View.GONE);
        } else {
            imgIcono.setImageResource(icon);
        }
        // When botonCabeceraColor is set, the accept button takes the header's tone and this
        // branch wins over the dosBotones one. Example: WARNING gives an orange accept button and
        // a green cancel button, while MAIN gives green and red.
        if (botonCabeceraColor) {
            if (colorCabecera == CABECERA_COLOR_MAIN) {
                CheckIconHelper.applyColor(this, R.color.boton_green, btnAceptar);
                btnAceptar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_green));
                CheckIconHelper.applyColor(this, R.color.boton_red, btnCancelar);
                btnCancelar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_red));
            } else if (colorCabecera == CABECERA_COLOR_SECOND) {
                CheckIconHelper.applyColor(this, R.color.boton_green, btnAceptar);
                btnAceptar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_green));
                CheckIconHelper.applyColor(this, R.color.boton_red, btnCancelar);
                btnCancelar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_red));
            } else if (colorCabecera == CABECERA_COLOR_WARNING) {
                CheckIconHelper.applyColor(this, R.color.boton_orange, btnAceptar);
                btnAceptar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_orange));
                CheckIconHelper.applyColor(this, R.color.boton_green, btnCancelar);
                btnCancelar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_green));
            } else if (colorCabecera == CABECERA_COLOR_PROHIBITED) {
                CheckIconHelper.applyColor(this, R.color.boton_red, btnAceptar);
                btnAceptar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_red));
                CheckIconHelper.applyColor(this, R.color.boton_green, btnCancelar);
                btnCancelar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_green));
            } else {
                CheckIconHelper.applyColor(this, R.color.boton_green, btnAceptar);
                btnAceptar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_green));
                CheckIconHelper.applyColor(this, R.color.boton_red, btnCancelar);
                btnCancelar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_red));
            }
        } else if (dosBotones) {
            if (colorCabecera == CABECERA_COLOR_MAIN) {
                CheckIconHelper.applyColor(this, R.color.boton_green, btnAceptar);
                btnAceptar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_green));
                CheckIconHelper.applyColor(this, R.color.boton_red, btnCancelar);
                btnCancelar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_red));
            } else if (colorCabecera == CABECERA_COLOR_SECOND) {
                CheckIconHelper.applyColor(this, R.color.boton_green, btnAceptar);
                btnAceptar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_green));
                CheckIconHelper.applyColor(this, R.color.boton_red, btnCancelar);
                btnCancelar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_red));
            } else if (colorCabecera == CABECERA_COLOR_WARNING) {
                CheckIconHelper.applyColor(this, R.color.boton_green, btnAceptar);
                btnAceptar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_green));
                CheckIconHelper.applyColor(this, R.color.boton_orange, btnCancelar);
                btnCancelar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_orange));
            } else if (colorCabecera == CABECERA_COLOR_PROHIBITED) {
                CheckIconHelper.applyColor(this, R.color.boton_green, btnAceptar);
                btnAceptar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_green));
                CheckIconHelper.applyColor(this, R.color.boton_red, btnCancelar);
                btnCancelar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_red));
            } else {
                CheckIconHelper.applyColor(this, R.color.boton_green, btnAceptar);
                btnAceptar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_green));
                CheckIconHelper.applyColor(this, R.color.boton_red, btnCancelar);
                btnCancelar.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.botones_transparente_background_red));
            }
        }
    }

    /**
     * This replaces the default dismiss handler, so the new listener must call dismiss itself if
     * the dialog should close.
     */
    public void setBotonAceptarListener(CustomSafeClickListener listener) {
        btnAceptar.setOnClickListener(listener);
    }

    /**
     * The cancel button has no handler until this is called, so before that, tapping it does
     * nothing.
     */
    public void setBotonCancelarListener(CustomSafeClickListener listener) {
        btnCancelar.setOnClickListener(listener);
    }

    /**
     * Both null checks guard against a layout lacking the button id. The state can be changed
     * before or after show().
     */
    public void setBtnAceptarEnable(boolean enable) {
        if (btnAceptar != null) {
            btnAceptar.setEnabled(enable);
        }
    }

    /**
     * A null label is ignored and the current text stays.
     */
    public void setBtnAceptarText(String btnAceptarText) {
        if (btnAceptar != null && btnAceptarText != null) {
            btnAceptar.setText(btnAceptarText);
        }
    }

    public void setBtnCancelarEnable(boolean enable) {
        if (btnCancelar != null) {
            btnCancelar.setEnabled(enable);
        }
    }

    public void setBtnCancelarText(String btnCancelarText) {
        if (btnCancelar != null && btnCancelarText != null) {
            btnCancelar.setText(btnCancelarText);
        }
    }

    /**
     * Gives callers the button views for changes the setters do not cover, such as extra styling.
     */
    public Button getBtnAceptar() {
        return btnAceptar;
    }

    public Button getBtnCancelar() {
        return btnCancelar;
    }
}
