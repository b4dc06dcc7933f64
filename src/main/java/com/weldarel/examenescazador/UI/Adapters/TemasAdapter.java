package com.weldarel.examenescazador.UI.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldarel.examenescazador.Activity.Utils.CustomSafeClickListener;
import com.weldarel.examenescazador.Managers.Modelo.Examen;
import com.weldarel.examenescazador.Managers.Modelo.Tema;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.ResponderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic grid of an exam. A tap on a topic starts its practice in ResponderActivity.
 */
public class TemasAdapter extends RecyclerView.Adapter<TemasAdapter.ViewHolder> {
    private final String TAG = "TemasAdapter";

    private Context context = null;
    private Examen examen = null;
    private List<Tema> temas = null;
    private List<Tema> temasFiltrados = null;
    private TemasFilter temasFilter = null;

    public TemasAdapter(Context context, Examen examen, List<Tema> temas) {
        this.context = context;
        this.examen = examen;
        this.temas = temas;
        this.temasFiltrados = temas; //Mostramos todos los temas mientras no haya algo escrito.

        // The filter gets the full list, so every search runs against all topics.
        temasFilter = new TemasFilter(temas, this);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Campos respectivos de un item
        public final LinearLayout temaLayout;
        public final TextView nombreView;
        public final LinearLayout descripcionLayout;
        public final TextView descripcionView;
        public final TextView numeroPreguntasView;

        public ViewHolder(View view) {
            super(view);

            temaLayout = view.findViewById(R.id.lay_tema);
            nombreView = view.findViewById(R.id.txt_tema_nombre);
            descripcionLayout = view.findViewById(R.id.lay_tema_descripcion);
            descripcionView = view.findViewById(R.id.txt_tema_descripcion);
            numeroPreguntasView = view.findViewById(R.id.txt_tema_numero_preguntas);
        }
    }

    // Crear nuevas vistas (invocado por el Layout Manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_tema, parent, false);

        return new ViewHolder(vista);
    }

    // Reemplazar el contenido de los items (invocado por el layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Tema tema = temasFiltrados.get(position);

        holder.nombreView.setText(tema.getNombre());

        // A topic without description shows only its name and question count.
        if (tema.getDescripcion() != null && !tema.getDescripcion().isEmpty()) {
            holder.descripcionView.setText(tema.getDescripcion());
            holder.descripcionLayout.setVisibility(View.VISIBLE);
        } else {
            holder.descripcionLayout.setVisibility(View.GONE);
        }

        holder.numeroPreguntasView.setText(context.getString(R.string.cell_tema_numero_preguntas, String.valueOf(tema.getNumeroPreguntas())));

        // A new listener is set on every bind, so it always acts on the tema of the current binding.
        holder.temaLayout.setOnClickListener(new CustomSafeClickListener() {
            @Override
            public void performClick(View v) {
                // Without a practica extra, ResponderActivity starts a new practice of this tema.
                Intent intentResponder = new Intent(context, ResponderActivity.class);
                intentResponder.putExtra(ResponderActivity.EXAMEN, examen);
                intentResponder.putExtra(ResponderActivity.TEMA, tema);

                intentResponder.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intentResponder);
            }
        });
    }

    /**
     * Filtering runs asynchronously, and the list changes later when the filter publishes its
     * results.
     */
    public void filterList(String cad) {
        temasFilter.filter(cad);
    }

    // Obtener el tamanio del dataset (invocado por el layout manager)
    @Override
    public int getItemCount() {
        if (temasFiltrados != null) {
            return temasFiltrados.size();
        } else {
            return 0;
        }
    }

    /**
     * Does not notify the adapter; the caller must refresh the view afterwards.
     */
    public void setListaFiltrada(List<Tema> filtrados) {
        this.temasFiltrados = filtrados;
    }

    /**
     * Filters topics by their name: case-insensitive substring.
     */
    private static class TemasFilter extends Filter {
        private List<Tema> temas = null;
        private TemasAdapter temasAdapter = null;

        TemasFilter(List<Tema> temas, TemasAdapter temasAdapter) {
            this.temas = temas;
            this.temasAdapter = temasAdapter;
        }

        /**
         * Runs in a worker thread. Each call builds a new list, so the list the adapter shows is
         * never changed while it is shown.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Tema> temasFiltrados = new ArrayList<>();
            final FilterResults results = new FilterResults();

            if (temas != null && !temas.isEmpty()) {
                if (constraint == null || constraint.length() == 0) { //si no hay nada en la caja de búsqueda.
                    temasFiltrados.addAll(temas);
                } else {
                    String cadena = constraint.toString().toLowerCase();
                    for (final Tema tema : temas) {
                        if (tema.getNombre() != null && tema.getNombre().toLowerCase().contains(cadena)) {
                            temasFiltrados.add(tema);
                        }
                    }
                }
            }

            results.values = temasFiltrados;
            results.count = temasFiltrados.size();
            return results;
        }

        /**
         * Runs in the UI thread. Notifying is required here because setListaFiltrada does not
         * refresh the view.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            temasAdapter.setListaFiltrada((List<Tema>) results.values);
            temasAdapter.notifyDataSetChanged();
        }
    }
}
