/*
 * Handles keys for the list row at index. On key down it marks the row as focused and moves focus
 * up or down within listItems, passes right to the activity, consumes left, and clicks the row on
 * center or enter. Key-up events and other keys return false so the default handling runs.
 */
package app.ui;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import pe.allerix.iptv.MainActivity;

// D-pad navigation for a list row
public final class RemoteKeyHandler implements View.OnKeyListener {
    public final MainActivity activity;
    public final int index;

    public RemoteKeyHandler(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;

    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        final MainActivity runtime = activity;
        final int finalI = index;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Only arrow keys update lastKeyTime, but every key down sets focusedIndex.
                runtime.lastKeyTime = SystemClock.elapsedRealtime();
            }

            runtime.focusedIndex = finalI;
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // The index is clamped. In a 10-item list, down on row 9 stays on 9, and up on row
                // 0 stays on 0.
                int next = Math.min(runtime.listItems.size() - 1, finalI + 1);
                runtime.focusItem(next);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                int prev = Math.max(0, finalI - 1);
                runtime.focusItem(prev);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                runtime.onDpadRight();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                v.performClick();
                return true;
            }
        }
        return false;
    }
}
