/*
 * Supplies settings rows from parallel arrays: titles sets the row count, and icons and subtitles
 * are read at the same position. subtitles starts all null until callers fill its slots. Rows that
 * isEnabled rejects are bound with zero size rather than removed, so positions stay aligned with
 * the arrays.
 */
package app.playerui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class OptionsAdapter extends m1.x_2 {
    public final ViewHost host;
    public final Drawable[] icons;
    public final String[] subtitles;
    public final String[] titles;

    public OptionsAdapter(ViewHost host, String[] titles, Drawable[] icons) {
        this.host = host;
        this.titles = titles;
        // Same length as titles, so every position has a slot; a null slot hides the subtitle
        // view.
        this.subtitles = new String[titles.length];
        this.icons = icons;
    }

    @Override
    public final int a() {
        return this.titles.length;
    }

    @Override
    public final void b(license.P_2 holder, int position) {
        OptionHolder optionHolder = (OptionHolder) holder;
        boolean isCompact = isEnabled(position);
        View itemView = optionHolder.a;
        if (isCompact) {
            // A height of -2 is WRAP_CONTENT. A 0 by 0 size keeps the row in the list while it
            // takes no space.
            itemView.setLayoutParams(new license.E_2(-1, -2));
        } else {
            itemView.setLayoutParams(new license.E_2(0, 0));
        }
        optionHolder.titleView.setText(this.titles[position]);
        String subtitle = this.subtitles[position];
        TextView subtitleView = optionHolder.subtitleView;
        if (subtitle == null) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(subtitle);
        }
        // icons is indexed by the same position as titles, so it must be at least as long.
        Drawable icon = this.icons[position];
        ImageView iconView = optionHolder.iconView;
        if (icon == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(icon);
        }
    }

    @Override
    public final license.P_2 c(ViewGroup parent) {
        return new OptionHolder(this.host, LayoutInflater.from(this.host.getContext()).inflate(2131492903, parent, false));
    }

    /**
     * With no player on the host every row is rejected. Row 0 depends on g(13), row 1 needs both
     * g(30) and g(29), and every later row is accepted.
     */
    public final boolean isEnabled(int position) {
        ViewHost host = this.host;
        if (host.player == null) {
            return false;
        }
        switch (position) {
            case 0:
                return ((L.e_2) host.player).g(13);
            case 1:
                return ((L.e_2) host.player).g(30) && ((L.e_2) host.player).g(29);
            default:
                return true;
        }
    }
}
