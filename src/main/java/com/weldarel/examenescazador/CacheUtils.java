/*
 * Keeps the stored list of ads in step with the data manager, which holds the only state: add,
 * remove by item, modify and update each read the whole list from DataManager, change it in memory
 * and write the whole list back, while get and getAll only read. No list is kept between calls, so
 * every call sees what the last write left. Ads are identified by the pair of ad id and ad space
 * id, compared with ==. The update method merges a list from outside with the stored one, keeping
 * the higher counters and the later timestamps.
 */
package com.weldarel.examenescazador;

import android.content.Context;

import com.weldarel.examenescazador.Managers.DataManager;
import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class CacheUtils {
    public interface Cache<T> {
        List<T> getMultiple(Context context, long[] positions);

        T add(Context context, T item, long position);

        T modify(Context context, long position, T item);

        @Nullable
        T get(Context context, long position);

        T remove(Context context, long position);
    }

    /**
     * List-wide cache contract; in the implementation below the mutators return the list as it was
     * just persisted, and get returns the matching stored item or null.
     */
    public interface ListCache<T> {
        List<T> add(Context context, T item);

        List<T> remove(Context context, long position);

        List<T> remove(Context context, T item);

        @Nullable
        T get(Context context, T item);

        List<T> modify(Context context, T oldItem, T newItem);

        List<T> getAll(Context context);

        void update(Context context, List<T> newList);

        void updateNumElementsInNumPerfilCazador(Context context, int newAmountElements);
    }

    /**
     * Assigned in the constructor, so it is set once a CacheUtils exists; it keeps no list itself
     * and goes through dataManager on every call.
     */
    public ListCache<AnuncioJSON> cacheAnuncios;
    /**
     * Store that the anonymous ListCache reads and writes on every call.
     */
    private DataManager dataManager;

    public CacheUtils(DataManager dataManager) {
        this.dataManager = dataManager;
        initCacheAnuncios();
    }

    private void initCacheAnuncios() {
        cacheAnuncios = new ListCache<AnuncioJSON>() {
            @Override
            public List<AnuncioJSON> add(Context context, AnuncioJSON item) {
                List<AnuncioJSON> anuncios = dataManager.recuperarAnuncios(context);
                anuncios.add(item);
                dataManager.persistirAnuncios(context, anuncios);
                return anuncios;
            }

            @Override
            public List<AnuncioJSON> remove(Context context, long position) {
                return null;
            }

            @Override
            public List<AnuncioJSON> remove(Context context, AnuncioJSON item) {
                List<AnuncioJSON> anuncios = dataManager.recuperarAnuncios(context);
                for (int i = 0; i < anuncios.size(); i++) {
                    if (anuncios.get(i).getAnuncioId() == item.getAnuncioId()
                            && anuncios.get(i).getEspacioPublicitarioId() == item.getEspacioPublicitarioId()) {
                        anuncios.remove(i);
                        break;
                    }
                }
                dataManager.persistirAnuncios(context, anuncios);
                return anuncios;
            }

            // Returns the stored instance, not the item passed in, for the first key match, or
            // null when none matches; nothing is written back.
            @Nullable
            @Override
            public AnuncioJSON get(Context context, AnuncioJSON item) {
                List<AnuncioJSON> anuncios = dataManager.recuperarAnuncios(context);
                for (int i = 0; i < anuncios.size(); i++) {
                    if (anuncios.get(i).getAnuncioId() == item.getAnuncioId()
                        && anuncios.get(i).getEspacioPublicitarioId() == item.getEspacioPublicitarioId()) {
                        return anuncios.get(i);
                    }
                }
                return null;
            }

            // Puts newItem into the slot of the first entry matching oldItem's key, keeping its
            // position; if nothing matches, newItem is not added and the list is stored unchanged.
            // newItem's own key is not checked, so it may differ from oldItem's.
            @Override
            public List<AnuncioJSON> modify(Context context, AnuncioJSON oldItem, AnuncioJSON newItem) {
                List<AnuncioJSON> anuncios = dataManager.recuperarAnuncios(context);
                for (int i = 0; i < anuncios.size(); i++) {
                    if (anuncios.get(i).getAnuncioId() == oldItem.getAnuncioId()
                            && anuncios.get(i).getEspacioPublicitarioId() == oldItem.getEspacioPublicitarioId()) {
                        anuncios.set(i, newItem);
                        break;
                    }
                }
                dataManager.persistirAnuncios(context, anuncios);
                return anuncios;
            }

            // Reads straight from the data manager on each call.
            @Override
            public List<AnuncioJSON> getAll(Context context) {
                return dataManager.recuperarAnuncios(context);
            }

            // Rebuilds the stored list from newList: the result has exactly the entries of newList
            // in its order, so stored ads whose key is missing from newList are dropped.
            @Override
            public void update(Context context, List<AnuncioJSON> newList) {
                List<AnuncioJSON> currentList = dataManager.recuperarAnuncios(context);
                // A null or empty newList skips the merge and is passed to persistirAnuncios as
                // given.
                if(newList != null && !newList.isEmpty()) {
                    // "Merge" de la nueva lista con la actual.
                    ArrayList<AnuncioJSON> listToPersist = new ArrayList<>();
                    for(int i=0; i<newList.size(); i++) {
                        AnuncioJSON newAnuncioJSON = newList.get(i);
                        // Records whether this new entry was already added through a key match, so
                        // the check after the inner loop does not add it a second time.
                        boolean added = false;
                        // With no stored list, every new entry is kept as it arrives.
                        if(currentList!= null && !currentList.isEmpty()) {
                            for(int j=0; j<currentList.size(); j++) {
                                AnuncioJSON currentAnuncioJSON = currentList.get(j);
                                // Example: stored seen 7, click 2 and new seen 4, click 5 merge to
                                // seen 7, click 5, each counter taking the higher value
                                // independently.
                                if(newAnuncioJSON.getAnuncioId() == currentAnuncioJSON.getAnuncioId() &&
                                        newAnuncioJSON.getEspacioPublicitarioId() == currentAnuncioJSON.getEspacioPublicitarioId()) {
                                    // Si coinciden el anuncio_id y el espacio_publicitario_id, se combinan los datos de ambos.

                                    // v_Seen
                                    // Se queda la que tenga el número mayor.
                                    if(currentAnuncioJSON.getVecesSeenExamenes() > newAnuncioJSON.getVecesSeenExamenes())
                                        newAnuncioJSON.setVecesSeenExamenes(currentAnuncioJSON.getVecesSeenExamenes());

                                    // v_Click
                                    // Se queda la que tenga el número mayor.
                                    if(currentAnuncioJSON.getVecesClickExamenes() > newAnuncioJSON.getVecesClickExamenes())
                                        newAnuncioJSON.setVecesClickExamenes(currentAnuncioJSON.getVecesClickExamenes());

                                    // dt_v_Seen
                                    // Se queda la que tenga la fecha más reciente, a no ser que la currentAnuncioJSON.getLastTimeSeenExamenes() sea null (entonces se sigue manteniendo la newAnuncioJSON) o que la newAnuncioJSON.getLastTimeSeenExamenes() sea null (entonces se utiliza la currentAnuncioJSON).
                                    if((currentAnuncioJSON.getLastTimeSeenExamenes() != null && newAnuncioJSON.getLastTimeSeenExamenes() == null) ||
                                        (currentAnuncioJSON.getLastTimeSeenExamenes() != null && newAnuncioJSON.getLastTimeSeenExamenes() != null && currentAnuncioJSON.getLastTimeSeenExamenes().after(newAnuncioJSON.getLastTimeSeenExamenes()))) {
                                        // Example: stored date 10:00 and new 09:00 keeps 10:00;
                                        // stored null keeps the new value even when that is null
                                        // too.
                                        newAnuncioJSON.setLastTimeSeenExamenes(currentAnuncioJSON.getLastTimeSeenExamenes());
                                    }

                                    // dt_v_Click
                                    // Se queda la que tenga la fecha más reciente, a no ser que la currentAnuncioJSON.getLastTimeClickExamenes() sea null (entonces se sigue manteniendo la newAnuncioJSON) o que la newAnuncioJSON.getLastTimeClickExamenes() sea null (entonces se utiliza la currentAnuncioJSON).
                                    if((currentAnuncioJSON.getLastTimeClickExamenes() != null && newAnuncioJSON.getLastTimeClickExamenes() == null) ||
                                            (currentAnuncioJSON.getLastTimeClickExamenes() != null && newAnuncioJSON.getLastTimeClickExamenes() != null && currentAnuncioJSON.getLastTimeClickExamenes().after(newAnuncioJSON.getLastTimeClickExamenes()))) {
                                        newAnuncioJSON.setLastTimeClickExamenes(currentAnuncioJSON.getLastTimeClickExamenes());
                                    }

                                    // The setters above act on newList's own element, not on a
                                    // copy, so the caller's objects also end up holding the merged
                                    // counters and dates.
                                    listToPersist.add(newAnuncioJSON);

                                    added = true;
                                    // Stops at the first key match; a second stored entry with the
                                    // same key is never consulted.
                                    break;
                                }
                            }
                        }
                        // New entries with no key match are kept unchanged.
                        if(!added)
                            listToPersist.add(newAnuncioJSON);
                    }
                    // A single write after all new entries are processed.
                    dataManager.persistirAnuncios(context, listToPersist);
                }
                else {
                    // Se guarda la nueva lista tal cual.
                    dataManager.persistirAnuncios(context, newList);
                }
            }

            @Override
            public void updateNumElementsInNumPerfilCazador(Context context, int newAmountElements) {
                // No implementado.
            }
        };
    }
}
