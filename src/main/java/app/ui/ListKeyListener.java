/*
 * Moves the highlighted category in a picker dialog with D-pad keys and confirms it with
 * select-style keys. The current row lives in the activity's categoryIndex. That index is clamped
 * into the list, changed by one, pushed to the ListView selection and redrawn through the adapter.
 * A confirm key dismisses the dialog before selectCategory runs.
 */
package app.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class ListKeyListener implements View.OnKeyListener {

    public final MainActivity activity;
    public final ArrayList list;
    public final ListView listView;
    public final ChannelListAdapter3 adapter;
    public final Dialog dialog;

    public ListKeyListener(MainActivity activity, ArrayList list, ListView listView, ChannelListAdapter3 adapter, Dialog dialog) {
        this.activity = activity;
        this.list = list;
        this.listView = listView;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        String[] strArr = MainActivity.stringTable;
        MainActivity act = activity;
        boolean handled = false;
        // Only key-down is handled, so each press moves once; key-up returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Clamps a stale index into range; for example, categoryIndex 7 with 5 categories
            // gives 4.
            int focused = Math.max(0, Math.min(act.categoryIndex, list.size() - 1));
            // 20/19: D-pad down/up; 23, 66, 126, 85: select, enter, play, play/pause.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Stops at the last row: with 5 rows, pressing down at row 4 stays at 4.
                act.categoryIndex = Math.min(list.size() - 1, focused + 1);
                listView.setSelection(act.categoryIndex);
                adapter.notifyDataSetChanged();
                handled = true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                act.categoryIndex = Math.max(0, focused - 1);
                listView.setSelection(act.categoryIndex);
                adapter.notifyDataSetChanged();
                handled = true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                dialog.dismiss();
                act.selectCategory((Category) list.get(focused));
                handled = true;
            }
        }
        // Handled keys return true so the view's default key handling is skipped; other keys
        // return false.
        return handled;
    }
}
