package com.weldarel.examenescazador.UI.Dialogs;

/**
 * Aviso de que el dialog de privacidad y terminos de uso ha terminado
 */
public interface PrivacyTermsOfUseDialogInterface {
    ////////////////////////////////////////////////////////////////////////
    // METHODS
    ////////////////////////////////////////////////////////////////////////
    void onPrivacyTermsOfUseDialogInterfaceFinished();
}
