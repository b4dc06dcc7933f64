/*
 * Shows a dialog where the user picks a preset euro amount or types one, with an optional title, a
 * message, a header strip and one or two action buttons. Every constructor stores its arguments in
 * fields and then calls initFragment, so the fields must be set before that call, because
 * initFragment reads them to build the views. A text watcher on the input parses each entry and
 * enables accept only for amounts of at least 0.99. Preset buttons clear the input, deselect every
 * preset, write their value and then mark themselves. Callers read the entry through getTextoIntro
 * and can replace the button listeners.
 */
package com.weldarel.examenescazador.UI.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Utils.TextoUtil;

public class CustomSelectInputDialog extends Dialog {

    /**
     * Header colour codes compared against colorCabecera in initFragment. Any other value,
     * CABECERA_COLOR_MAIN included, keeps the layout's header background and takes the default
     * button colouring branch.
     */
    public static int CABECERA_COLOR_MAIN = 1, CABECERA_COLOR_WARNING = 2, CABECERA_COLOR_PROHIBITED = 3;
    /**
     * Preset amounts, shown on the buttons with " €" appended and written into the input on click.
     * The comma in VALOR_BOTON_1 becomes a dot in the watcher, giving 0.99, which just meets the
     * minimum. These fields are public and not final, so changing one before construction changes
     * both the label and the value.
     */
    public static String VALOR_BOTON_1 = "0,99";
    public static String VALOR_BOTON_2 = "2";
    public static String VALOR_BOTON_3 = "5";
    public static String VALOR_BOTON_4 ="10";
    public static String VALOR_BOTON_5 ="20";
    public static String VALOR_BOTON_6 ="50";

    /**
     * intro holds the last input text, with commas turned into dots when it is non-empty. titulo,
     * btnOKText and btnCancelText stay null in constructors that don't take them.
     */
    private String texto, titulo, intro, btnOKText, btnCancelText;
    /**
     * htmlText parses texto as HTML, dosBotones keeps cancel visible, and botonCabeceraColor
     * colours the buttons to match the header.
     */
    private boolean htmlText, dosBotones, botonCabeceraColor;
    private int colorCabecera;
    private Context context;
    /**
     * Drawable resource id for the header image; 0 hides the image.
     */
    private int icon;

    private Button btnAceptar, btnCancelar, btn1, btn2, btn3, btn4, btn5, btn6;
    private EditText etIntro;

    /**
     * The constructors differ only in which optional fields they set. Those not passed stay null
     * (title, button texts) or false (htmlText).
     */
    public CustomSelectInputDialog(@NonNull Context context, String texto, int icon, int colorCabecera, boolean htmlText, boolean dosBotones, boolean botonCabeceraColor ) {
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

    public CustomSelectInputDialog(@NonNull Context context, String texto, int icon, int colorCabecera, boolean dosBotones, boolean botonCabeceraColor) {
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

    public CustomSelectInputDialog(@NonNull Context context, String texto, int icon, int colorCabecera, boolean dosBotones, boolean botonCabeceraColor, String btnOKText, String btnCancelText) {
        super(context);
        this.context = context;
        this.texto = texto;
        this.dosBotones = dosBotones;
        this.btnOKText = btnOKText;
        this.btnCancelText = btnCancelText;
        htmlText = false;
        this.colorCabecera = colorCabecera;
        this.icon = icon;
        this.botonCabeceraColor = botonCabeceraColor;
        initFragment();
    }

    public CustomSelectInputDialog(@NonNull Context context, String texto, int icon, int colorCabecera, boolean htmlText, boolean dosBotones, boolean botonCabeceraColor, String btnOKText, String btnCancelText) {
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
     * Taking a titulo lets the title row show, provided TextoUtil.isTextoValido accepts it.
     */
    public CustomSelectInputDialog(@NonNull Context context, String titulo, String texto, int icon, int colorCabecera, boolean dosBotones, boolean botonCabeceraColor) {
        super(context);
        this.context = context;
        this.texto = texto;
        this.dosBotones = dosBotones;
        this.titulo = titulo;
        htmlText = false;
        this.colorCabecera = colorCabecera;
        this.icon = icon;
        this.botonCabeceraColor = botonCabeceraColor;
        initFragment();
    }

    public CustomSelectInputDialog(@NonNull Context context, String titulo, String texto, int icon, int colorCabecera, boolean dosBotones, boolean botonCabeceraColor, String btnOKText, String btnCancelText) {
        super(context);
        this.context = context;
        this.texto = texto;
        this.dosBotones = dosBotones;
        this.btnOKText = btnOKText;
        this.btnCancelText = btnCancelText;
        this.titulo = titulo;
        htmlText = false;
        this.colorCabecera = colorCabecera;
        this.botonCabeceraColor = botonCabeceraColor;
        this.icon = icon;
        initFragment();
    }

    public CustomSelectInputDialog(@NonNull Context context, String titulo, String texto, int icon, int colorCabecera, boolean htmlText, boolean dosBotones, boolean botonCabeceraColor) {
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

    public CustomSelectInputDialog(@NonNull Context context, String titulo, String texto, int icon, int colorCabecera, boolean htmlText, boolean dosBotones, boolean botonCabeceraColor, String btnOKText, String btnCancelText) {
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
     * Inflates the layout and binds the views into fields, then applies the title, message, button
     * texts, input watcher, presets, header colour, icon and button colours from the stored
     * fields. It is public, so a second call inflates the layout again and rebinds the fields to
     * the new views.
     */
    public void initFragment(){
        setContentView(R.layout.dialog_select_input_custom);

        LinearLayout layoutTitulo = findViewById(R.id.textoTitulo);
        TextView tvTitulo = findViewById(R.id.txt_dialog_titulo);
        TextView tvTexto = findViewById(R.id.txt_dialog_texto_generico);
        btn1 = findViewById(R.id.btn_dialog_texto_generico_1);
        btn2 = findViewById(R.id.btn_dialog_texto_generico_2);
        btn3 = findViewById(R.id.btn_dialog_texto_generico_3);
        btn4 = findViewById(R.id.btn_dialog_texto_generico_4);
        btn5 = findViewById(R.id.btn_dialog_texto_generico_5);
        btn6 = findViewById(R.id.btn_dialog_texto_generico_6);
        etIntro = findViewById(R.id.holder_dialog_texto_intro);
        AppCompatImageView img = findViewById(R.id.img_dialog_texto_generico);
        RelativeLayout status = findViewById(R.id.status_dialog_color);
        btnAceptar = findViewById(R.id.btn_dialog_texto_generico_aceptar);
        btnCancelar = findViewById(R.id.btn_dialog_texto_generico_cancelar);

        // Without a valid title the title row is removed and the message is pulled to the bottom
        // centre of its view.
        if (!TextoUtil.isTextoValido(titulo)){
            layoutTitulo.setVisibility(View.GONE);
            tvTexto.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else {
            tvTitulo.setText(titulo);
        }

        // The default accept action only dismisses. setBotonAceptarListener replaces it, since a
        // view keeps one click listener, so a replacement must dismiss on its own if needed.
        btnAceptar.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                if (isShowing()) dismiss();
            }
        });

        // With htmlText the message is parsed as HTML in compact mode; otherwise it is shown
        // literally.
        if (htmlText) {
            tvTexto.setText(Html.fromHtml(texto, Html.FROM_HTML_MODE_COMPACT));
        }
        else {
            tvTexto.setText(texto);
        }

        // Accept starts disabled and is enabled only by the watcher once a valid amount is
        // entered, or by setBtnAceptarEnable.
        if (btnAceptar != null) {
            if (btnOKText != null) {
                btnAceptar.setText(btnOKText);
            }
            btnAceptar.setEnabled(false);
        }

        if (btnCancelar != null) {
            if (btnCancelText != null) {
                btnCancelar.setText(btnCancelText);
            }
            btnCancelar.setEnabled(true);
            // With one button, cancel is removed from the layout but stays enabled and still gets
            // coloured in the botonCabeceraColor branch.
            if (!dosBotones) {
                btnCancelar.setVisibility(View.GONE);
            }
        }

        if(etIntro != null) {
            etIntro.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    // Before any edit, including one made through setText, every preset is
                    // deselected without clearing the text. Typing by hand therefore drops the
                    // preset highlight, while a preset click re-marks its own button after its
                    // setText returns.
                    resetFields(CustomSelectInputDialog.this,false);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Empty, unparsable or too-small input disables accept. For example, "1,5"
                    // becomes "1.5", parses to 1.5 and enables accept; "0,5" gives 0.5 and
                    // disables it; "abc" throws NumberFormatException and disables it. intro keeps
                    // the dot form even when invalid.
                    intro = etIntro.getText().toString();
                    if (intro != null && btnAceptar != null) {
                        if (intro.length() >0){
                            intro = intro.replace(",",".");
                            try {
                                float v = Float.parseFloat(intro);
                                // The comparison is in float, and "0.99" parses to the same float
                                // as 0.99f, so exactly 0.99 passes.
                                if (v >= 0.99f )
                                    btnAceptar.setEnabled(true);
                                else
                                    btnAceptar.setEnabled(false);
                            } catch (NumberFormatException nfe) {
                                btnAceptar.setEnabled(false);
                            }
                        } else {
                            btnAceptar.setEnabled(false);
                        }
                    }
                }
            });
        }

        if (btn1 != null) {
            String text = VALOR_BOTON_1 +" €";
            btn1.setText(text);
            btn1.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    // With true, the input is emptied first. That setText also fires the watcher,
                    // which disables accept before the preset value enables it again.
                    resetFields(CustomSelectInputDialog.this,true);
                    // Setting the text fires the watcher, which parses the preset value and
                    // enables accept. It also deselects every preset, so this one is marked after.
                    etIntro.setText(VALOR_BOTON_1);
                    btn1.setSelected(true);
                    btn1.setBackgroundColor( context.getColor(R.color.main_color_press));
                }
            });
        }
        // Presets 2 to 6 repeat the steps of the first with their own value.
        if (btn2 != null) {
            String text = VALOR_BOTON_2 +" €";
            btn2.setText(text);
            btn2.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    resetFields(CustomSelectInputDialog.this,true);
                    etIntro.setText(VALOR_BOTON_2);
                    btn2.setSelected(true);
                    btn2.setBackgroundColor( context.getColor(R.color.main_color_press));
                }
            });
        }
        if (btn3 != null) {
            String text = VALOR_BOTON_3 +" €";
            btn3.setText(text);
            btn3.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    resetFields(CustomSelectInputDialog.this,true);
                    etIntro.setText(VALOR_BOTON_3);
                    btn3.setSelected(true);
                    btn3.setBackgroundColor( context.getColor(R.color.main_color_press));
                }
            });
        }
        if (btn4!= null) {
            String text = VALOR_BOTON_4 +" €";
            btn4.setText(text);
            btn4.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    resetFields(CustomSelectInputDialog.this,true);
                    etIntro.setText(VALOR_BOTON_4);
                    btn4.setSelected(true);
                    btn4.setBackgroundColor( context.getColor(R.color.main_color_press));
                }
            });
        }
        if (btn5 != null) {
            String text = VALOR_BOTON_5 +" €";
            btn5.setText(text);
            btn5.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    resetFields(CustomSelectInputDialog.this,true);
                    etIntro.setText(VALOR_BOTON_5);
                    btn5.setSelected(true);
                    btn5.setBackgroundColor( context.getColor(R.color.main_color_press));
                }
            });
        }
        if (btn6 != null) {
            String text = VALOR_BOTON_6 +" €";
            btn6.setText(text);
            btn6.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    resetFields(CustomSelectInputDialog.this,true);
                    etIntro.setText(VALOR_BOTON_6);
                    btn6.setSelected(true);
                    btn6.setBackgroundColor( context.getColor(R.color.main_color_press));
                }
            });
        }

        // Only the warning and prohibited codes change the status strip. The colour resource is
        // loaded as a drawable through ContextCompat; other codes keep the layout default.
        if (colorCabecera == CABECERA_COLOR_WARNING) {
            status.setBackground(ContextCompat.getDrawable(context, R.color.second_color));
        } else if (colorCabecera == CABECERA_COLOR_PROHIBITED) {
            status.setBackground(ContextCompat.getDrawable(context, R.color.red_color));
        }

        if (icon == 0) {
            img.setVisibility(View.GONE);
        } else {
            img.setImageResource(icon);
        }

        // With botonCabeceraColor, accept takes the header colour (orange for warning, red for
        // prohibited, green otherwise), and cancel is green, or red in the default case. Without
        // it but with two buttons, accept is green and cancel is orange for warning, red
        // otherwise. With neither flag the buttons keep the layout styling.
        if (botonCabeceraColor) {
            if (colorCabecera == CABECERA_COLOR_WARNING) {
                btnAceptar.setTextColor(getContext().getColorStateList(R.color.boton_orange));
                btnAceptar.setBackground(ContextCompat.getDrawable(context,R.drawable.botones_transparente_background_orange));
                btnCancelar.setTextColor(getContext().getColorStateList(R.color.boton_green));
                btnCancelar.setBackground(ContextCompat.getDrawable(context,R.drawable.botones_transparente_background_green));
            } else if (colorCabecera == CABECERA_COLOR_PROHIBITED) {
                btnAceptar.setTextColor(getContext().getColorStateList(R.color.boton_red));
                btnAceptar.setBackground(ContextCompat.getDrawable(context,R.drawable.botones_transparente_background_red));
                btnCancelar.setTextColor(getContext().getColorStateList(R.color.boton_green));
                btnCancelar.setBackground(ContextCompat.getDrawable(context,R.drawable.botones_transparente_background_green));
            } else {
                btnAceptar.setTextColor(getContext().getColorStateList(R.color.boton_green));
                btnAceptar.setBackground(ContextCompat.getDrawable(context,R.drawable.botones_transparente_background_green));
                btnCancelar.setTextColor(getContext().getColorStateList(R.color.boton_red));
                btnCancelar.setBackground(ContextCompat.getDrawable(context,R.drawable.botones_transparente_background_red));
            }
        } else if (dosBotones) {
            if (colorCabecera == CABECERA_COLOR_WARNING) {
                btnAceptar.setTextColor(getContext().getColorStateList(R.color.boton_green));
                btnAceptar.setBackground(ContextCompat.getDrawable(context,R.drawable.botones_transparente_background_green));
                btnCancelar.setTextColor(getContext().getColorStateList(R.color.boton_orange));
                btnCancelar.setBackground(ContextCompat.getDrawable(context,R.drawable.botones_transparente_background_orange));
            } else if (colorCabecera == CABECERA_COLOR_PROHIBITED) {
                btnAceptar.setTextColor(getContext().getColorStateList(R.color.boton_green));
                btnAceptar.setBackground(ContextCompat.getDrawable(context,R.drawable.botones_transparente_background_green));
                btnCancelar.setTextColor(getContext().getColorStateList(R.color.boton_red));
                btnCancelar.setBackground(ContextCompat.getDrawable(context,R.drawable.botones_transparente_background_red));
            } else {
                btnAceptar.setTextColor(getContext().getColorStateList(R.color.boton_green));
                btnAceptar.setBackground(ContextCompat.getDrawable(context,R.drawable.botones_transparente_background_green));
                btnCancelar.setTextColor(getContext().getColorStateList(R.color.boton_red));
                btnCancelar.setBackground(ContextCompat.getDrawable(context,R.drawable.botones_transparente_background_red));
            }
        }
    }

    /**
     * Static bridge the inner listeners call with CustomSelectInputDialog.this, passing the flag
     * straight to cleanRestOfFields.
     */
    private static void resetFields(CustomSelectInputDialog dialog, boolean cleanIntro) {
        dialog.cleanRestOfFields(cleanIntro);
    }

    /**
     * Deselects all six presets and paints them white; with cleanIntro it first empties the input
     * and disables accept. The null checks let the layout omit any preset.
     */
    private void cleanRestOfFields(boolean cleanIntro){
        if (cleanIntro)
            clearTextoIntro();
        if (btn1!=null) {
            btn1.setSelected(false);
            btn1.setBackgroundColor( context.getColor(R.color.white));
        }
        if (btn2!=null) {
            btn2.setSelected(false);
            btn2.setBackgroundColor( context.getColor(R.color.white));
        }
        if (btn3!=null) {
            btn3.setSelected(false);
            btn3.setBackgroundColor( context.getColor(R.color.white));
        }
        if (btn4!=null) {
            btn4.setSelected(false);
            btn4.setBackgroundColor( context.getColor(R.color.white));
        }
        if (btn5!=null) {
            btn5.setSelected(false);
            btn5.setBackgroundColor( context.getColor(R.color.white));
        }
        if (btn6!=null) {
            btn6.setSelected(false);
            btn6.setBackgroundColor( context.getColor(R.color.white));
        }
    }

    /**
     * Setting the input to "" fires the watcher, which reads the now empty text back into intro
     * and disables accept as well.
     */
    private void clearTextoIntro(){
        intro = null;
        if (etIntro!=null)
            etIntro.setText("");
        if (btnAceptar!=null)
            btnAceptar.setEnabled(false);
    }

    public Button getBtnAceptar() {
        return btnAceptar;
    }

    public Button getBtnCancelar() {
        return btnCancelar;
    }

    /**
     * Returns the last text the watcher saw, commas turned into dots, without checking the 0.99
     * minimum; null before any entry.
     */
    public String getTextoIntro(){
        return intro;
    }

    /**
     * Replaces the dismiss-only listener set in initFragment.
     */
    public void setBotonAceptarListener(CustomSafeClickListener listener) {
        btnAceptar.setOnClickListener(listener);
    }

    public void setBotonCancelarListener(CustomSafeClickListener listener) {
        btnCancelar.setOnClickListener(listener);
    }

    /**
     * A manual state holds only until the next text change, when the watcher sets it again from
     * the parsed value.
     */
    public void setBtnAceptarEnable (boolean enable) {
        if (btnAceptar != null) {
            btnAceptar.setEnabled(enable);
        }
    }

    /**
     * A null text is ignored and the current label stays.
     */
    public void setBtnAceptarText (String text) {
        if (btnAceptar != null && ( text != null)) {
            btnAceptar.setText(text);
        }
    }

    public void setBtnCancelarEnable (boolean enable) {
        if (btnCancelar != null) {
            btnCancelar.setEnabled(enable);
        }
    }

    public void setBtnCancelarText (String text) {
        if (btnCancelar != null && ( text != null)) {
            btnCancelar.setText(text);
        }
    }
}
