/*
 * Models a unit of measure with Spanish and English names, listed by a localized label.
 */
package com.weldarel.examenescazador.Managers.Modelo

import com.weldarel.examenescazador.UI.Utils.Listable

import java.util.Locale

class Currency(var idUnidades_Medida: Long, var idTipo_Unidades_Medida: Long, var abreviatura: String, var nombre_ES: String, var nombre_EN: String) : Listable {

    /**
     * Language "es" yields nombre_ES, others nombre_EN, each followed by the abbreviation in
     * parentheses.
     */
    override fun getLabel(): String {
        val nombre = if (Locale.getDefault().language == "es") nombre_ES else nombre_EN
        return "$nombre ($abreviatura)"
    }
}
