/*
 * Loads and shows channel pages for a category, with the job chosen by which constructor built the
 * task. Mode 0 runs off the UI thread: under the activity's content lock it fetches and stores
 * content, stamps the update time in the preferences, then updates the failure cooldowns and the
 * in-flight set and posts a TaskRunnable back to the UI thread. Mode 1 must run on the UI thread
 * because it rebuilds the content views. It merges the items already shown with a newly fetched
 * page into a numbered list beside a detail pane, and adds a load-more button when that page came
 * back full.
 */
package app.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import app.events.TaskRunnable;
import p2.LayoutFactory;
import pe.allerix.iptv.MainActivity;

public final class ContentTask implements Runnable {
    /**
     * Set to 0 by the first constructor and 1 by the second; run treats any value other than 0 as
     * the page-render path.
     */
    public final int mode;
    public final MainActivity activity;
    public final String category;
    public final int requestId;
    public final String sourceName;
    public final String genre;
    public final String filter;
    public final String sortOrder;
    public final String timestampKey;
    /**
     * In mode 0 these two hold String keys; in mode 1 they hold the already shown and the newly
     * fetched Channel lists, and run casts them to match.
     */
    public final Serializable cacheKey;
    public final Serializable inFlightKey;

    public ContentTask(MainActivity activity, String category, int requestId, String sourceName, String genre,
        String filter, String sortOrder, String timestampKey, String cacheKey, String inFlightKey) {
        this.mode = 0;
        this.activity = activity;
        this.category = category;
        this.requestId = requestId;
        this.sourceName = sourceName;
        this.genre = genre;
        this.filter = filter;
        this.sortOrder = sortOrder;
        this.timestampKey = timestampKey;
        this.cacheKey = cacheKey;
        this.inFlightKey = inFlightKey;
    }

    /**
     * The render constructor: cacheKey carries the items already listed and inFlightKey the next
     * page, both appended in that order.
     */
    public ContentTask(MainActivity activity, String category, ArrayList cacheKey,
        ArrayList inFlightKey, String sourceName, String genre, String filter, String sortOrder,
        String timestampKey, int requestId) {
        this.mode = 1;
        this.activity = activity;
        this.category = category;
        this.cacheKey = cacheKey;
        this.inFlightKey = inFlightKey;
        this.sourceName = sourceName;
        this.genre = genre;
        this.filter = filter;
        this.sortOrder = sortOrder;
        this.timestampKey = timestampKey;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        switch (mode) {

        case 0: {
            MainActivity a = activity;
            String category = this.category;
            int requestId = this.requestId;
            String sourceName = this.sourceName;
            String genre = this.genre;
            String filter = this.filter;
            String sortOrder = this.sortOrder;
            String timestampKey = this.timestampKey;
            String cacheKey = (String) this.cacheKey;
            String inFlightKey = (String) this.inFlightKey;
            // Marks the category as loading; the finally block removes the mark on every exit
            // path.
            a.loadingCategory.set(category);
            boolean storedFeed = false;
            try {
                // Holding contentLock keeps storage preparation, fetch and store of one task from
                // interleaving with another task doing the same.
                synchronized (a.contentLock) {
                    a.prepareStorage();
                    // A newer request id means this result is stale; returning still runs the
                    // finally block, so cleanup and the UI callback happen anyway.
                    if (requestId != a.currentRequestId) {
                        return;
                    }
                    ArrayList channels = a.fetchContent(genre, filter, sortOrder, sourceName);
                    // The update timestamp is written only when storeContent reports that it
                    // stored the feed.
                    storedFeed = a.storeContent(category, sourceName, requestId, channels);
                    if (storedFeed) {
                        SharedPreferences.Editor editor = a.prefs.edit();
                        long updatedAt = System.currentTimeMillis();
                        // The cast relies on prefs.edit() returning an EncryptingEditor; any
                        // exception here lands in the silent catch.
                        EncryptingEditor editor2 = (EncryptingEditor) editor;
                        editor2.putLong(timestampKey, updatedAt);
                        editor2.apply();
                    }
                }
            } catch (Exception ignored) {
            } finally {
                // Exceptions are swallowed, so the cleanup below is the only visible outcome of a
                // failed load, and it runs on success, failure and the stale return alike.
                a.loadingCategory.remove();
                // Cooldowns change only when this request is still current and its category is
                // still the selected one.
                if (requestId == a.currentRequestId && category.equals(a.selectedCategory())) {
                    if (storedFeed) {
                        // A successful store lifts any cooldown on the cache key, so the next
                        // request may load at once.
                        a.loadCooldowns.remove(cacheKey);
                    } else {
                        // A failed load is not retried for 30 seconds.
                        if (a.loadCooldowns.size() > 128) {
                            // Instead of evicting single entries, the whole map is emptied once it
                            // passes 128 entries; with 129 stored, the put below leaves just 1.
                            a.loadCooldowns.clear();
                        }
                        // The value is a deadline on the elapsedRealtime clock; at 100000 ms it
                        // stores 130000.
                        a.loadCooldowns.put(cacheKey, SystemClock.elapsedRealtime() + 30000L);
                    }
                }
                // Removing the in-flight key, under the lock on pendingLoads, lets the same load
                // be queued again.
                synchronized (a.pendingLoads) {
                    a.pendingLoads.remove(inFlightKey);
                }
                // The UI callback is posted on every exit path, carrying the request id so the UI
                // side can match it.
                a.runOnUiThread(new TaskRunnable(a, requestId, category, sourceName, 8));
            }
            break;
        }

        default: {
            MainActivity a = activity;
            int requestId = this.requestId;
        String category = this.category;
        String timestampKey = this.timestampKey;
        String sourceName = this.sourceName;
        String genre = this.genre;
        String filter = this.filter;
        String sortOrder = this.sortOrder;
        // Mode 1 clears and rebuilds the content views.
        a.content.removeAllViews();
        ArrayList<Channel> oldItems = (ArrayList<Channel>) cacheKey;
        ArrayList<Channel> moreItems = (ArrayList<Channel>) inFlightKey;
        int oldSize = oldItems.size();
        int moreSize = moreItems.size();
        // The header counts the merged list; 100 shown plus a page of 100 reads 200.
        int total = oldSize + moreSize;
        a.setHeader(
                category,
                "Učitano " + total + " stavki");

        // Old items come first, so numbering continues across pages: the second page starts at
        // 101.
        ArrayList<Channel> items = new ArrayList<>(oldItems);
        items.addAll(moreItems);
        // A full page of 100 means the portal may have more.
        boolean more = moreItems.size() == 100;
        // The list column and the detail pane share the width by weight, 43 to 57, separated by a
        // 14 dp gap.
        LinearLayout root = LayoutFactory.linearLayout(a, 0);
        ScrollView scroll = new ScrollView(a);
        LinearLayout list = LayoutFactory.linearLayout(a, 1);
        LinearLayout detail = LayoutFactory.linearLayout(a, 1);
        detail.setPadding(a.dp(20), a.dp(14), a.dp(20), a.dp(14));
        android.graphics.drawable.GradientDrawable box = a.roundedBackground(Color.rgb(5,5,7), 10);
        box.setStroke(a.dp(1), a.accentColor());
        detail.setBackground(box);

        ImageView poster = new ImageView(a);
        poster.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        poster.setBackgroundColor(Color.rgb(8,8,10));
        // Within the detail pane the poster takes 55 parts of the height and the description 45.
        detail.addView(poster, new LinearLayout.LayoutParams(-1, 0, 55f));

        TextView detailTitle = a.makeText(20, "Odaberite film");
        detailTitle.setTextColor(a.textColor());
        detailTitle.setTypeface(Typeface.DEFAULT_BOLD);
        detail.addView(detailTitle, new LinearLayout.LayoutParams(-1, a.dp(42)));
        TextView detailMeta = a.makeText(12, "");
        detailMeta.setTextColor(Color.LTGRAY);
        detail.addView(detailMeta, new LinearLayout.LayoutParams(-1, a.dp(28)));
        TextView detailDesc = a.makeText(13, "Opis radnje će se prikazati ovdje kada ga portal pošalje.");
        detailDesc.setTextColor(Color.rgb(205,205,210));
        detailDesc.setGravity(Gravity.TOP);
        detailDesc.setMaxLines(7);
        detailDesc.setEllipsize(android.text.TextUtils.TruncateAt.END);
        detail.addView(detailDesc, new LinearLayout.LayoutParams(-1, 0, 45f));

        // The first row's label gets focus at the end, so D-pad navigation starts at the top of
        // the list.
        TextView firstFocus = null;
        int index = 1;
        for (Channel item : items) {
            LinearLayout row = new LinearLayout(a);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(a);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            icon.setBackgroundColor(a.surfaceColor);
            a.loadPoster(icon, item);
            row.addView(icon, new LinearLayout.LayoutParams(a.dp(66), a.dp(50)));
            TextView label = a.makeMenuRow((index++) + "   " + item.title, "●");
            label.setTextSize(15);
            row.addView(label, new LinearLayout.LayoutParams(0, a.dp(54), 1));
            list.addView(row, new LinearLayout.LayoutParams(-1, a.dp(58)));
            // One preview task per row fills the shared detail views, and both the focus listener
            // and the click listener receive it.
            MediaUiTask preview = new MediaUiTask(a, detailTitle, item, detailMeta, detailDesc, poster, 4);
            label.setOnFocusChangeListener(new FocusHighlightListener2(a, preview, row, label));
            // A long press hands the item to a PlaylistTask in its mode 1.
            label.setOnLongClickListener(new PlaylistTask(1, a, item));
            label.setOnKeyListener(new DpadFocusListener());
            label.setOnClickListener(new MainButtonListener(a, preview, item, 4));
            if(firstFocus == null) firstFocus = label;
        }
        // The merged items go to the listener as the next old list, so every further page appends
        // after all earlier ones.
        if(more) {
            View next = a.createButton("Učitaj još 100");
            list.addView(next, new LinearLayout.LayoutParams(-1, a.dp(56)));
            next.setOnClickListener(new LoadMoreListener(requestId, category, sourceName, genre, filter, sortOrder, timestampKey, items, a));
        }
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(0, -1, 43f));
        android.widget.Space gap = new android.widget.Space(a);
        root.addView(gap, new LinearLayout.LayoutParams(a.dp(14), 1));
        root.addView(detail, new LinearLayout.LayoutParams(0, -1, 57f));
        // Height 0 with weight 1 makes the layout fill the space left in the content area.
        a.content.addView(root, new LinearLayout.LayoutParams(-1, 0, 1));
        if(firstFocus != null) firstFocus.requestFocus();
            break;
        }

        }
    }
}
