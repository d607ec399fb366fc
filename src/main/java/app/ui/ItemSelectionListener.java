/*
 * Tracks the selected row of a list: each selection stores its position on the activity, tells the
 * adapter to redraw, and sets selectionHoldUntil 45 seconds ahead. Losing the selection changes
 * nothing.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import pe.allerix.iptv.MainActivity;

public final class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final ChannelListAdapter3 adapter;

    public ItemSelectionListener(MainActivity activity, ChannelListAdapter3 adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View selectedView, int position, long id) {
        MainActivity activity = this.activity;
        activity.selectedPosition = position;
        adapter.notifyDataSetChanged();
        // elapsedRealtime keeps counting during sleep and ignores wall-clock changes, so
        // comparisons against this deadline must use the same clock.
        activity.selectionHoldUntil = SystemClock.elapsedRealtime() + 45000L;
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
