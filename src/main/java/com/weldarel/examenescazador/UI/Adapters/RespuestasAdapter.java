/*
 * Shows each question's answer texts in a RecyclerView, read-only. onBindViewHolder shows an
 * answer row with its text when the text is valid and hides the row with GONE otherwise, so a
 * question with two answers takes two rows' height. Nothing is written back to the list.
 */
package com.weldarel.examenescazador.UI.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldarel.examenescazador.Managers.Modelo.Pregunta;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Utils.TextoUtil;

import java.util.ArrayList;

public class RespuestasAdapter extends RecyclerView.Adapter<RespuestasAdapter.ViewHolder> {
    private final String TAG = "RespuestasAdapter";

    private Context context;
    /**
     * The caller's list; getItemCount calls size on it without a null check.
     */
    private ArrayList<Pregunta> preguntas;

    //// ******* Variables Constructor ******* ////
    public RespuestasAdapter(Context context, ArrayList<Pregunta> preguntas) {
        this.context = context;
        this.preguntas = preguntas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates cell_respuesta without attaching it, leaving that to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cell_respuesta, parent, false);
        return new RespuestasAdapter.ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Pregunta item = preguntas.get(holder.getAdapterPosition());

        // Visibility is set in both branches because holders are recycled: a row hidden for one
        // question must come back for the next. A hidden row keeps its old text, which is not
        // seen.
        if (TextoUtil.isTextoValido(item.getRespuesta1())){
            holder.txtRespuesta1.setText(item.getRespuesta1());
            holder.layoutRespuesta1.setVisibility(View.VISIBLE);
        } else {
            holder.layoutRespuesta1.setVisibility(View.GONE);
        }
        if (TextoUtil.isTextoValido(item.getRespuesta2())){
            holder.txtRespuesta2.setText(item.getRespuesta2());
            holder.layoutRespuesta2.setVisibility(View.VISIBLE);
        } else {
            holder.layoutRespuesta2.setVisibility(View.GONE);
        }
        if (TextoUtil.isTextoValido(item.getRespuesta3())){
            holder.txtRespuesta3.setText(item.getRespuesta3());
            holder.layoutRespuesta3.setVisibility(View.VISIBLE);
        } else {
            holder.layoutRespuesta3.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return preguntas.size();
    }

    /**
     * Holds the six widgets that binding touches, found once when the cell is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        //// ******* INTERFACE WIDGETS ******* ////
        public final LinearLayout layoutRespuesta1;
        public final TextView txtRespuesta1;
        public final LinearLayout layoutRespuesta2;
        public final TextView txtRespuesta2;
        public final LinearLayout layoutRespuesta3;
        public final TextView txtRespuesta3;

        public ViewHolder(View itemView) {
            super(itemView);
            //// ******* INTERFACE WIDGETS ******* ////
            LinearLayout layoutRespuestas = itemView.findViewById(R.id.lay_respuestas);
            layoutRespuesta1 = itemView.findViewById(R.id.lay_respuesta1);
            layoutRespuesta2 = itemView.findViewById(R.id.lay_respuesta2);
            layoutRespuesta3 = itemView.findViewById(R.id.lay_respuesta3);
            txtRespuesta1 = itemView.findViewById(R.id.txt_respuesta_1);
            txtRespuesta2 = itemView.findViewById(R.id.txt_respuesta_2);
            txtRespuesta3 = itemView.findViewById(R.id.txt_respuesta_3);
        }
    }
}
