/*
 * List item click handler with two modes, chosen by the constructor. Kind 0 picks a category from
 * a dialog list, and kind 1 plays a channel from a category's channel list. The list, owner and
 * view fields hold different types for each kind, and onItemClick casts them back to match.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class MainItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;

    public final MainActivity activity;
    public final ArrayList list;
    public final Object owner;
    /**
     * Holds the dialog for kind 0 or the status TextView for kind 1; both types implement
     * KeyEvent.Callback.
     */
    public final android.view.KeyEvent.Callback view;

    public MainItemClickListener(MainActivity activity, ChannelListAdapter3 adapter, Dialog dialog, ArrayList categories) {
        this.kind = 0;
        this.activity = activity;
        this.owner = adapter;
        this.view = dialog;
        this.list = categories;
    }

    public MainItemClickListener(MainActivity activity, ArrayList channels, String categoryName, TextView selectedChannelText) {
        this.kind = 1;
        this.activity = activity;
        this.list = channels;
        this.owner = categoryName;
        this.view = selectedChannelText;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        android.view.KeyEvent.Callback callback = this.view;
        Object owner = this.owner;
        ArrayList list = this.list;
        MainActivity act = activity;
        switch (kind) {
            case 0: {
                act.categoryIndex = position;
                ((ChannelListAdapter3) owner).notifyDataSetChanged();
                ((Dialog) callback).dismiss();
                act.selectCategory((Category) list.get(position));
                break;
            }
            default: {
                String[] strArr = MainActivity.stringTable;
                // A position outside the list, such as -1 or list.size(), does nothing.
                if (position < 0 || position >= list.size()) {
                    break;
                }
                Channel channel = (Channel) list.get(position);
                String cat = (String) owner;
                act.saveLastChannel(cat, channel);
                act.highlightChannel(channel);
                ((TextView) callback).setText(channel.name + "   •   Učitavanje…");
                // Here view is the clicked row parameter, which shadows the field; the row is
                // marked activated and its drawable state is refreshed.
                if (view != null) {
                    view.setActivated(true);
                    view.refreshDrawableState();
                }
                act.playItem(channel);
                break;
            }
        }
    }
}
