/*
 * Country record keyed by a numeric id, with country names and nationalities in English and
 * Spanish. toString shows one of these four strings, chosen by returnNationality and the default
 * locale's language.
 */
package com.weldarel.examenescazador.Managers.Modelo;

import java.io.Serializable;
import java.util.Locale;

public class CountryJava implements Serializable {
	
	private long idPais;
	private String nacionalidad_EN, nacionalidad_ES, pais_EN, pais_ES;

	/**
	 * Makes toString return the nationality instead of the country name; it defaults to false, so
	 * country names are shown.
	 */
	private boolean returnNationality;
	
	public long getIdPais() {
		return idPais;
	}

	public String getNacionalidad_EN() {
		return nacionalidad_EN;
	}

	public String getNacionalidad_ES() {
		return nacionalidad_ES;
	}

	public String getPais_EN() {
		return pais_EN;
	}

	public String getPais_ES() {
		return pais_ES;
	}

	public boolean isReturnNationality() {
		return returnNationality;
	}

	public void setIdPais(long idPais) {
		this.idPais = idPais;
	}

	public void setNacionalidad_EN(String nacionalidad_EN) {
		this.nacionalidad_EN = nacionalidad_EN;
	}

	public void setNacionalidad_ES(String nacionalidad_ES) {
		this.nacionalidad_ES = nacionalidad_ES;
	}

	public void setPais_EN(String pais_EN) {
		this.pais_EN = pais_EN;
	}

	public void setPais_ES(String pais_ES) {
		this.pais_ES = pais_ES;
	}

	public void setReturnNationality(boolean returnNationality) {
		this.returnNationality = returnNationality;
	}

	@Override
	public String toString() {

		// The locale is read on every call. Only language "es" picks the Spanish text, and any
		// other language, such as "pt", gets English. A field that was never set comes back as
		// null.
		if (returnNationality) {
			if (Locale.getDefault().getLanguage().equals("es")) {
				return nacionalidad_ES;
			}
			return nacionalidad_EN;
		} else {
			if (Locale.getDefault().getLanguage().equals("es")) {
				return pais_ES;
			}
			return pais_EN;
		}
	}
}
