/*
 * Loads entries from the result list's file for the stored request id and shows them. It then
 * hands the same items, along with the title, views, language and key, to a ChannelLoadTask run on
 * the UI thread. The value the task receives in its second argument is this runnable's statusCode
 * field.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class ListUpdateRunnable implements Runnable {
    public final MainActivity activity;
    public final SubtitleList results;
    public final int requestId;
    public final int statusCode;
    public final String title;
    public final FrameLayout container;
    public final TextView titleView;
    public final LinearLayout layout;
    public final String language;
    public final String key;

    public ListUpdateRunnable(MainActivity activity, SubtitleList results, int requestId, int statusCode, String title, FrameLayout container, TextView titleView, LinearLayout layout, String language, String key) {
        this.activity = activity;
        this.results = results;
        this.requestId = requestId;
        this.statusCode = statusCode;
        this.title = title;
        this.container = container;
        this.titleView = titleView;
        this.layout = layout;
        this.language = language;
        this.key = key;
    }

    @Override
    public final void run() {
        String[] nm = MainActivity.stringTable;
        MainActivity a = this.activity;
        // Loaded with false as the last argument. The one list feeds both showEntries and the
        // follow-up task, so both see the same entries.
        ArrayList items = a.loadEntries(this.results.file, this.requestId, false);
        a.showEntries(items);
        String title = this.title;
        String lang = this.language;
        String poster = this.key;
        int requestId = this.statusCode;
        FrameLayout container = this.container;
        TextView titleView = this.titleView;
        LinearLayout layout = this.layout;
        // runOnUiThread runs the task at once if already on the UI thread, and otherwise posts it
        // to that thread.
        a.runOnUiThread(new ChannelLoadTask(a, requestId, title, container, titleView, layout, lang, items, poster));
    }
}
