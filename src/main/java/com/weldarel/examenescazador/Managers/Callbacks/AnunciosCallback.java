/*
 * Callback with two outcomes: a list of AnuncioJSON objects, or an Exception.
 */
package com.weldarel.examenescazador.Managers.Callbacks;

import com.weldarel.examenescazador.Managers.JSONModels.AnuncioJSON;

import java.util.List;

public interface AnunciosCallback {
    void onAnunciosRecibidos(List<AnuncioJSON> listaAnuncios);
    void onError(Exception e);
}
