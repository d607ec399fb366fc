/*
 * Lists playback speed labels with a marker on the row at selected. A click applies the speed at
 * that row through MenuClickListener kind 0. labels decides the row count and speeds is read at
 * the same position, so speeds needs at least as many entries.
 */
package app.playerui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class SpeedAdapter extends m1.x_2 {
    public final ViewHost host;
    public final String[] labels;
    /**
     * Index of the marked row, 0 until set from outside, since this class only reads it.
     */
    public int selected;
    public final float[] speeds;

    public SpeedAdapter(ViewHost host, String[] labels, float[] speeds) {
        this.host = host;
        this.labels = labels;
        this.speeds = speeds;
    }

    @Override
    public final int a() {
        return this.labels.length;
    }

    @Override
    public final void b(license.P_2 holder, int position) {
        TextHolder textHolder = (TextHolder) holder;
        if (position < this.labels.length) {
            textHolder.titleView.setText(this.labels[position]);
        }
        if (position == this.selected) {
            textHolder.a.setSelected(true);
            textHolder.indicator.setVisibility(View.VISIBLE);
        } else {
            textHolder.a.setSelected(false);
            textHolder.indicator.setVisibility(View.INVISIBLE);
        }
        // A fresh listener is attached on each bind so the captured position matches the row
        // currently shown.
        textHolder.a.setOnClickListener(new MenuClickListener(position, 0, this));
    }

    @Override
    public final license.P_2 c(ViewGroup parent) {
        return new TextHolder(LayoutInflater.from(this.host.getContext()).inflate(2131492904, parent, false));
    }
}
