/*
 * Reply object filled by Gson: the SerializedName keys bind the JSON fields "status" and
 * "contribucion" to a numeric status and a ContribucionJSON payload.
 */
package com.weldarel.examenescazador.Managers.JSONModels.responses;

import com.google.gson.annotations.SerializedName;
import com.weldarel.examenescazador.Managers.JSONModels.ContribucionJSON;

import java.io.Serializable;

public class ContribucionResponse implements Serializable {


	/**
	 * Status value that names an invalid coupon; as an int it widens to long when compared with
	 * getStatus().
	 */
	public static final int RES_INVALID_COUPON = 3;
	@SerializedName("status")
	private long status;
	@SerializedName("contribucion")
	private ContribucionJSON contribucion;

	public ContribucionJSON getContribucion() {
		return contribucion;
	}

	public long getStatus() {
		return status;
	}

	public void setContribucion(ContribucionJSON contribucion) {
		this.contribucion = contribucion;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "ContribucionResponse{" +
				"status=" + status +
				", contribucion=" + contribucion +
				'}';
	}
}
