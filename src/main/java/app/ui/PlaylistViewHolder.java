/*
 * Holds the views, adapter and item lists of one playlist column so other code can reach them
 * through one object. It has no behaviour of its own.
 */
package app.ui;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Views and data of one playlist column.
 */
public final class PlaylistViewHolder {
    public FrameLayout frameLayout;
    public TextView titleView;
    public LinearLayout contentLayout;
    public ListView listView;
    public ChannelListAdapter adapter;
    public ArrayList items;
    public ArrayList filteredItems;
    public String label;
    public LinearLayout footerLayout;
    public Button primaryButton;
    public Button secondaryButton;
}
