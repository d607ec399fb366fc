package app.ui;

import android.widget.LinearLayout;

import pe.allerix.iptv.MainActivity;

/**
 * Mode 0 refreshes the media browser. Any other mode reports an unfinished search.
 */
public final class BrowseRefreshTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final int token;
    public final LinearLayout container;

    public BrowseRefreshTask(MainActivity mainActivity, int token, LinearLayout linearLayout, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.token = token;
        this.container = linearLayout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                MainActivity host = this.activity;
                // Skips the refresh if a newer request, another container, a paused activity or a
                // screen other than the media browser took over.
                if (this.token != host.browserRequestId || host.browserContainer != this.container || !host.resumed || !host.currentScreen.startsWith("media_browser_")) {
                    return;
                }
                int browserMode = host.browserMode;
                // Browser mode 1 is the list and 2 is the grid, and other modes refresh nothing.
                if (browserMode == 1) {
                    host.refreshMediaList();
                    return;
                } else if (browserMode == 2) {
                    host.refreshMediaGrid();
                    return;
                } else {
                    return;
                }
            default:
                MainActivity searchHost = this.activity;
                // Only the current search may replace the list, and only while the list is still
                // attached.
                if (this.token == searchHost.searchRequestId) {
                    LinearLayout list = this.container;
                    if (list.isAttachedToWindow()) {
                        list.removeAllViews();
                        list.addView(searchHost.createMessageView(15, "Pretraga nije dovršena. Pokušajte ponovno; postojeći podaci su sačuvani."));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
