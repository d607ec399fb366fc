/*
 * Long-pressing a row toggles that channel's favorite state and redraws the list.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final MainActivity activity;
    public final ArrayList items;
    public final ChannelListAdapter2 adapter;

    public ItemLongClickListener(MainActivity context, ArrayList channels, ChannelListAdapter2 adapter) {
        this.activity = context;
        this.items = channels;
        this.adapter = adapter;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MainActivity main = activity;
        // getClass() throws NullPointerException here if the activity reference is null.
        main.getClass();
        // An out-of-range position returns false, which leaves the long press unconsumed.
        if (position < 0 || position >= items.size()) {
            return false;
        }
        main.toggleFavorite((Channel) items.get(position));
        // The adapter is notified so the row shows the new favorite state.
        adapter.notifyDataSetChanged();
        return true;
    }
}
