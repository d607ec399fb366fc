/*
 * Sets every checkbox held as a key in the map to the new state of the select-all box. The
 * one-element guard array is shared with the creator, and it stays true while the loop runs.
 */
package app.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.LinkedHashMap;
import java.util.Set;

import pe.allerix.iptv.MainActivity;

public final class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
    public final boolean[] guard;
    public final LinkedHashMap checkBoxes;

    public SelectAllListener(boolean[] guard, LinkedHashMap checkBoxes) {
        this.guard = guard;
        this.checkBoxes = checkBoxes;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String[] strings = MainActivity.stringTable;
        boolean[] guard = this.guard;
        // The guard stops the boxes' own listeners from re-entering while they are updated
        if (!guard[0]) {
            guard[0] = true;
            // Keys of a LinkedHashMap are visited in insertion order; the map's values are not
            // used here.
            for (CheckBox checkBox : (Set<CheckBox>) checkBoxes.keySet()) {
                checkBox.setChecked(isChecked);
            }
            guard[0] = false;
        }
    }
}
