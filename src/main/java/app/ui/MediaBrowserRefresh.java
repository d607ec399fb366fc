/*
 * Runs after media browser items are fetched and renders them only if the request is still
 * current. That means the generation still equals mediaBrowserGeneration, tagView's tag still
 * matches tagValue, and currentScreen starts with "media_browser_". The two constructors differ
 * only in argument order and set kind to 0 or 1. Kind 1 also requires a non-null, non-empty item
 * list. Both paths render using item.id and params[4].
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

// Re-renders the media browser list if the view still shows the same request
public final class MediaBrowserRefresh implements Runnable {
    /**
     * The first constructor sets 0 and the second sets 1. run treats any value other than 0 as the
     * second path.
     */
    public final int kind;
    public final int generation;
    public final String tagValue;
    public final FrameLayout frame;
    public final ArrayList items;
    public final LinearLayout container;
    public final Channel item;
    public final TextView tagView;
    /**
     * Must hold at least five entries, because run reads index 4.
     */
    public final String[] params;
    public final MainActivity activity;

    public MediaBrowserRefresh(MainActivity activity, int generation, TextView tagView, String tagValue, FrameLayout frame, LinearLayout container, Channel item, ArrayList items, String[] params) {
        this.kind = 0;
        this.activity = activity;
        this.generation = generation;
        this.tagView = tagView;
        this.tagValue = tagValue;
        this.frame = frame;
        this.container = container;
        this.item = item;
        this.items = items;
        this.params = params;

    }

    public MediaBrowserRefresh(MainActivity activity, int generation, TextView tagView, String tagValue, ArrayList items, FrameLayout frame, LinearLayout container, Channel item, String[] params) {
        super();
        this.kind = 1;
        this.activity = activity;
        this.generation = generation;
        this.tagView = tagView;
        this.tagValue = tagValue;
        this.items = items;
        this.frame = frame;
        this.container = container;
        this.item = item;
        this.params = params;

    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Stale results are dropped. generation must still equal mediaBrowserGeneration and
                // tagView's tag must still equal tagValue, compared by String.valueOf. A null tag
                // never matches.
                if (generation == activity.mediaBrowserGeneration) {
                    Object tag = tagView.getTag();
                    if (tag != null && tagValue.equals(String.valueOf(tag)) && activity.currentScreen.startsWith("media_browser_")) {
                        activity.showMediaBrowserItems(frame, tagView, container, item.id, items, params[4], null);
                    }
                }
                break;
            default:
                // Unlike kind 0, the screen is checked before the tag. A null or empty items list
                // skips rendering, whereas kind 0 passes along whatever list it holds.
                if (generation == activity.mediaBrowserGeneration && activity.currentScreen.startsWith("media_browser_")) {
                    Object tag2 = tagView.getTag();
                    if (tag2 != null && tagValue.equals(String.valueOf(tag2)) && items != null && !items.isEmpty()) {
                        activity.showMediaBrowserItems(frame, tagView, container, item.id, items, params[4], null);
                    }
                }
                break;
        }
    }
}
