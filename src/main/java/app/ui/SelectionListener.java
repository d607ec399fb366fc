/*
 * Reacts to list selection changes in one of two ways, fixed by the constructor used. Mode 0 shows
 * the details of the selected channel in a side container and redraws the adapter, but only for a
 * valid position, a focused list and a viewMode below 4. Mode 1 marks the selected row, runs a
 * refresh task at once and debounces a further DeferredAction through a shared one-slot Runnable
 * array. The fields change meaning with the mode, so their types are the common supertypes.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class SelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final MainActivity activity;
    public final ListView listView;
    public final Object container;
    /**
     * Mode 0 stores the label String here and mode 1 the one-element pending array; both are
     * Serializable.
     */
    public final Serializable runnables;
    public final ArrayList items;
    /**
     * Mode 0 stores the ChannelListAdapter here and mode 1 the Handler used for posting.
     */
    public final Object handler;

    public SelectionListener(MainActivity activity, ArrayList items, ListView listView, LinearLayout container, String label, ChannelListAdapter adapter) {
        this.mode = 0;
        this.activity = activity;
        this.items = items;
        this.listView = listView;
        this.container = container;
        this.runnables = label;
        this.handler = adapter;
    }

    public SelectionListener(MainActivity activity, ListRefreshTask refreshTask, Runnable[] pending, Handler handler, ListView listView, ArrayList items) {
        this.mode = 1;
        this.activity = activity;
        this.container = refreshTask;
        this.runnables = pending;
        this.handler = handler;
        this.listView = listView;
        this.items = items;
    }

    private final void ignoreSelection(AdapterView adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (this.mode) {
            case 0:
                if (position >= 0) {
                    ArrayList items = this.items;
                    if (position < items.size()) {
                        MainActivity mainActivity = this.activity;
                        // A viewMode of 4 or higher leaves the details pane untouched.
                        if (mainActivity.viewMode >= 4) {
                            return;
                        }
                        ListView listView = this.listView;
                        // Ignoring selections on an unfocused list keeps selections made without
                        // focus from replacing the details and lastFocusedView.
                        if (!listView.hasFocus()) {
                            return;
                        }
                        mainActivity.lastFocusedView = listView;
                        Channel channel = (Channel) items.get(position);
                        mainActivity.showChannelDetails((LinearLayout) this.container, channel, (String) this.runnables);
                        ((ChannelListAdapter) this.handler).notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (view != null) {
                    view.setSelected(true);
                    view.refreshDrawableState();
                }
                ((ListRefreshTask) this.container).run();
                // Debounce: only the last selection runs its deferred action after 950 ms
                Runnable[] pending = (Runnable[]) this.runnables;
                // Example: selections at 0 ms and 400 ms; the first post is removed at 400 ms, and
                // only the second runs, at 1350 ms. Listeners that share this array cancel each
                // other's pending action.
                Runnable runnable = pending[0];
                Handler postHandler = (Handler) this.handler;
                if (runnable != null) {
                    postHandler.removeCallbacks(runnable);
                }
                Runnable delayed = new DeferredAction(2, this, this.listView, this.items);
                // The slot is filled before posting so that the next selection can find and cancel
                // this action.
                pending[0] = delayed;
                postHandler.postDelayed(delayed, 950L);
                return;
        }
    }

    private final void ignoreDeselection(AdapterView adapterView) {
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        // Losing the selection does nothing in either mode.
        switch (this.mode) {
        }
    }
}
