/*
 * Listener on each item checkbox that keeps a select-all box in step with the items. After any
 * change, it checks the select-all box only when the map holds at least one checkbox and every one
 * of them is checked. The flags array is passed in by reference, so raising flags[0] during the
 * update makes this listener, and any other code reading the same array, ignore the callbacks that
 * setChecked fires.
 */
package app.ui;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.Iterator;
import java.util.LinkedHashMap;

import pe.allerix.iptv.MainActivity;

public final class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final boolean[] flags;
    /**
     * Its keys are the item checkboxes; the values are not read here.
     */
    public final LinkedHashMap checkboxes;
    public final CheckBox selectAllBox;

    public SelectAllCheckListener(boolean[] flags, LinkedHashMap checkboxes, CheckBox selectAllBox) {
        this.flags = flags;
        this.checkboxes = checkboxes;
        this.selectAllBox = selectAllBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String[] sharedStrings = MainActivity.stringTable;
        // flags[0] suppresses re-entry while the select-all box is updated here.
        if (this.flags[0]) {
            return;
        }
        // An empty map yields false, so select-all is not checked when there are no items.
        boolean all = !this.checkboxes.isEmpty();
        Iterator<CheckBox> iterator = this.checkboxes.keySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isChecked()) continue;
            all = false;
            break;
        }
        this.flags[0] = true;
        this.selectAllBox.setChecked(all);
        // Cleared straight after the update, so later changes by the user are handled again.
        this.flags[0] = false;
    }
}
