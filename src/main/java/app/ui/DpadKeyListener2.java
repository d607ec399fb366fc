package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

/**
 * Key handling for a browser list. 21 and 22 are D-pad left and right; 166 and 167 are channel up
 * and down.
 */
public final class DpadKeyListener2 implements View.OnKeyListener {
    public final ArrayList items;
    public final ListView listView;
    public final MainActivity activity;

    public DpadKeyListener2(MainActivity activity, ListView listView, ArrayList items) {
        this.activity = activity;
        this.listView = listView;
        this.items = items;
    }

    @Override
    public final boolean onKey(View view, int n, KeyEvent keyEvent) {
        boolean handled;
        String[] sharedStrings = MainActivity.stringTable;
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        // Only key-down (action 0) is handled; key-up returns unhandled.
        if (keyEvent.getAction() == 0) {
            if (n == 21) {
                mainActivity.handleLeftKey();
                return true;
            }
            // Right is consumed so focus does not move out of the list.
            if (n == 22) {
                return true;
            }
            ListView listView = this.listView;
            if (n == 166) {
                // Channel keys move the selection one step, kept between 0 and the last item
                // index.
                listView.setSelection(Math.max(0, listView.getSelectedItemPosition() - 1));
                return true;
            }
            if (n == 167) {
                listView.setSelection(Math.min(this.items.size() - 1, listView.getSelectedItemPosition() + 1));
                return true;
            }
        }
        handled = false;
        return handled;
    }
}
