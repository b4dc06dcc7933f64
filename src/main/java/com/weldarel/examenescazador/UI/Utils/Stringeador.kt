/*
 * Builds a string in which each character's code is shifted down by one.
 */
package com.weldarel.examenescazador.UI.Utils

class Stringeador {

    companion object {

        fun dameElStringDeVerdaLoco(input: String) : String{
            return input.map { x -> x-1 }.joinToString(prefix = "", separator = "")
        }
    }
}
