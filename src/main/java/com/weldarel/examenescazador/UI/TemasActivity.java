/*
 * Shows the temas of the Examen passed in the launching Intent as a three-column staggered grid,
 * with a search box that filters the adapter's list as the user types. onCreate reads the Examen
 * and closes at once if it is absent. Otherwise it loads the temas through TemaDbHelper, wires the
 * adapter and SearchView, and finally sets up the ad.
 */
package com.weldarel.examenescazador.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.weldarel.examenescazador.Controlador;
import com.weldarel.examenescazador.Managers.DBHelpers.TemaDbHelper;
import com.weldarel.examenescazador.Managers.Modelo.Examen;
import com.weldarel.examenescazador.Managers.Modelo.Tema;
import com.weldarel.examenescazador.R;
import com.weldarel.examenescazador.UI.Adapters.TemasAdapter;
import com.weldarel.examenescazador.UI.Utils.AnuncioUtil;

import java.util.ArrayList;
import java.util.List;

public class TemasActivity extends BaseActivity {

	public static final String EXAMEN = "examen";
	private Examen examen;
	private static String TAG = "TemasActivity";

	private RecyclerView lvTemas;
	private TemasAdapter temasAdapter;
	private TemaDbHelper temaDbHelper;
	private List<Tema> temas;
	private SearchView searchView;
	public static final int ACTIVITY_ADD = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temas);

		// The caller must put a Serializable Examen under EXAMEN; without it nothing below can
		// work, so the activity finishes and returns before any view is wired.
		examen = (Examen) getIntent().getSerializableExtra(EXAMEN);

		if(examen==null){
			finish();
			return;
		}

		controller = Controlador.getInstance();
		dataManager = controller.getDataManager();
		activity = this;

		//Cargamos el actionBar
		applyTitle(getString(R.string.TemasActivity_title));

		if (examen.getTitulo() !=null){
			applySubtitle(examen.getTitulo());
		}

		// With no helper the grid starts from an empty list instead of null, so the adapter is
		// always given a list.
		temaDbHelper = TemaDbHelper.getInstance(this);
		if(temaDbHelper!=null){
			temas = temaDbHelper.getTemas(this,examen.getExamenId());
		}else{
			temas = new ArrayList<>();
		}

		lvTemas = findViewById(R.id.lvTemas);
		lvTemas.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

		temasAdapter = new TemasAdapter(this,examen, temas);
		lvTemas.setAdapter(temasAdapter);

		searchView = findViewById(R.id.searchViewTemas);
		if (searchView != null) {
			searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			searchView.setIconifiedByDefault(false);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				public boolean onQueryTextSubmit(String query) {
					return false;
				}

				// Each keystroke re-filters the adapter, while submit adds nothing because results
				// are already live; returning false leaves the default handling to the SearchView.
				public boolean onQueryTextChange(String newText) {
					temasAdapter.filterList(newText);
					return false;
				}
			});
			// Starts with an empty query without submitting it.
			searchView.setQuery("",false);
		}

		AnuncioUtil.setAnuncio(controller,this,this,null,"examenes-cazador-temas");
	}

	/**
	 * Puts the full list back in the adapter and empties the query, submitting it because of the
	 * true flag. It relies on searchView having been found in onCreate.
	 */
	private void resetSearchView(){
		temasAdapter.setListaFiltrada(temas);
		searchView.setQuery("",true);
		searchView.clearFocus();
	}
}
