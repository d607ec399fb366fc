/*
 * Runs on the UI thread after a background category load and draws its items only when the result
 * is still wanted; otherwise it does nothing, so a slow load cannot overwrite a screen the user
 * has since changed.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

/**
 * Shows the fully loaded items of a VOD category (CategoryLoadTask mode 1) when the browser still
 * shows that category: same browser generation, same key on the info view, frame still attached.
 */
public final class CategoryResultRunnable implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final TextView info;
    public final String key;
    public final FrameLayout frame;
    public final LinearLayout column;
    public final Channel category;
    public final ArrayList items;
    public final String[] fields;

    public CategoryResultRunnable(MainActivity activity, int requestId, TextView info, String key, FrameLayout frame,
                                  LinearLayout column, Channel category, ArrayList items, String[] fields) {
        this.activity = activity;
        this.requestId = requestId;
        this.info = info;
        this.key = key;
        this.frame = frame;
        this.column = column;
        this.category = category;
        this.items = items;
        this.fields = fields;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        // A newer category request changes vodRequestId, so an older result fails this check; a
        // detached frame means the browser was left.
        if (a.isFinishing() || a.isDestroyed() || requestId != a.vodRequestId || !frame.isAttachedToWindow()) {
            return;
        }
        Object tag = info.getTag();
        // A null tag passes; a different tag means the info view now belongs to another category.
        if (tag != null && !key.equals(String.valueOf(tag))) {
            return;
        }
        // fields needs at least five entries, as index 4 is passed on.
        a.showMediaBrowser(frame, info, column, category.name, items, fields[4], null);
    }
}
