/*
 * Focus listener whose kind selects one of two behaviours. Kind 0 forwards the event to an
 * optional wrapped listener, then records the focused view and its key on the activity. Any other
 * kind refreshes a ChannelListAdapter on every focus change and records the ListView as last
 * focused when it gains focus.
 */
package app.ui;

import android.view.View;
import android.widget.ListView;

import pe.allerix.iptv.MainActivity;

/**
 * Merged events.
 */
public final class FocusChangeRelay implements View.OnFocusChangeListener {
    public final int kind;
    public final MainActivity activity;
    public final Object first;
    public final Object second;

    public FocusChangeRelay(MainActivity activity, Object first, Object second, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override public void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
        case 0: {
                View.OnFocusChangeListener delegate = (View.OnFocusChangeListener) first;
                // The wrapped listener runs first and also receives focus loss, but the activity's
                // tracking fields change only on gain.
                if (delegate != null) delegate.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    activity.focusedItemKey = (String) second;
                    activity.lastFocusedView = v;
                }
                break;
            }

        default: {
                ((ChannelListAdapter) first).notifyDataSetChanged();
                if (hasFocus) activity.lastFocusedView = (ListView) second;
                break;
            }

        }
    }
}
