/*
 * Handles D-pad and channel keys for a list panel, on key down only. Left defers to the activity,
 * right moves focus to the view stored in the layout's tag, and channel up or down moves the list
 * selection by one within bounds. Every other key, and every key-up, returns false so default
 * handling proceeds.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class ListKeyListener2 implements View.OnKeyListener {
    public final MainActivity activity;
    public final LinearLayout layout;
    public final ListView listView;
    public final ArrayList items;

    public ListKeyListener2(MainActivity activity, LinearLayout layout, ListView listView, ArrayList items) {
        this.activity = activity;
        this.layout = layout;
        this.listView = listView;
        this.items = items;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        String[] nm = MainActivity.stringTable;
        MainActivity a = activity;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                a.handleLeftKey();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // the layout's tag holds the view that takes focus on DPAD right
                Object tag = layout.getTag();
                if (tag instanceof View) {
                    // Right is consumed even when the tag holds no view, so neither this code nor
                    // default handling moves focus in that case.
                    a.setFocusedSection(4);
                    ((View) tag).requestFocus();
                }
                return true;
            }
            ListView listView = this.listView;
            if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                // Clamped at 0, so position 0 stays at 0. With nothing selected the position is
                // -1, which is also clamped to 0.
                listView.setSelection(Math.max(0, listView.getSelectedItemPosition() - 1));
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                // Clamped at the last index. With 5 items, position 4 stays 4, and with nothing
                // selected -1 plus 1 gives 0. An empty list gives min(-1, ...), which is -1.
                listView.setSelection(Math.min(items.size() - 1, listView.getSelectedItemPosition() + 1));
                return true;
            }
        }
        return false;
    }
}
