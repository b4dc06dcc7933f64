package com.weldarel.examenescazador.Managers.Modelo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Generic server answer: a status code (0 = ok) and a message.
 */
public class MensajeGenericoRespuesta implements Serializable {

	@SerializedName("status")
	private int status;
	@SerializedName("mensaje")
	private String mensaje;

	public int getStatus() {
		return status;
	}
}
