package com.weldarel.examenescazador.Managers.Modelo;

import java.io.Serializable;

/**
 * Session handed to Controlador.ControladorLoginCallback.onLoginOk. No member is read anywhere.
 */
public class SessionObject implements Serializable {
}
