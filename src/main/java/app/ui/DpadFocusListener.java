/*
 * Consumes key-down presses of channel up and channel down, turning them into upward or downward
 * focus moves found by focusSearch from the attached view. Key-up events and all other keys return
 * false, so they pass through.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import pe.allerix.iptv.MainActivity;

public final class DpadFocusListener implements View.OnKeyListener {
    // Channel up/down keys move focus to the view above or below.
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        String[] table = MainActivity.stringTable;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                View next = view.focusSearch(View.FOCUS_UP);
                if (next != null) {
                    next.requestFocus();
                    return true;
                }
            } else {
                if (keyCode != KeyEvent.KEYCODE_CHANNEL_DOWN) {
                    return false;
                }
                View next = view.focusSearch(View.FOCUS_DOWN);
                if (next != null)
                    next.requestFocus();
            }
            // Reached for both channel keys, so the press is consumed even when focusSearch finds
            // no neighbour and focus stays where it is.
            return true;
        } else {
            return false;
        }
    }
}
