package app.ui;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

// Re-renders the media browser list if the view still shows the same request
public final class MediaBrowserRefresh implements Runnable {
    public final int kind;
    public final int channel;
    public final String tagValue;
    public final FrameLayout frame;
    public final ArrayList items;
    public final LinearLayout container;
    public final Channel item;
    public final TextView tagView;
    public final String[] params;
    public final MainActivity activity;

    public MediaBrowserRefresh(MainActivity activity, int channel, TextView tagView, String tagValue, FrameLayout frame, LinearLayout container, Channel item, ArrayList items, String[] params) {
        this.kind = 0;
        this.activity = activity;
        this.channel = channel;
        this.tagView = tagView;
        this.tagValue = tagValue;
        this.frame = frame;
        this.container = container;
        this.item = item;
        this.items = items;
        this.params = params;

    }

    /**
     * Same fields as the kind-0 constructor, taken in a different order.
     */
    public MediaBrowserRefresh(MainActivity activity, int channel, TextView tagView, String tagValue, ArrayList items, FrameLayout frame, LinearLayout container, Channel item, String[] params) {
        super();
        this.kind = 1;
        this.activity = activity;
        this.channel = channel;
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
                MainActivity kotlinObj = activity;
                int kotlinHttpCode = channel;
                TextView kotlinBadgeCount = tagView;
                String kotlinMarker = tagValue;
                FrameLayout kotlinFrame = frame;
                LinearLayout kotlinContainer = container;
                Channel kotlinSubItem = item;
                ArrayList kotlinItems = items;
                String[] kotlinParams = params;
                // Stale results are dropped. channel must still equal mediaBrowserRequestId and
                // tagView's tag must still equal tagValue, compared by String.valueOf. A null tag
                // never matches.
                if (kotlinHttpCode == kotlinObj.mediaBrowserGeneration) {
                    Object tag = kotlinBadgeCount.getTag();
                    if (tag != null && kotlinMarker.equals(String.valueOf(tag)) && kotlinObj.currentScreen.startsWith("media_browser_")) {
                        // params needs at least five entries because index 4 is read. item is
                        // dereferenced here and must not be null.
                        kotlinObj.showMediaBrowserItems(kotlinFrame, kotlinBadgeCount, kotlinContainer, kotlinSubItem.id, kotlinItems, kotlinParams[4], null);
                    }
                }
                break;
            default:
                MainActivity kotlinZ = activity;
                int kotlinSeq = channel;
                TextView kotlinTag = tagView;
                String kotlinMarker3 = tagValue;
                ArrayList kotlinItems2 = items;
                FrameLayout kotlinFrame2 = frame;
                LinearLayout kotlinContainer2 = container;
                Channel kotlinSubItem3 = item;
                String[] kotlinParams3 = params;
                // Kind 1 checks the screen prefix before the tag and also skips a null or empty
                // list, so no re-render happens without items.
                if (kotlinSeq == kotlinZ.mediaBrowserGeneration && kotlinZ.currentScreen.startsWith("media_browser_")) {
                    Object tag2 = kotlinTag.getTag();
                    if (tag2 != null && kotlinMarker3.equals(String.valueOf(tag2)) && kotlinItems2 != null && !kotlinItems2.isEmpty()) {
                        kotlinZ.showMediaBrowserItems(kotlinFrame2, kotlinTag, kotlinContainer2, kotlinSubItem3.id, kotlinItems2, kotlinParams3[4], null);
                    }
                }
                break;
        }
    }
}
