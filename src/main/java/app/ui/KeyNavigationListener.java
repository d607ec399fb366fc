/*
 * Moves D-pad focus through a vertical list of channel TextViews. Each row gets its own listener
 * holding the row's index and the shared list. On key-down the row's index is stored in
 * channelFocusIndex first. Then left calls focusGroups, right enters the right-hand panel, and up
 * or down request focus on the neighbouring row. A key it does not consume returns false, so the
 * view's default handling still runs.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class KeyNavigationListener implements View.OnKeyListener {
        public final MainActivity activity;
        public final int index;
        public final ArrayList items;

        public KeyNavigationListener(int index, ArrayList items, MainActivity activity) {
            this.activity = activity;
            this.index = index;
            this.items = items;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            final MainActivity activity = this.activity;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int curIndex = this.index;
                // This is written before the key is examined, so even an unhandled key updates
                // channelFocusIndex to this row.
                activity.channelFocusIndex = curIndex;
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    activity.focusGroups();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Move focus to the right-hand panel when it is shown.
                    View rightPanel = activity.rightPanelList;
                    // Right is consumed even when the panel is missing or detached, so focus does
                    // not escape to some other view.
                    if (rightPanel != null && rightPanel.isAttachedToWindow()) {
                        activity.setFocusedSection(3);
                        activity.rightPanelList.requestFocus();
                        // A negative position means no row is selected; selecting row 0 gives the
                        // newly focused list a current row.
                        if (activity.rightPanelList.getSelectedItemPosition() < 0) {
                            activity.rightPanelList.setSelection(0);
                        }
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && curIndex > 0) {
                    activity.channelFocusIndex = curIndex - 1;
                    ((TextView) items.get(activity.channelFocusIndex)).requestFocus();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && curIndex < items.size() - 1) {
                    activity.channelFocusIndex = curIndex + 1;
                    ((TextView) items.get(activity.channelFocusIndex)).requestFocus();
                    return true;
                }
            }
            return false;  // unhandled key — let the system handle it
        }
    }
