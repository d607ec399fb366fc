package app.ui;

import android.view.View;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

/**
 * The "load 100 more" button of a VOD category (ContentTask mode 1). A click loads the next page
 * in the background with ChannelLoadTask kind 2, which redraws the list with the items shown so
 * far plus the new page.
 */
public final class LoadMoreListener implements View.OnClickListener {
    public final int requestId;
    public final String category;
    public final String sourceName;
    public final String genre;
    public final String filter;
    public final String sortOrder;
    public final String timestampKey;
    public final ArrayList items;
    public final MainActivity activity;

    public LoadMoreListener(int requestId, String category, String sourceName, String genre, String filter, String sortOrder, String timestampKey, ArrayList items, MainActivity activity) {
        this.requestId = requestId;
        this.category = category;
        this.sourceName = sourceName;
        this.genre = genre;
        this.filter = filter;
        this.sortOrder = sortOrder;
        this.timestampKey = timestampKey;
        this.items = items;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        view.setEnabled(false);
        activity.backgroundExecutor.execute(new ChannelLoadTask(requestId, sourceName, genre, filter, timestampKey, sortOrder, category, items, activity));
    }
}
