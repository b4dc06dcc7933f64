/*
 * Shows the saved practice attempts for one exam in a searchable list. onCreate reads the exam
 * from the intent and closes the screen when it is missing. It also makes each change in the
 * search box filter the current adapter, and sets up the ad. onResume reloads the practices from
 * the database helper on every return to the screen, drops those with id 0, and builds a new
 * adapter, filtered by the text still in the search box.
 */
package com.weldarel.examenescazador.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DBHelpers.PracticaDbHelper;
import com.weldarel.examenescazador.Managers.Modelo.Examen;
import com.weldarel.examenescazador.Managers.Modelo.Practica;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Adapters.PracticasAdapter;
import com.weldarel.examenescazador.UI.Utils.AnuncioUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PracticasActivity extends BaseActivity {
    private static String TAG = "PracticasActivity";

    /**
     * Intent extra key for the Serializable Examen this screen lists; onCreate finishes the
     * activity when the extra is absent.
     */
    public static final String EXAMEN = "examen";

    private Examen examen;
    private PracticaDbHelper practicaDbHelper;
    private RecyclerView lvPracticas;
    private List<Practica> practicas; //Todas las practicas
    private PracticasAdapter practicasAdapter;
    private SearchView searchView; //Buscador

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practicas);

        Intent intent = getIntent();
        examen = (Examen) intent.getSerializableExtra(EXAMEN);

        // The return stops onCreate from using a null exam; an activity finished inside onCreate
        // does not reach onResume, so getExamenId is never called on null there either.
        if(examen == null){
            finish();
            return;
        }

        // These fields are inherited from BaseActivity and are set before the title helpers and ad
        // setup use them.
        controller = Controlador.getInstance();
        dataManager = controller.getDataManager();
        activity = this;

        applyTitle(getString(R.string.PracticasActivity_title));
        applySubtitle(examen.getTitulo());

        searchView = findViewById(R.id.searchViewPracticas);

        if(searchView != null){
            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchView.setIconifiedByDefault(false);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false keeps the SearchView's default submit handling; filtering
                    // already happens as the text changes.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // The adapter is only created in onResume, so text changes arriving earlier
                    // (such as from setQuery below) find null and are skipped.
                    if(getPracticasAdapter(PracticasActivity.this) != null){
                        getPracticasAdapter(PracticasActivity.this).filterList(query);
                    }
                    return false;
                }
            });

            // Starts with an empty query without submitting; onResume then filters with this same
            // text.
            searchView.setQuery("", false);

        }

        AnuncioUtil.setAnuncio(controller, this, this, null, "examenes-cazador-practicas");
    }



    @Override
    public final void onResume() {
        super.onResume();

        practicaDbHelper = PracticaDbHelper.getInstance(this);
        if(practicaDbHelper != null){
            practicas = practicaDbHelper.getPracticas(this, examen.getExamenId());
        }else{
            practicas = new ArrayList<>(); //List vacia
        }

        // When the helper returns null, the loop is skipped.
        if(practicas != null && !practicas.isEmpty()){
            // Removing through the iterator avoids the ConcurrentModificationException a for-each
            // removal would throw; this needs the returned list to be mutable.
            Iterator<Practica> iterator = practicas.iterator();
            while(iterator.hasNext()){
                Practica practica = iterator.next();

                if(practica.getPracticaId() == 0){
                    //se omite la practica, porque no tiene id
                    iterator.remove();
                }
            }
        }

        lvPracticas = findViewById(R.id.lvPracticas);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // With reverse layout the first item is drawn at the bottom and later ones stack upward.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);

        lvPracticas.setLayoutManager(mLayoutManager);

        // A new adapter is built on every resume around the freshly loaded list, filtered by the
        // query the search box still shows.
        practicasAdapter = new PracticasAdapter(this, examen, practicas);
        lvPracticas.setAdapter(practicasAdapter);
        if (searchView != null) {
            practicasAdapter.filterList(searchView.getQuery().toString());
        }

    }

    /**
     * Static accessor used by the search listener; it returns null until the first onResume has
     * run.
     */
    public static PracticasAdapter getPracticasAdapter(PracticasActivity activity){
        return activity.practicasAdapter;
    }

    /**
     * Restores the full list and clears the query with submit set, which also fires the listener's
     * change and submit callbacks; it needs onResume to have run and the search view to exist.
     */
    private void resetSearchView(){
        practicasAdapter.setListaFiltrada(practicas);
        searchView.setQuery("", true);
        searchView.clearFocus();
    }
}
