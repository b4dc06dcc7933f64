/*
 * Contract for fragments that report through isValid whether their state is valid.
 */
package com.weldarel.examenescazador.UI.Fragments

interface ValidableFragment {
    fun isValid(): Boolean
}
