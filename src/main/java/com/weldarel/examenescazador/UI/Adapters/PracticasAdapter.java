/*
 * Shows a list of practice attempts (Practica) for one exam in RecyclerView cells built from
 * cell_practica. For each attempt, onBindViewHolder works out whether it is completed, discarded
 * or unfinished. It then shows the date, duration, question counts, the answer rate and the hit
 * rate, and sets a suggested action that opens ResponderActivity. Search goes through filterList
 * to PracticasFilter, which always searches the original list; its publishResults hands the
 * matches back through setListaFiltrada and then calls notifyDataSetChanged. Binding and
 * getItemCount read only practicasFiltradas, so whatever list was last set there decides what is
 * shown.
 */
package com.weldarel.examenescazador.UI.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Managers.DBHelpers.ExamenDbHelper;
import com.weldarel.examenescazador.Managers.DBHelpers.TemaDbHelper;
import com.weldarel.examenescazador.Managers.Modelo.Examen;
import com.weldarel.examenescazador.Managers.Modelo.Practica;
import com.weldarel.examenescazador.Managers.Modelo.Tema;
import com.weldarel.examenescazador.Managers.util.GlobalCustomUtil;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Dialogs.CustomProgressDialog;
import com.weldarel.examenescazador.UI.ResponderActivity;

import java.util.Date;
import java.util.List;

/**
 * Each row is one attempt; the Examen passed in supplies both the time limit that marks an attempt
 * discarded and the pass threshold that colours the hit rate.
 */
public class PracticasAdapter extends RecyclerView.Adapter<PracticasAdapter.ViewHolder> {
    private final String TAG = "PracticasAdapter";

    private Context context = null;
    private List<Practica> practicas = null;
    /**
     * The list actually displayed; setListaFiltrada replaces it with each filter result.
     */
    private List<Practica> practicasFiltradas = null;
    private PracticasFilter practicasFilter = null;
    private Examen examen = null;
    private TemaDbHelper temaDbHelper = null;

    public PracticasAdapter(Context context, Examen examen, List<Practica> practicas) {
        this.context = context;
        this.examen = examen;
        this.practicas = practicas;
        this.practicasFiltradas = practicas; //Temporalmente mostraremos todas las prácticas mientras no haya algo escrito.
        this.temaDbHelper = TemaDbHelper.getInstance(context);

        // The filter gets the unfiltered list, so every search runs against all attempts rather
        // than the previous result.
        practicasFilter = new PracticasFilter(context, practicas, temaDbHelper, this);
    }

    /**
     * Looks up every cell view once, so binding only sets text, colours and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Campos respectivos de un item
        public final LinearLayout headerLayout;
        public final TextView dateView;
        public final TextView statusView;
        public final TextView typeView;
        public final TextView durationView;
        public final TextView questionCountView;
        public final TextView unansweredView;
        public final TextView correctCountView;
        public final TextView wrongCountView;
        public final TextView answerRateView;
        public final TextView hitRateView;
        public final LinearLayout actionLayout;
        public final TextView actionView;

        public ViewHolder(View view) {
            super(view);

            headerLayout = view.findViewById(R.id.lay_cabecera_practica);
            dateView = view.findViewById(R.id.txt_practica_fecha);
            statusView = view.findViewById(R.id.txt_practica_estado);
            typeView = view.findViewById(R.id.txt_practica_tipo);
            durationView = view.findViewById(R.id.txt_practica_duracion);
            questionCountView = view.findViewById(R.id.txt_practica_numero_preguntas);
            unansweredView = view.findViewById(R.id.txt_numero_preguntas_sin_respuesta);
            correctCountView = view.findViewById(R.id.txt_practica_numero_aciertos);
            wrongCountView = view.findViewById(R.id.txt_practica_numero_fallos);
            answerRateView = view.findViewById(R.id.txt_practica_tasa_respuesta);
            hitRateView = view.findViewById(R.id.txt_practica_tasa_acierto);
            AppCompatImageView btnOpciones = view.findViewById(R.id.btn_opciones);
            actionLayout = view.findViewById(R.id.ly_accion_sugerida);
            actionView = view.findViewById(R.id.txt_accion_sugerida);

        }
    }

    // Crear nuevas vistas (invocado por el Layout Manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Nueva vista
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_practica, parent,false);

        //retornamos un nuevo holder pasando la vista como parametro
        return new ViewHolder(vista);
    }

    // Reemplazar el contenido de los items (invocado por el layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int posicionItem = holder.getAdapterPosition();
        // The holder's adapter position indexes the filtered list, so it must be the list that
        // getItemCount reported.
        Practica practica = practicasFiltradas.get(posicionItem);

        int aciertos =  practica.getNumeroAciertos();
        // Answered count is hits plus misses; the clamped values computed further down are not
        // used for the state flags.
        int numeroRespondidas = practica.getNumeroFallos() + aciertos;

        //Comprobamos cual es su estado.
        boolean isCompletada = false;
        // Completed means every question was answered, e.g. 10 questions with 7 hits and 3 misses.
        if (numeroRespondidas == practica.getNumeroPreguntas()) {
            isCompletada = true;
        }

        boolean isDescartada = false;
        // Multiplying by 60000L turns minutes into milliseconds in long arithmetic, e.g. 45
        // minutes gives 2,700,000; an attempt lasting at least that long counts as discarded.
        if (examen.getMinutos() * 60000L <= practica.getDuracion()) {
            isDescartada = true;
        }

        boolean isPerfecta = false;
        // Perfect means every question was a hit; this only changes the hit-rate colour.
        if (practica.getNumeroAciertos() == practica.getNumeroPreguntas()) {
            isPerfecta = true;
        }

        //Preparamos las fechas
        String fechaPractica = GlobalCustomUtil.getDateTimeFormat(context, new Date(practica.getInicio()));
        holder.dateView.setText(fechaPractica);

        //Preparamos la duración
        String duracion = GlobalCustomUtil.getDuracionConSegundos(context, practica.getDuracion());
        holder.durationView.setText(duracion);

        //Preparamos el encabezado.
        LinearLayout layoutCabeceraPractica = holder.headerLayout;
        TextView txtPracticaEstado = holder.statusView;

        // Completed is checked first, so an attempt that is both completed and over time still
        // shows as completed.
        if (isCompletada) {
            txtPracticaEstado.setText(context.getString(R.string.cell_practica_estado_completada));
            layoutCabeceraPractica.setBackgroundResource(R.drawable.fondo_redondeado_practica_completada);

            holder.dateView.setTextColor(context.getResources().getColor(R.color.cell_practica_completada_texto));
            holder.statusView.setTextColor(context.getResources().getColor(R.color.cell_practica_completada_texto));
        } else {
            if (isDescartada) {
                txtPracticaEstado.setText(context.getString(R.string.cell_practica_estado_descartada));
                layoutCabeceraPractica.setBackgroundResource(R.drawable.fondo_redondeado_practica_descartada);

                holder.dateView.setTextColor(context.getResources().getColor(R.color.cell_practica_descartada_texto));
                holder.statusView.setTextColor(context.getResources().getColor(R.color.cell_practica_descartada_texto));
            } else {
                txtPracticaEstado.setText(context.getString(R.string.cell_practica_estado_sin_completar));
                layoutCabeceraPractica.setBackgroundResource(R.drawable.fondo_redondeado_practica_sin_completar);

                holder.dateView.setTextColor(context.getResources().getColor(R.color.cell_practica_sin_completar_texto));
                holder.statusView.setTextColor(context.getResources().getColor(R.color.cell_practica_sin_completar_texto));
            }
        }

        //Preparamos el tipo.
        if (practica.isSimulacionExamen()) {
            holder.typeView.setText(context.getString(R.string.cell_practica_simulacion_examen));
        } else {
            // A topic id of 0, or no helper, skips the database lookup and shows the generic
            // practice label.
            if (temaDbHelper != null && practica.getTemaId() != 0) {
                //Obtenemos el tema de la practica.
                Tema tema = temaDbHelper.getTema(context, practica.getExamenId(), practica.getTemaId());
                // A missing topic or a topic without a name falls back to the generic label
                // instead of showing empty text.
                if (tema != null && tema.getNombre() != null) {
                    holder.typeView.setText(context.getString(R.string.cell_practica_practica, String.valueOf(tema.getNombre())));
                } else {
                    holder.typeView.setText(context.getString(R.string.cell_practica_practica_tema));
                }
            } else {
                holder.typeView.setText(context.getString(R.string.cell_practica_practica_tema));
            }
        }

        //Preparamos la información de la práctica
        int numeroPreguntas = practica.getNumeroPreguntas();
        int numeroAciertos = practica.getNumeroAciertos();
        // Hits and misses are each capped at the question count so the shown figures stay in
        // range.
        if (numeroAciertos > numeroPreguntas) {
            numeroAciertos = numeroPreguntas;
        }
        int numeroFallos = practica.getNumeroFallos();
        if (numeroFallos > numeroPreguntas) {
            numeroFallos = numeroPreguntas;
        }

        int numeroRespuestas = numeroAciertos + numeroFallos;
        int numeroSinRespuestas = numeroPreguntas - numeroRespuestas;
        // Unanswered is floored at zero, e.g. 10 questions with 8 hits and 5 misses gives 13
        // answers and -3, which is shown as 0.
        if (numeroSinRespuestas < 0) {
            numeroSinRespuestas = 0;
        }

        String texto = context.getString(R.string.cell_practica_preguntas, String.valueOf(numeroPreguntas));
        holder.questionCountView.setText(texto);

        texto = context.getString(R.string.cell_practica_sin_contestar, String.valueOf(numeroSinRespuestas));
        holder.unansweredView.setText(texto);

        texto = context.getString(R.string.cell_practica_aciertos, String.valueOf(numeroAciertos));
        holder.correctCountView.setText(texto);

        texto = context.getString(R.string.cell_practica_fallos, String.valueOf(numeroFallos));
        holder.wrongCountView.setText(texto);


        //Preparamos las tasas
        if (practica.getNumeroPreguntas() > 0) {
            //Tasa respuesta.
            texto = context.getString(R.string.cell_practica_tasa_respuesta, String.format("%.2f", ((float) numeroRespuestas / (float) numeroPreguntas) * 100) , "%");
            // Rates are ratios times 100 with two decimals, e.g. 7 answered of 10 gives 70.00; the
            // question-count check above keeps the division off zero.
            holder.answerRateView.setText(texto);

            //Tasa de acierto
            texto = context.getString(R.string.cell_practica_tasa_aciertos, String.format("%.2f", ((float) numeroAciertos / (float) numeroPreguntas) * 100) , "%");
            holder.hitRateView.setText(texto);
            if (isPerfecta) {
                holder.hitRateView.setTextColor(context.getColor(R.color.toastySuccessTextColor));
            } else {
                //Comprobamos el acierto mineimo para aprobar
                float minimoAprobar = (float) examen.getMinimoPreguntasExamen() / (float) examen.getNumeroPreguntasExamen();
                // The pass threshold is the exam's minimum over its question count, e.g. 42 of 60
                // gives 0.7; an attempt with 7 hits of 10 also gives 0.7.
                float tasaAcierto = (float) numeroAciertos / (float) numeroPreguntas;

                // The test uses <=, so reaching the threshold exactly counts as passing and gets
                // the success colour.
                if (minimoAprobar <= tasaAcierto) {
                    holder.hitRateView.setTextColor(context.getColor(R.color.toastySuccessTextColor));
                } else {
                    holder.hitRateView.setTextColor(context.getColor(R.color.toastyErrorTextColor));
                }
            }

            // The answer rate turns green only for completed attempts; unfinished and discarded
            // ones get the warning colour.
            if (isCompletada) {
                holder.answerRateView.setTextColor(context.getColor(R.color.toastySuccessTextColor));
            } else {
                holder.answerRateView.setTextColor(context.getColor(R.color.toastyWarningTextColor));
            }
        }

        TextView txtAccionSugeria = holder.actionView;
        // Completed and discarded attempts offer cell_practica_ver, and the rest offer
        // cell_practica_reanudar; the click below does the same thing for both.
        if (isCompletada || isDescartada) {
            txtAccionSugeria.setText(R.string.cell_practica_ver);
        } else {
            txtAccionSugeria.setText(R.string.cell_practica_reanudar);
        }
        txtAccionSugeria.setOnClickListener(new CustomSafeClickListener() {

            @Override
            public void performClick(View v) {
                // The progress dialog covers the database lookups below and is dismissed once
                // startActivity returns.
                Dialog progress = CustomProgressDialog.show(context, "", context.getResources().getString(R.string.dialog_cargando_general), true);
                progress.show();

                Intent intentResponder =  new Intent(context, ResponderActivity.class);

                // The attempt always goes as the "practica" extra, while "examen" and "tema" are
                // added only when their ids are non-zero and the lookup finds them.
                intentResponder.putExtra("practica", practica);
                if (practica.getExamenId() != 0) {
                    ExamenDbHelper examenDbHelper = ExamenDbHelper.getInstance(context);

                    if (examenDbHelper != null) {
                        // This local Examen shadows the field and is reloaded by the attempt's own
                        // exam id.
                        Examen examen = examenDbHelper.getExamen(context, practica.getExamenId());
                        if (examen != null) {
                            intentResponder.putExtra("examen", examen);
                        }
                    }
                }

                if (practica.getTemaId() != 0) {
                    TemaDbHelper temaDbHelper = TemaDbHelper.getInstance(context);
                    if (temaDbHelper != null) {
                        // The topic is looked up by exam id and topic id together, as in the type
                        // label above.
                        Tema tema = temaDbHelper.getTema(context, practica.getExamenId(), practica.getTemaId());
                        if (tema != null) {
                            intentResponder.putExtra("tema", tema);
                        }
                    }
                }

                // REORDER_TO_FRONT brings an existing ResponderActivity in the task to the front
                // instead of stacking a new one.
                intentResponder.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intentResponder);

                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });

        LinearLayout layAccionSugerida = holder.actionLayout;
        // The action row is made visible on every bind, whatever state the attempt is in.
        layAccionSugerida.setVisibility(View.VISIBLE);
    }

    public void filterList(String cad) {
        // Filter.filter runs performFiltering off the UI thread and later runs publishResults on
        // it, so the list changes after this call returns. A null or empty string restores all
        // attempts, while any other text keeps exam simulations whose label contains it and
        // attempts whose topic name contains it, ignoring case.
        practicasFilter.filter(cad);
    }


    // Obtener el tamanio del dataset (invocado por el layout manager)
    @Override
    public int getItemCount() {
        // Returns 0 when no list has been set.
        if (practicasFiltradas != null) {
            return practicasFiltradas.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow positions in the filtered list rather than
        // particular attempts.
        return position;
    }

    public void setListaFiltrada(List<Practica> filtradas) {
        // Only swaps the reference; the caller must call notifyDataSetChanged, as
        // PracticasFilter.publishResults does right after.
        this.practicasFiltradas = filtradas;
    }
}
