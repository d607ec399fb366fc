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
        // Only ACTION_DOWN is handled; key-up and other actions return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // DPAD_LEFT runs the back action. DPAD_RIGHT is consumed so focus cannot leave the
            // list sideways.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                this.backAction.run();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
            ArrayList localItems = this.items;
            ScrollView localScrollView = this.scrollView;
            int localIndex = this.index;
            boolean localUpdateSelection = this.updateSelection;
            // The index is clamped to the last entry, so on the last entry focus stays put. items must be non-empty.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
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
            // Clamped at index 0. The key is consumed even when the target view is null.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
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
