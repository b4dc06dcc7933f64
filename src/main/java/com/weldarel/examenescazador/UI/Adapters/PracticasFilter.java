package com.weldarel.examenescazador.UI.Adapters;

import android.content.Context;
import android.widget.Filter;

import com.weldarel.examenescazador.Managers.DBHelpers.TemaDbHelper;
import com.weldarel.examenescazador.Managers.Modelo.Practica;
import com.weldarel.examenescazador.Managers.Modelo.Tema;
import com.weldarel.examenescazador.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters practices by the label shown in their cell: the simulation label, or the tema name.
 */
public class PracticasFilter extends Filter {
    private Context context = null;
    private List<Practica> practicas = null;
    private PracticasAdapter practicasAdapter = null;
    private TemaDbHelper temaDbHelper = null;
    private List<Practica> practicasFiltradas = null;

    public PracticasFilter(Context context, List<Practica> practicas, TemaDbHelper temaDbHelper, PracticasAdapter practicasAdapter) {
        this.context = context;
        this.practicas = practicas;
        this.practicasAdapter = practicasAdapter;
        this.temaDbHelper = temaDbHelper;

        this.practicasFiltradas = new ArrayList<>();
    }

    /**
     * Invoked in a worker thread to filter the data according to the constraint.
     * Subclasses must implement this method to perform the filtering
     * operation. Results computed by the filtering operation must be returned
     * as a {@link FilterResults} that
     * will then be published in the UI thread through
     * {@link #publishResults(CharSequence,
     * FilterResults)}.
     * <p>
     * <em>Contract:</em> When the constraint is null, the original data must be restored.
     *
     * @param constraint the constraint used to filter the data
     * @return the results of the filtering operation
     * @see #filter(CharSequence, Filter.FilterListener)
     * @see #publishResults(CharSequence, FilterResults)
     * @see FilterResults
     */
    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        // The same list instance is reused on every call. It is cleared here and passed to the
        // adapter by reference, not copied.
        practicasFiltradas.clear();
        final FilterResults results = new FilterResults();

        // A null or empty source list gives an empty result whatever the constraint is.
        if(practicas != null && !practicas.isEmpty()) {
            if (constraint == null || constraint.length() == 0) { //si no hay nada en la caja de búsqueda.
                practicasFiltradas.addAll(practicas);
            } else {
                // The match is a case-insensitive substring, with both sides lowered the same way.
                String cadena = constraint.toString().toLowerCase();
                for (final Practica practica : practicas) {
                    if (practica.isSimulacionExamen()) {
                        // Simulations match against the localized label the cell shows, so a
                        // search matches what the user sees.
                        if (context.getString(R.string.cell_practica_simulacion_examen).toLowerCase().contains(cadena)) {
                            practicasFiltradas.add(practica);
                        }
                    } else {
                        // Practices with tema id 0 or no tema name never match a non-empty search,
                        // even though their cell shows a generic label.
                        if (temaDbHelper != null && practica.getTemaId() != 0) {
                            //Obtenemos el tema de la practica.
                            Tema tema = temaDbHelper.getTema(context, practica.getExamenId(), practica.getTemaId());

                            if (tema != null && tema.getNombre() != null) {
                                //Conseguimos hacer el filtro...
                                if (tema.getNombre().toLowerCase().contains(cadena)) {
                                    practicasFiltradas.add(practica);
                                }
                            }
                        }
                    }
                }
            }
        }

        results.values = practicasFiltradas;
        results.count = practicasFiltradas.size();
        return results;
    }

    /**
     * Invoked in the UI thread to publish the filtering results in the
     * user interface.
     *
     * @param constraint the constraint used to filter the data
     * @param results    the results of the filtering operation
     * @see #filter(CharSequence, Filter.FilterListener)
     * @see #performFiltering(CharSequence)
     * @see FilterResults
     */
    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        // The cast matches the ArrayList created in the constructor. Notifying is required here
        // because setListaFiltrada does not refresh the view.
        practicasAdapter.setListaFiltrada((ArrayList) results.values);
        practicasAdapter.notifyDataSetChanged();
    }
}
