/*
 * Turns a Spinner into a multi-choice picker: a tap opens an AlertDialog of checkboxes, while the
 * spinner face shows a single line of text. The public items and selected arrays run in parallel
 * by index. Every change to selected, whether from the dialog's onClick or a setSelection
 * overload, rebuilds that line as the chosen items joined by commas and makes it the adapter's
 * only entry. setItems must come first, since both arrays start null and the other methods read
 * them.
 */
package com.weldarel.examenescazador.UI.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class MultiSelectionSpinnerCustom extends Spinner implements
        DialogInterface.OnMultiChoiceClickListener {
    public final ArrayAdapter adapter;
    public String[] items = null;
    /**
     * selected[i] is the checked state of items[i]; the dialog reads and writes this same array.
     */
    public boolean[] selected = null;


    public MultiSelectionSpinnerCustom(Context context) {
        super(context);
        adapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_item);
        // Goes to the superclass directly because this class's setAdapter throws.
        super.setAdapter(adapter);
    }

    /**
     * Resets every mark; the placeholder stays on the spinner face until something is chosen.
     */
    public void setItems(String[] items, String placeHolder) {
        this.items = items;
        selected = new boolean[items.length];
        adapter.clear();
        adapter.add(placeHolder);
        Arrays.fill(selected, false);
    }

    /**
     * Adds marks without clearing earlier ones; strings not found are ignored, and an item listed
     * twice is marked at both positions.
     */
    public void setSelection(String[] selection) {
        for (String cur : selection) {
            for (int i = 0; i < items.length; ++i) {
                if (items[i].equals(cur)) {
                    selected[i] = true;

                }
            }
        }
        adapter.clear();
        adapter.add(buildSelectedItemString());
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // don't let anyone else use the adapter
        throw new RuntimeException(
                "setAdapter is not supported by MultiSelectSpinner.");
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The index is the dialog's list position, which matches selected because the dialog was
        // built from items.
        if (selected != null && which < selected.length) {
            selected[which] = isChecked;

            adapter.clear();
            adapter.add(buildSelectedItemString());
        } else {
            throw new IllegalArgumentException(
                    "Argument 'which' is out of bounds.");
        }
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Handing over selected opens the dialog with the current marks checked, and each tap
        // arrives in onClick.
        builder.setMultiChoiceItems(items, selected, this);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Let the dialog close.
                    }
                });
        builder.show();
        // Skipping super.performClick keeps the standard Spinner popup from opening.
        return true;
    }

    public MultiSelectionSpinnerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    public void setItems(List<String> items, String placeHolder) {
        this.items = items.toArray(new String[items.size()]);
        selected = new boolean[this.items.length];
        adapter.clear();
        adapter.add(placeHolder);
        Arrays.fill(selected, false);
    }

    /**
     * Clears all marks first, so afterwards only the matching given strings are marked.
     */
    public void setSelection(List<String> selection) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        for (String sel : selection) {
            for (int j = 0; j < items.length; ++j) {
                if (items[j].equals(sel)) {
                    selected[j] = true;
                }
            }
        }
        adapter.clear();
        adapter.add(buildSelectedItemString());
    }

    @Override
    public void setSelection(int index) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        if (index >= 0 && index < selected.length) {
            selected[index] = true;
        } else {
            throw new IllegalArgumentException("Index " + index
                    + " is out of bounds.");
        }
        adapter.clear();
        adapter.add(buildSelectedItemString());
    }

    /**
     * Throws at the first bad index but keeps those before it: with 3 items and {0, 5}, index 0
     * stays marked when 5 throws, and the spinner text is not rebuilt.
     */
    public void setSelection(int[] selectedIndices) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        for (int index : selectedIndices) {
            if (index >= 0 && index < selected.length) {
                selected[index] = true;
            } else {
                throw new IllegalArgumentException("Index " + index
                        + " is out of bounds.");
            }
        }
        adapter.clear();
        adapter.add(buildSelectedItemString());
    }

    /**
     * With items {A, B, C} and selected {true, false, true} this gives "A, C"; with nothing
     * selected it gives an empty string.
     */
    private String buildSelectedItemString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;
        for (int i = 0; i < items.length; ++i) {
            if (selected[i]) {
                if (foundOne) {
                    sb.append(", ");
                }
                foundOne = true;
                sb.append(items[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Indexes come out ascending, because the scan runs from index 0.
     */
    public List<Integer> getSelectedIndexes() {
        List<Integer> indexList = new LinkedList<Integer>();
        for (int i = 0; i < items.length; ++i) {
            if (selected[i]) {
                indexList.add(i);
            }
        }
        return indexList;
    }

    public String getSelectedItemsAsString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;

        for (int i = 0; i < items.length; ++i) {
            if (selected[i]) {
                if (foundOne) {
                    sb.append(", ");
                }
                foundOne = true;

                sb.append(items[i]);
            }
        }
        return sb.toString();
    }

    public List<String> getSelectedStrings() {
        List<String> selectionList = new LinkedList<String>();
        for (int i = 0; i < items.length; ++i) {
            if (selected[i]) {
                selectionList.add(items[i]);
            }
        }
        return selectionList;
    }
}
