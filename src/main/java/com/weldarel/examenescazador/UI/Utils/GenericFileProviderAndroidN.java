/*
 * Inherits all of FileProvider's behavior unchanged and adds no members.
 */
package com.weldarel.examenescazador.UI.Utils;

import androidx.core.content.FileProvider;

public class GenericFileProviderAndroidN extends FileProvider {
}
