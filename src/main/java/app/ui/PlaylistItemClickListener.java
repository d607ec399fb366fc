/*
 * Item-click handler for a channel list. It checks the position against its own item list and
 * closes any overlays. It then either shows details in place or opens the entry.
 */
package app.ui;

import android.widget.LinearLayout;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class PlaylistItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final MainActivity activity;
    public final ArrayList items;
    public final boolean replaceMode;
    public final LinearLayout container;
    public final String label;

    public PlaylistItemClickListener(MainActivity activity, ArrayList items, boolean replaceMode, LinearLayout container, String label) {
        this.activity = activity;
        this.items = items;
        this.replaceMode = replaceMode;
        this.container = container;
        this.label = label;
    }

    @Override
    public final void onItemClick(android.widget.AdapterView adapterView, android.view.View view, int position, long id) {
        String[] strArr = MainActivity.stringTable;
        MainActivity c = this.activity;
        // Positions outside the stored list are ignored, for example when the list and the adapter
        // differ in size.
        if (position >= 0 && position < this.items.size()) {
            Channel channel = (Channel) this.items.get(position);
            c.closeOverlays();
            if (this.replaceMode) {
                // In replace mode the details are drawn into the given container under the label,
                // and focus section 4 is set; FocusRetryTask looks up the tagged play view at that
                // level.
                c.showDetails(container, channel, label);
                c.setFocusedSection(4);
            } else if ("series".equals(channel.type) && channel.hasSeasons && !channel.isEpisode) {
                c.openSeries(channel);
            } else {
                c.openItem(channel);
            }
        }
    }
}
