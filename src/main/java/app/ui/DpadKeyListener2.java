/*
 * Key listener for a list view that acts only on key-down events. Left calls the activity's
 * handleLeftKey. Right is consumed with no action. Channel up and channel down move the selection
 * one row, clamped to the list bounds. Other keys and all key-up events return false, so the
 * default handling still runs for them.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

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
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled;
        String[] sharedStrings = MainActivity.stringTable;
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        // Only key-down is handled; key-up returns unhandled.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                mainActivity.handleLeftKey();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Returning true consumes the event, so the default focus search to the right
                // never runs from this list.
                return true;
            }
            ListView listView = this.listView;
            if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                // Clamped at 0, so with selection 0, or no selection (-1), the result is 0.
                listView.setSelection(Math.max(0, listView.getSelectedItemPosition() - 1));
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                // Clamped at the last index. For example, with 10 items and selection 9, min(9,
                // 10) keeps the selection at 9.
                listView.setSelection(Math.min(this.items.size() - 1, listView.getSelectedItemPosition() + 1));
                return true;
            }
        }
        handled = false;
        return handled;
    }
}
