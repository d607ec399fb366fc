package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

/**
 * Key handler for one entry of a vertical list; index is this entry's position in items.
 */
public final class DpadKeyListener implements View.OnKeyListener {
    public final MainActivity activity;
    public final Runnable backAction;
    public final ArrayList items;
    public final int index;
    public final boolean updateSelection;
    public final ScrollView scrollView;

    public DpadKeyListener(MainActivity activity, Runnable backAction, ArrayList items, int index, boolean updateSelection, ScrollView scrollView) {
        this.activity = activity;
        this.backAction = backAction;
        this.items = items;
        this.index = index;
        this.updateSelection = updateSelection;
        this.scrollView = scrollView;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        String[] strArr = MainActivity.stringTable;
        MainActivity activity = this.activity;
        // Only ACTION_DOWN (0) is handled; key-up and other actions return false.
        if (event.getAction() == 0) {
            // 21 is DPAD_LEFT, which runs the back action. 22 (DPAD_RIGHT) is consumed so focus
            // cannot leave the list sideways.
            if (keyCode == 21) {
                this.backAction.run();
                return true;
            }
            if (keyCode == 22) {
                return true;
            }
            ArrayList localItems = this.items;
            ScrollView localScrollView = this.scrollView;
            int localIndex = this.index;
            boolean localUpdateSelection = this.updateSelection;
            // 20 is DPAD_DOWN and 167 is CHANNEL_DOWN. The index is clamped to the last entry, so
            // on the last entry focus stays put. items must be non-empty.
            if (keyCode == 20 || keyCode == 167) {
                int nextIndex = Math.min(localItems.size() - 1, localIndex + 1);
                if (localUpdateSelection) {
                    activity.focusedIndex = nextIndex;
                }
                View nextView = (View)localItems.get(nextIndex);
                if (nextView != null) {
                    nextView.requestFocus();
                    activity.scrollIntoView(localScrollView, nextView);
                }
                return true;
            }
            // 19 is DPAD_UP and 166 is CHANNEL_UP, clamped at index 0. The key is consumed even
            // when the target view is null.
            if (keyCode == 19 || keyCode == 166) {
                int previousIndex = Math.max(0, localIndex - 1);
                if (localUpdateSelection) {
                    activity.focusedIndex = previousIndex;
                }
                View previousView = (View)localItems.get(previousIndex);
                if (previousView != null) {
                    previousView.requestFocus();
                    activity.scrollIntoView(localScrollView, previousView);
                    return true;
                }
                return true;
            }
        }
        return false;
    }
}
