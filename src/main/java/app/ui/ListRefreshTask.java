/*
 * A Runnable with two modes that share one set of Object fields, so what each field means depends
 * on kind. Kind 0 fills the info panel for the selected row of a channel list with that channel's
 * current program, description and progress. Kind 1 applies a loaded list to the screen, but only
 * if its request is still current and the user is still on the matching screen.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class ListRefreshTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    /**
     * For kind 0 this holds the ListView; for kind 1 it holds the list type string. For kind 1,
     * titleView holds the screen key, descView the category and container the layout.
     */
    public final Object listView;
    public final ArrayList items;
    public final String key;
    public final Object titleView;
    public final Object descView;
    public final View container;

    @Override
    public final void run() {
        int position;
        MainActivity mainActivity;
        switch (kind) {
            case 0:
                mainActivity = activity;
                mainActivity.getClass();
                position = ((ListView)listView).getSelectedItemPosition();
                // A position of -1 (no selection) or one past the list leaves the panel unchanged.
                if (position >= 0 && position < items.size()) {
                    Channel ch = (Channel)items.get(position);
                    // The selection is remembered under key before the program lookup, even when
                    // no program is found.
                    mainActivity.rememberSelection(key, ch);
                    ArchiveRange entry = mainActivity.getCurrentProgram(ch);
                    // With no current program, the title shows only the name, the description
                    // shows a hint that depends on whether the channel has EPG data, and progress
                    // resets to 0.
                    if (entry == null) {
                        ((TextView) titleView).setText(ch.name + "   •   Nema informacija");
                        ((TextView) descView).setTag(null);
                        ((TextView) descView).setText(mainActivity.hasEpg(ch) ? "◷ EPG: držati ← 2 s  •  kratko ← = grupe" : "OK = pregled  •  sljedeći OK = fullscreen  •  ← = grupe");
                        ((ProgressBar) container).setProgress(0);
                        return;
                    }
                    ((TextView) titleView).setText(ch.name + "   •   " + MainActivity.formatTime(entry.start) + "–" + MainActivity.formatTime(entry.end) + "   " + entry.title);
                    // A null or blank description is replaced by a fixed message, and the tag is
                    // cleared.
                    if (entry.description == null || entry.description.trim().isEmpty()) {
                        ((TextView) descView).setTag(null);
                        ((TextView) descView).setText("Nema opisa emisije");
                    } else {
                        mainActivity.setDescription((TextView) descView, entry.description);
                    }
                    // duration is at least 1 ms, which avoids division by zero. Elapsed time is
                    // clamped to 0..duration and scaled to 0..1000. Example: a one-hour program
                    // that started 15 minutes ago gives 900000 * 1000 / 3600000 = 250.
                    long duration = Math.max(1L, entry.end - entry.start);
                    ((ProgressBar) container).setProgress((int) Math.min(1000L, Math.max(0L, Math.min(duration, System.currentTimeMillis() - entry.start)) * 1000L / duration));
                    return;
                }
                return;
            default:
                mainActivity = activity;
                // The result is dropped if a newer list request replaced this key, or if the
                // activity is finishing or destroyed.
                if (key.equals(mainActivity.getListRequestKey()) && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    String type = (String)listView;
                    // A live list matches any screen whose name starts with the screen key; other
                    // types need an exact match.
                    boolean sameList = "live".equals(type) ? mainActivity.currentScreen.startsWith((String)titleView) : ((String)titleView).equals(mainActivity.currentScreen);
                    if (sameList) {
                        mainActivity.contentContainer.removeAllViews();
                        if ("live".equals(type)) {
                            // Live lists go through showLiveChannels with no header. Other types
                            // first get a header for their category. In both cases the layout then
                            // becomes the content view.
                            mainActivity.showLiveChannels(MainActivity.filterItems(type, items));
                        } else {
                            mainActivity.setListHeader(type, (String)descView);
                            mainActivity.showList(type, (String)descView, MainActivity.filterItems(type, items));
                        }
                        mainActivity.setContentView((LinearLayout)container);
                        mainActivity.showToast("Lista je učitana automatski.");
                        return;
                    }
                    return;
                }
                return;
        }
    }

    public ListRefreshTask(MainActivity activity, ListView listView, ArrayList channels, String selectedKey, TextView titleView, TextView descView, ProgressBar progress) {
        this.kind = 0;
        this.activity = activity;
        this.listView = listView;
        this.items = channels;
        this.key = selectedKey;
        this.titleView = titleView;
        this.descView = descView;
        this.container = progress;
    }

    public ListRefreshTask(MainActivity activity, String requestKey, String type, String screenKey, ArrayList channels, String category, LinearLayout linearLayout) {
        this.kind = 1;
        this.activity = activity;
        this.key = requestKey;
        this.listView = type;
        this.titleView = screenKey;
        this.items = channels;
        this.descView = category;
        this.container = linearLayout;
    }
}
