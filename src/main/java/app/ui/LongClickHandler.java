/*
 * Opens the channel menu for its item on a long click and always returns true. This consumes the
 * event, so no regular click follows. Mode 0 and every other mode do the same thing.
 */
package app.ui;

import android.view.View;

import pe.allerix.iptv.MainActivity;

public final class LongClickHandler implements View.OnLongClickListener {
    public final int mode;

    public final MainActivity activity;
    public final Channel item;

    public LongClickHandler(int mode, MainActivity activity, Channel item) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.mode) {
            case 0: {
                String[] nm = MainActivity.stringTable;
                this.activity.showChannelMenu(this.item);
                break;
            }
            default: {
                String[] nm = MainActivity.stringTable;
                this.activity.showChannelMenu(this.item);
                break;
            }
        }
        return true;
    }
}
