/*
 * Models a country with Spanish and English names and nationalities, one of which toString picks
 * for display.
 */
package com.weldarel.examenescazador.Managers.Modelo

import java.util.Locale

class Country(var idPais: Long, var pais_ES: String, var pais_EN: String,
              var nacionalidad_ES: String, var nacionalidad_EN: String,
              var returnNationality: Boolean = false) {

    /**
     * Gives the nationality when returnNationality is true, else the country name; Spanish only
     * for default language "es", otherwise English.
     */
    override fun toString(): String {
        return if (returnNationality) {
            if (Locale.getDefault().language == "es") {
                this.nacionalidad_ES
            } else {
                this.nacionalidad_EN
            }
        } else {
            if (Locale.getDefault().language == "es") {
                this.pais_ES
            } else {
                this.pais_EN
            }
        }
    }
}
