package app.ui;

import android.view.View;

import pe.allerix.iptv.MainActivity;

/**
 * Puts focus back on a server's row in the media browser after focus wandered off it. The row is
 * found by its "media_server:" + id tag, else by its index among the browser's source rows. Kind 1
 * also makes the row the one focus returns to later.
 */
public final class ServerFocusTask implements Runnable {
    public final int index;
    public final int kind;
    public final String serverId;
    public final MainActivity activity;

    public ServerFocusTask(int index, int kind, String serverId, MainActivity activity) {
        this.index = index;
        this.kind = kind;
        this.serverId = serverId;
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed() || activity.focusLocked) {
            return;
        }
        View row = null;
        for (View candidate : activity.navigationViews) {
            if (candidate != null && ("media_server:" + serverId).equals(candidate.getTag())) {
                row = candidate;
                break;
            }
        }
        if (row == null && index >= 0 && index < activity.navigationViews.size()) {
            row = activity.navigationViews.get(index);
        }
        if (row == null || !row.isAttachedToWindow() || row.hasFocus()) {
            return;
        }
        row.requestFocus();
        activity.scrollIntoView(row);
        if (kind == 1) {
            activity.lastFocusedView = row;
        }
    }
}
