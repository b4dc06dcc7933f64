/*
 * Callback with two outcomes: a MensajeGenericoRespuesta, or an Exception reported through
 * onError.
 */
package com.weldarel.examenescazador.Managers.Callbacks;

import com.weldarel.examenescazador.Managers.Modelo.MensajeGenericoRespuesta;

public interface RespuestaGenericaCallback {
    void onRespuesta(MensajeGenericoRespuesta mensajeGenericoRespuesta);
    void onError(Exception e);
}
