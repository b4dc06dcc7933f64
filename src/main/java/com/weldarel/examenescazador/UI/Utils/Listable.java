/*
 * Implemented by types that supply a text label through getLabel.
 */
package com.weldarel.examenescazador.UI.Utils;

public interface Listable {
    String getLabel();
}
