/*
 * Makes a Spinner behave as a multi-select list: tapping it shows an AlertDialog with a checkbox
 * per entry, and the spinner itself displays one summary string. Choices live in items and their
 * check marks in selected at the same indexes. The dialog callback and the setSelection overloads
 * all write selected, then replace the adapter's contents with the marked items joined by ", ".
 * The first entry given to setItems doubles as the initial text, and setItems has to run before
 * the other methods, which read both arrays.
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
public class MultiSelectionSpinnerCustomCopy extends Spinner implements
        DialogInterface.OnMultiChoiceClickListener {
    public final ArrayAdapter adapter;
    public String[] items = null;
    public boolean[] selected = null;


    public MultiSelectionSpinnerCustomCopy(Context context) {
        super(context);
        adapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_item);
        // super.setAdapter is required here since the overriding setAdapter below always throws.
        super.setAdapter(adapter);
    }

    /**
     * Shows items[0] as the initial text, so an empty array throws ArrayIndexOutOfBoundsException;
     * all marks start cleared.
     */
    public void setItems(String[] items) {
        this.items = items;
        selected = new boolean[items.length];
        adapter.clear();
        adapter.add(this.items[0]);
        Arrays.fill(selected, false);
    }

    public void setSelection(String[] selection) {
        for (String cur : selection) {
            // i runs 1 to length and reads i - 1, so positions 0 to length - 1 are covered;
            // existing marks are kept and unknown strings skipped.
            for (int i = 1; i <= items.length; ++i) {
                if (items[i-1].equals(cur)) {
                    selected[i-1] = true;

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
        // A which at or past the end throws; otherwise the summary text is rebuilt at once.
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
        // The dialog shares selected, so it opens showing the current marks and its taps flow back
        // through onClick.
        builder.setMultiChoiceItems(items, selected, this);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Let the dialog close.
                    }
                });
        builder.show();
        // No super call, so the built-in Spinner popup never appears.
        return true;
    }

    public MultiSelectionSpinnerCustomCopy(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    public void setItems(List<String> items) {
        this.items = items.toArray(new String[items.size()]);
        selected = new boolean[this.items.length];
        adapter.clear();
        adapter.add(this.items[0]);
        Arrays.fill(selected, false);
    }

    /**
     * All marks are cleared before matching, so the result reflects only this list.
     */
    public void setSelection(List<String> selection) {
        for (int i = 1; i <= selected.length; i++) {
            selected[i-1] = false;
        }
        for (String sel : selection) {
            for (int j = 1; j <= items.length; ++j) {
                if (items[j-1].equals(sel)) {
                    selected[j-1] = true;
                }
            }
        }
        adapter.clear();
        adapter.add(buildSelectedItemString());
    }

    @Override
    public void setSelection(int index) {
        for (int i = 1; i <= selected.length; i++) {
            selected[i-1] = false;
        }
        if (index < 0 || index >= selected.length) {
            throw new IllegalArgumentException("Index " + index
                    + " is out of bounds.");
        } else {
            selected[index] = true;
        }
        adapter.clear();
        adapter.add(buildSelectedItemString());
    }

    /**
     * Indexes are applied in order until a bad one throws; for 4 items and {1, 2, 9}, 1 and 2
     * remain marked and the summary is not rebuilt.
     */
    public void setSelection(int[] selectedIndices) {
        for (int i = 1; i <= selected.length; i++) {
            selected[i-1] = false;
        }
        for (int index : selectedIndices) {
            if (index < 0 || index >= selected.length) {
                throw new IllegalArgumentException("Index " + index
                        + " is out of bounds.");
            } else {
                selected[index] = true;
            }
        }
        adapter.clear();
        adapter.add(buildSelectedItemString());
    }

    /**
     * Example: items {X, Y, Z} with selected {false, true, true} gives "Y, Z"; no marks gives an
     * empty string.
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
     * Offsetting by one still yields indexes from 0 upward in ascending order.
     */
    public List<Integer> getSelectedIndexes() {
        List<Integer> indexList = new LinkedList<Integer>();
        for (int i = 1; i <= items.length; ++i) {
            if (selected[i-1]) {
                indexList.add(i-1);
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
        for (int i = 1; i <= items.length; ++i) {
            if (selected[i-1]) {
                selectionList.add(items[i-1]);
            }
        }
        return selectionList;
    }

}
