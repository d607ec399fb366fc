/*
 * Lists track choices for a ViewHost: a fixed row at position 0, then one row per TrackItem, so
 * list position p shows items[p-1]. mode sets the first row's text and click action:
 * RotateClickListener kind 1 for mode 0, kind 3 otherwise. In mode 1 it also makes each row's
 * indicator follow the item's e flag. Item rows attach a DialogClickListener kind 0 that applies
 * the choice through the player. setItems also refreshes the host's mode button from the new
 * items.
 */
package app.playerui;

import L.S_2;
import L.Y_2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class TrackAdapter extends m1.x_2 {
    /**
     * Same object as host; bindRow and c read the player and the view context through this field.
     */
    public final ViewHost context;
    public List<TrackItem> items = new ArrayList<>();
    public final ViewHost host;
    public final int mode;

    public TrackAdapter(ViewHost host, int mode) {
        this.mode = mode;
        this.host = host;
        this.context = host;
    }

    private final void log(String message) {
    }

    public void setItems(List<TrackItem> items) {
        boolean supported = false;
        for (int i = 0; i < items.size(); i++) {
            TrackItem item = items.get(i);
            // Stops at the first item whose e flag is set at its groupIndex. An empty list leaves
            // the button showing the off icon and description.
            if (item.trackInfo.e[item.groupIndex]) {
                supported = true;
                break;
            }
        }
        if (this.host.modeButton != null) {
            this.host.modeButton.setImageDrawable(supported ? this.host.modeOnIcon : this.host.modeOffIcon);
            this.host.modeButton.setContentDescription(supported ? this.host.modeOnDescription : this.host.modeOffDescription);
        }
        this.items = items;
    }

    /**
     * True as soon as any item's group is a key in the parameters' u map; with no items it is
     * false.
     */
    public boolean hasOverride(n0.k_2 params) {
        for (int i = 0; i < this.items.size(); i++) {
            Y_2 group = this.items.get(i).trackInfo.b;
            if (params.u.containsKey(group)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int a() {
        // An empty list gives no rows at all, not even the leading one; otherwise there is one
        // extra row, so 3 items give 4 rows.
        if (this.items.isEmpty()) {
            return 0;
        }
        return this.items.size() + 1;
    }

    @Override
    public void b(license.P_2 holder, int position) {
        switch (this.mode) {
            case 1:
                bindHolder((TextHolder) holder, position);
                return;
            default:
                bindHolder((TextHolder) holder, position);
                return;
        }
    }

    public void bindHolder(TextHolder holder, int position) {
        switch (this.mode) {
            case 1:
                bindRow(holder, position);
                // Position 0 keeps the indicator bindRow set; only item rows get the e flag here.
                if (position > 0) {
                    TrackItem item = this.items.get(position - 1);
                    holder.indicator.setVisibility(item.trackInfo.e[item.groupIndex] ? View.VISIBLE : View.INVISIBLE);
                }
                return;
            default:
                bindRow(holder, position);
                return;
        }
    }

    public final void bindRow(TextHolder holder, int position) {
        S_2 player = this.context.player;
        // Without a player nothing is bound, so a reused row keeps its previous text and
        // indicator.
        if (player == null) {
            return;
        }
        if (position == 0) {
            switch (this.mode) {
                case 0:
                    holder.titleView.setText(2131755108);
                    // In mode 0 the first row is marked only when no item's group has an override
                    // in the player's current S() parameters.
                    holder.indicator.setVisibility(hasOverride(((U.G_2) this.host.player).S()) ? View.INVISIBLE : View.VISIBLE);
                    holder.a.setOnClickListener(new RotateClickListener(this, 1));
                    break;
                default:
                    holder.titleView.setText(2131755109);
                    boolean supported = false;
                    for (int i = 0; i < this.items.size(); i++) {
                        TrackItem item = this.items.get(i);
                        if (item.trackInfo.e[item.groupIndex]) {
                            supported = true;
                            break;
                        }
                    }
                    // In other modes the first row is marked when no item has its e flag set, the
                    // same test setItems uses.
                    holder.indicator.setVisibility(supported ? View.INVISIBLE : View.VISIBLE);
                    holder.a.setOnClickListener(new RotateClickListener(this, 3));
                    break;
            }
            return;
        }
        TrackItem item = this.items.get(position - 1);
        Y_2 group = item.trackInfo.b;
        // An item row is marked only when its group has an entry in the current u map and its own
        // e flag is set.
        int visibility = (((U.G_2) player).S().u.get(group) != null && item.trackInfo.e[item.groupIndex]) ? View.VISIBLE : View.INVISIBLE;
        holder.titleView.setText(item.label);
        holder.indicator.setVisibility(visibility);
        holder.a.setOnClickListener(new DialogClickListener(this, player, group, item, 0));
    }

    @Override
    public final license.P_2 c(ViewGroup parent) {
        return new TextHolder(LayoutInflater.from(this.context.getContext()).inflate(2131492904, parent, false));
    }
}
