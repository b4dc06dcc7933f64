/*
 * Shows a list of three-answer quiz questions in a RecyclerView and lets the user answer each one
 * once. onBindViewHolder first resets a recycled cell to white, clickable and iconless. If the
 * question's stored last answer is 1, 2 or 3, it then repaints the cell as answered: the chosen
 * row green or red, a yes icon on the correct row and no icons on the others, and all rows
 * disabled. Each row with valid text gets a click listener that draws the same answered state,
 * writes the choice into the Pregunta item and sends a local "answeredQuestion" broadcast. Because
 * the answer is stored on the shared list item, a later rebind of that position reproduces what
 * the click drew.
 */
package com.weldarel.examenescazador.UI.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import helpers.CheckIconHelper;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Managers.Modelo.Pregunta;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Utils.TextoUtil;

import java.util.List;

public class PreguntasAdapter extends RecyclerView.Adapter<PreguntasAdapter.ViewHolder> {
    private final String TAG = "PreguntasAdapter";

    /**
     * Used for colors, drawables and the LocalBroadcastManager; cells are inflated with the
     * parent's context instead.
     */
    private Context context;
    /**
     * The caller's list, held as given; clicks write the chosen answer into its items, and
     * getItemCount treats null as empty.
     */
    private List<Pregunta> preguntas;

    //// ******* Variables Constructor ******* ////
    public PreguntasAdapter(Context context, List<Pregunta> preguntas) {
        this.context = context;
        this.preguntas = preguntas;
    }

    /**
     * Static accessor for the context given to the constructor.
     */
    public static Context getContext(PreguntasAdapter adapter) {
        return adapter.context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the cell itself; the
        // ViewHolder resolves its child views once here.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cell_pregunta, parent, false);
        return new PreguntasAdapter.ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the adapter position, so it follows the slot rather than the question.
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is looked up by the position argument: the holder's adapter position is -1
        // while a full data change is pending.
        final Pregunta item = preguntas.get(position);

        //iniciamos la celda
        int backgroundColorId = context.getColor(R.color.white);
        // Holders are recycled between questions, so every property the answered state changes
        // (background, enabled flag, icon visibility) is reset first; otherwise an unanswered
        // question could show another question's colors or stay unclickable.
        holder.layoutRespuesta1.setBackgroundColor(backgroundColorId);
        backgroundColorId = context.getColor(R.color.white);
        holder.layoutRespuesta2.setBackgroundColor(backgroundColorId);
        backgroundColorId = context.getColor(R.color.white);
        holder.layoutRespuesta3.setBackgroundColor(backgroundColorId);

        holder.layoutRespuesta1.setEnabled(true);
        holder.layoutRespuesta2.setEnabled(true);
        holder.layoutRespuesta3.setEnabled(true);

        holder.imgRespuesta1.setVisibility(View.GONE);
        holder.imgRespuesta2.setVisibility(View.GONE);
        holder.imgRespuesta3.setVisibility(View.GONE);

        //Si ya esta contestada, se muestran las respuestas
        if (item.getUltimaRespuesta() == 1 || item.getUltimaRespuesta() == 2 || item.getUltimaRespuesta() == 3) {
            //Marcamos la respuesta del usuario
            if (item.getUltimaRespuesta() == 1) {
                // Only the chosen row is colored: green when it matches getRespuestaCorrecta, red
                // otherwise; e.g. last answer 2 with correct answer 3 paints row 2 red and leaves
                // rows 1 and 3 white.
                if (item.getRespuestaCorrecta() == 1) {//si es correcta pintamos color verde
                    backgroundColorId = context.getColor(R.color.toastySuccessColor);
                    holder.layoutRespuesta1.setBackgroundColor(backgroundColorId);
                } else {//si la respuesta esta mal pintamos color rojo la respuesta elegida
                    backgroundColorId = context.getColor(R.color.toastyErrorColor);
                    holder.layoutRespuesta1.setBackgroundColor(backgroundColorId);
                }
            } else if (item.getUltimaRespuesta() == 2) {
                if (item.getRespuestaCorrecta() == 2) {//si es correcta pintamos color verde
                    backgroundColorId = context.getColor(R.color.toastySuccessColor);
                    holder.layoutRespuesta2.setBackgroundColor(backgroundColorId);
                } else {//si la respuesta esta mal pintamos color rojo la respuesta elegida
                    backgroundColorId = context.getColor(R.color.toastyErrorColor);
                    holder.layoutRespuesta2.setBackgroundColor(backgroundColorId);
                }
            } else if (item.getUltimaRespuesta() == 3) {
                if (item.getRespuestaCorrecta() == 3) {//si es correcta pintamos color verde
                    backgroundColorId = context.getColor(R.color.toastySuccessColor);
                    holder.layoutRespuesta3.setBackgroundColor(backgroundColorId);
                } else {//si la respuesta esta mal pintamos color rojo
                    backgroundColorId = context.getColor(R.color.toastyErrorColor);
                    holder.layoutRespuesta3.setBackgroundColor(backgroundColorId);
                }
            }

            //marcamos la imagen check con la correcta
            if (item.getRespuestaCorrecta() == 1) {
                // The icons mark the correct row whatever was chosen; in the example above row 3
                // gets check_yes and rows 1 and 2 get check_no. If the correct answer is outside 1
                // to 3, no drawable is set here.
                holder.imgRespuesta1.setImageDrawable(context.getDrawable(R.drawable.check_yes));
                holder.imgRespuesta2.setImageDrawable(context.getDrawable(R.drawable.check_no));
                holder.imgRespuesta3.setImageDrawable(context.getDrawable(R.drawable.check_no));
            } else if (item.getRespuestaCorrecta() == 2) {
                holder.imgRespuesta1.setImageDrawable(context.getDrawable(R.drawable.check_no));
                holder.imgRespuesta2.setImageDrawable(context.getDrawable(R.drawable.check_yes));
                holder.imgRespuesta3.setImageDrawable(context.getDrawable(R.drawable.check_no));
            } else if (item.getRespuestaCorrecta() == 3) {
                holder.imgRespuesta1.setImageDrawable(context.getDrawable(R.drawable.check_no));
                holder.imgRespuesta2.setImageDrawable(context.getDrawable(R.drawable.check_no));
                holder.imgRespuesta3.setImageDrawable(context.getDrawable(R.drawable.check_yes));
            }

            //ya no lo podemos pinchar
            holder.layoutRespuesta1.setEnabled(false);
            // Disabling the rows keeps an answered question from being answered again, even though
            // click listeners are still attached further down.
            holder.layoutRespuesta2.setEnabled(false);
            holder.layoutRespuesta3.setEnabled(false);

            //enseñamos el icono como correcto o incorrecto
            holder.imgRespuesta1.setVisibility(View.VISIBLE);
            holder.imgRespuesta2.setVisibility(View.VISIBLE);
            holder.imgRespuesta3.setVisibility(View.VISIBLE);
        }

        if (TextoUtil.isTextoValido(item.getPregunta())) {
            // The number comes from the position, not from the item, so position 0 shows "1) "
            // followed by the question text.
            String preguntaTexto = String.valueOf(position + 1) + ") " + item.getPregunta();
            holder.txtPregunta.setText(preguntaTexto);
        } else {
            // Cleared rather than left alone, so a recycled cell does not keep the previous
            // question's text.
            holder.txtPregunta.setText(null);
        }

        if (TextoUtil.isTextoValido(item.getRespuesta1())) {
            // Answer rows are labelled a), b) and c) in the fixed order of respuesta1 to
            // respuesta3.
            String respuestaTexto1 = "a) " + item.getRespuesta1();
            holder.txtRespuesta1.setText(respuestaTexto1);

            // The listener is attached only when the answer text is valid; otherwise the text and
            // the listener a recycled cell kept are cleared. Each listener captures this bind's
            // item and holder.
            holder.layoutRespuesta1.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    // Click handling lives in CustomSafeClickListener's performClick. This row is
                    // answer 1, so only correct answer 1 paints it green; correct 2 or 3 paints it
                    // red and puts check_yes on that row's icon. Icons are passed to
                    // CheckIconHelper with this adapter, the drawable and the image view.
                    if (item.getRespuestaCorrecta() == 1) {//si es correcta pintamos color verde
                        int backgroundColorIdTemp = context.getColor(R.color.toastySuccessColor);
                        holder.layoutRespuesta1.setBackgroundColor(backgroundColorIdTemp);

                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_yes, holder.imgRespuesta1);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta2);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta3);
                    } else if (item.getRespuestaCorrecta() == 2) {//si la respuesta esta mal pintamos color rojo la respuesta elegida
                        int backgroundColorIdTemp = context.getColor(R.color.toastyErrorColor);
                        holder.layoutRespuesta1.setBackgroundColor(backgroundColorIdTemp);

                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta1);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_yes, holder.imgRespuesta2);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta3);
                    } else if (item.getRespuestaCorrecta() == 3) {//si la respuesta esta mal pintamos color rojo
                        int backgroundColorIdTemp = context.getColor(R.color.toastyErrorColor);
                        holder.layoutRespuesta1.setBackgroundColor(backgroundColorIdTemp);

                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta1);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta2);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_yes, holder.imgRespuesta3);
                    }

                    //ya no lo podemos pinchar
                    holder.layoutRespuesta1.setEnabled(false);
                    holder.layoutRespuesta2.setEnabled(false);
                    holder.layoutRespuesta3.setEnabled(false);

                    //enseñamos el icono como correcto o incorrecto
                    holder.imgRespuesta1.setVisibility(View.VISIBLE);
                    holder.imgRespuesta2.setVisibility(View.VISIBLE);
                    holder.imgRespuesta3.setVisibility(View.VISIBLE);

                    //dejamos a 1 la ultima respuesta
                    item.setUltimaRespuesta(1);

                    //avisamos de la respuesta elegida
                    Intent intent = new Intent("answeredQuestion");
                    // The choice was just stored on the item, so a later bind of this position
                    // redraws it as answered. The position is read from the holder at click time,
                    // not captured from the bind; the intent also carries the question id, the
                    // correct answer number and the chosen number 1.
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("preguntaId", item.getPreguntaId());
                    intent.putExtra("numeroRespuestaCorrecta", item.getRespuestaCorrecta());
                    intent.putExtra("numeroRespuesta", 1);
                    // Sent through LocalBroadcastManager, so only receivers registered in this app
                    // for "answeredQuestion" get it; the adapter itself updates no other row.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
        } else {
            // No valid text: clear the label and drop a listener left from a previous bind, so an
            // empty row does nothing when tapped.
            holder.txtRespuesta1.setText(null);
            holder.layoutRespuesta1.setOnClickListener(null);
        }
        if (TextoUtil.isTextoValido(item.getRespuesta2())) {
            String respuestaTexto2 = "b) "+ item.getRespuesta2();
            holder.txtRespuesta2.setText(respuestaTexto2);

            holder.layoutRespuesta2.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    // Mirrors the first row with this row as answer 2: correct 2 paints it green,
                    // correct 1 or 3 paints it red; e.g. correct 1 gives a red row 2 and check_yes
                    // on icon 1.
                    if (item.getRespuestaCorrecta() == 1) {//si la respuesta esta mal pintamos color rojo la respuesta elegida
                        int backgroundColorIdTemp = context.getColor(R.color.toastyErrorColor);
                        holder.layoutRespuesta2.setBackgroundColor(backgroundColorIdTemp);

                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_yes, holder.imgRespuesta1);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta2);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta3);
                    } else if (item.getRespuestaCorrecta() == 2) {//si es correcta pintamos color verde
                        int backgroundColorIdTemp = context.getColor(R.color.toastySuccessColor);
                        holder.layoutRespuesta2.setBackgroundColor(backgroundColorIdTemp);

                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta1);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_yes, holder.imgRespuesta2);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta3);
                    } else if (item.getRespuestaCorrecta() == 3) {//si la respuesta esta mal pintamos color rojo
                        int backgroundColorIdTemp = context.getColor(R.color.toastyErrorColor);
                        holder.layoutRespuesta2.setBackgroundColor(backgroundColorIdTemp);

                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta1);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta2);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_yes, holder.imgRespuesta3);
                    }

                    //ya no lo podemos pinchar
                    holder.layoutRespuesta1.setEnabled(false);
                    // All three rows are disabled, not only the one tapped.
                    holder.layoutRespuesta2.setEnabled(false);
                    holder.layoutRespuesta3.setEnabled(false);

                    //enseñamos el icono como correcto o incorrecto
                    holder.imgRespuesta1.setVisibility(View.VISIBLE);
                    holder.imgRespuesta2.setVisibility(View.VISIBLE);
                    holder.imgRespuesta3.setVisibility(View.VISIBLE);

                    //dejamos a 2 la ultima respuesta
                    item.setUltimaRespuesta(2);

                    //avisamos de la respuesta elegida
                    Intent intent = new Intent("answeredQuestion");
                    // Same payload as the first row, with numeroRespuesta 2.
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("preguntaId", item.getPreguntaId());
                    intent.putExtra("numeroRespuestaCorrecta", item.getRespuestaCorrecta());
                    intent.putExtra("numeroRespuesta", 2);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
        } else {
            // Clears the text and any listener a recycled cell kept, as for the first row.
            holder.txtRespuesta2.setText(null);
            holder.layoutRespuesta2.setOnClickListener(null);
        }
        if (TextoUtil.isTextoValido(item.getRespuesta3())) {
            String respuestaTexto3 = "c) "+ item.getRespuesta3();
            holder.txtRespuesta3.setText(respuestaTexto3);

            holder.layoutRespuesta3.setOnClickListener(new CustomSafeClickListener() {
                @Override
                public void performClick(View v) {
                    // Row 3: only correct answer 3 paints it green; e.g. correct 2 gives a red row
                    // 3 and check_yes on icon 2.
                    if (item.getRespuestaCorrecta() == 1) {//si la respuesta esta mal pintamos color rojo
                        int backgroundColorIdTemp = context.getColor(R.color.toastyErrorColor);
                        holder.layoutRespuesta3.setBackgroundColor(backgroundColorIdTemp);

                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_yes, holder.imgRespuesta1);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta2);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta3);
                    } else if (item.getRespuestaCorrecta() == 2) {//si la respuesta esta mal pintamos color rojo la respuesta elegida
                        int backgroundColorIdTemp = context.getColor(R.color.toastyErrorColor);
                        holder.layoutRespuesta3.setBackgroundColor(backgroundColorIdTemp);

                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta1);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_yes, holder.imgRespuesta2);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta3);
                    } else if (item.getRespuestaCorrecta() == 3) {//si es correcta pintamos color verde
                        int backgroundColorIdTemp = context.getColor(R.color.toastySuccessColor);
                        holder.layoutRespuesta3.setBackgroundColor(backgroundColorIdTemp);

                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta1);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_no, holder.imgRespuesta2);
                        CheckIconHelper.setCheckIcon(PreguntasAdapter.this, R.drawable.check_yes, holder.imgRespuesta3);
                    }

                    //ya no lo podemos pinchar
                    holder.layoutRespuesta1.setEnabled(false);
                    holder.layoutRespuesta2.setEnabled(false);
                    holder.layoutRespuesta3.setEnabled(false);

                    //enseñamos el icono como correcto o incorrecto
                    holder.imgRespuesta1.setVisibility(View.VISIBLE);
                    holder.imgRespuesta2.setVisibility(View.VISIBLE);
                    holder.imgRespuesta3.setVisibility(View.VISIBLE);

                    //dejamos a 3 la ultima respuesta
                    item.setUltimaRespuesta(3);

                    //avisamos de la respuesta elegida
                    Intent intent = new Intent("answeredQuestion");
                    // Same payload again, with numeroRespuesta 3.
                    intent.putExtra("position", holder.getAdapterPosition());
                    intent.putExtra("preguntaId", item.getPreguntaId());
                    intent.putExtra("numeroRespuestaCorrecta", item.getRespuestaCorrecta());
                    intent.putExtra("numeroRespuesta", 3);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
        } else {
            holder.txtRespuesta3.setText(null);
            holder.layoutRespuesta3.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no questions, so the RecyclerView binds nothing.
        if (preguntas != null) {
            return preguntas.size();
        }
        return 0;
    }

    /**
     * Keeps the ten widgets of cell_pregunta that binding touches, looked up once when the cell is
     * inflated so each bind does no view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        //// ******* INTERFACE WIDGETS ******* ////
        public final LinearLayout layoutRespuesta1;
        public final TextView txtRespuesta1;
        public final AppCompatImageView imgRespuesta1;
        public final LinearLayout layoutRespuesta2;
        public final TextView txtRespuesta2;
        public final AppCompatImageView imgRespuesta2;
        public final LinearLayout layoutRespuesta3;
        public final TextView txtRespuesta3;
        public final TextView txtPregunta;
        public final AppCompatImageView imgRespuesta3;

        public ViewHolder(View itemView) {
            super(itemView);
            //// ******* INTERFACE WIDGETS ******* ////
            LinearLayout layoutPregunta = itemView.findViewById(R.id.lay_pregunta_pregunta);
            txtPregunta = itemView.findViewById(R.id.txt_pregunta_pregunta);
            LinearLayout layoutRespuestas = itemView.findViewById(R.id.ly_pregunta_respuestas);
            layoutRespuesta1 = itemView.findViewById(R.id.ly_pregunta_respuesta1);
            layoutRespuesta2 = itemView.findViewById(R.id.ly_pregunta_respuesta2);
            layoutRespuesta3 = itemView.findViewById(R.id.ly_pregunta_respuesta3);
            txtRespuesta1 = itemView.findViewById(R.id.txt_pregunta_respuesta1);
            txtRespuesta2 = itemView.findViewById(R.id.txt_pregunta_respuesta2);
            txtRespuesta3 = itemView.findViewById(R.id.txt_pregunta_respuesta3);
            imgRespuesta1 = itemView.findViewById(R.id.img_pregunta_respuesta1);
            imgRespuesta2 = itemView.findViewById(R.id.img_pregunta_respuesta2);
            imgRespuesta3 = itemView.findViewById(R.id.img_pregunta_respuesta3);
        }
    }
}
