package app.ui;

import android.view.View;

import pe.allerix.iptv.MainActivity;

/**
 * Long press on a VOD row: mode 1 opens the item's channel menu, as LongClickHandler does.
 */
public final class PlaylistTask implements View.OnLongClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Channel item;

    public PlaylistTask(int mode, MainActivity activity, Channel item) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        return new LongClickHandler(mode, activity, item).onLongClick(view);
    }
}
