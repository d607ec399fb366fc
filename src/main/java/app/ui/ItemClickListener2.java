/*
 * Click handler for a channel's action buttons, with kind selecting the action. Kind 0 toggles
 * favourite and kind 1 toggles watched, each relabelling the button from the state read back
 * afterwards. Kind 2 resumes, plays or opens a series, and any other kind plays from zero.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import pe.allerix.iptv.MainActivity;

public final class ItemClickListener2 implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Button button;
    public final Channel item;

    public ItemClickListener2(MainActivity activity, Channel item, Button button, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
        this.button = button;
    }

    /**
     * Same four fields as the other constructor, with button and item in the other order.
     */
    public ItemClickListener2(MainActivity activity, Button button, Channel item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.button = button;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        Channel item = this.item;
        Button button = this.button;
        switch (kind) {
            case 0:
                String[] strings = MainActivity.stringTable;
                activity.toggleFavorite(item);
                // The label is read from isFavorite after the toggle, so it shows the state
                // actually stored rather than an assumed flip.
                button.setText(activity.isFavorite(item)
                        ? "★ Ukloni iz favorita"
                        : "☆ Dodaj u favorite");
                break;
            case 1:
                String[] strings2 = MainActivity.stringTable;
                activity.setWatched(item, !activity.isWatched(item));
                button.setText(activity.isWatched(item)
                        ? "✓ Pogledano — poništi"
                        : "Označi kao pogledano");
                break;
            case 2:
                // Both playback kinds store the clicked button on the activity and call
                // prepareForPlayback before any play call.
                activity.lastActionButton = button;
                activity.prepareForPlayback();
                // Non-series items, and series already loaded, go to playback; an unloaded series
                // opens through openSeries instead.
                if (!item.series || item.seriesLoaded) {
                    // Playback resumes only from 15 000 ms or more; a saved position of 9 000 ms
                    // starts from the beginning through play.
                    if (activity.resumePosition(item) >= 15000L) {
                        activity.playFrom(item, activity.resumePosition(item));
                    } else {
                        activity.play(item);
                    }
                } else {
                    activity.openSeries(item);
                }
                break;
            default:
                activity.lastActionButton = button;
                activity.prepareForPlayback();
                activity.playFrom(item, 0L);
                break;
        }
    }
}
