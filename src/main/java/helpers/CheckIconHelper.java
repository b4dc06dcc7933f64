package helpers;

import android.app.Dialog;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.weldarel.examenescazador.UI.Adapters.PreguntasAdapter;

/**
 * Small helpers shared by the answer list, the alert dialog and DataManager.
 */
public class CheckIconHelper {

    /**
     * Preference key for one item: the prefix followed by the id.
     */
    public static String buildKey(String prefix, long id) {
        return prefix + id;
    }

    /**
     * Puts the given check drawable on an answer's icon, with the adapter's context. The caller
     * makes the icon visible.
     */
    public static void setCheckIcon(PreguntasAdapter adapter, int drawableRes, AppCompatImageView icono) {
        icono.setImageDrawable(ContextCompat.getDrawable(PreguntasAdapter.getContext(adapter), drawableRes));
    }

    /**
     * Colours a dialog button's text with the given colour resource. The caller sets the
     * matching background drawable.
     */
    public static void applyColor(Dialog dialog, int colorRes, Button boton) {
        boton.setTextColor(ContextCompat.getColorStateList(dialog.getContext(), colorRes));
    }
}
