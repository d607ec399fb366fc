package app.ui;

import android.view.KeyEvent;
import android.view.View;

import pe.allerix.iptv.MainActivity;

/**
 * Maps the channel up and channel down keys to vertical focus moves.
 */
public final class DpadFocusListener implements View.OnKeyListener {
    // Channel up/down keys move focus to the view above or below.
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        String[] table = MainActivity.stringTable;
        // Reacts only to ACTION_DOWN. Key-up and other keys return false and pass on.
        if (event.getAction() == 0) {
            if (keyCode == 166) {
                // 33 is View.FOCUS_UP and 130 is View.FOCUS_DOWN.
                View next = view.focusSearch(33);
                if (next != null) {
                    next.requestFocus();
                    return true;
                }
            } else {
                if (keyCode != 167) {
                    return false;
                }
                View next = view.focusSearch(130);
                if (next != null)
                    next.requestFocus();
            }
            // Both channel keys are consumed, even when no view lies in that direction.
            return true;
        } else {
            return false;
        }
    }
}
