/*
 * Callback that BienvenidaDialog calls when its welcome and acceptance flow completes.
 */
package com.weldarel.examenescazador.UI.Dialogs;

public interface BienvenidaDialogInterface {

    public void onBienvenidaDialogInterfaceFinished();
}
