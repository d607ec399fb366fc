/*
 * Runnable that applies the outcome of a media browser category load in one of two modes chosen by
 * the constructor used. Mode 0 carries the loaded item list and mode 1 carries the failure. Both
 * modes drop the result unless three things still hold: vodRequestId equals the session id
 * captured here, the screen starts with media_browser_, and the title view's tag still matches the
 * expected tag. A non-empty list is shown and, where the activity allows, a background thread
 * loads the full category. An empty list asks the activity to reload, and a failure falls back to
 * cached items or an error message.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class MediaBrowserRefresher implements Runnable {
    /**
     * 0 for a loaded list and 1 for a failure; run switches on it to pick the branch.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * Request id taken when the load began; it must still equal the activity's vodRequestId, or
     * the result is discarded as stale.
     */
    public final int sessionId;
    public final TextView titleView;
    /**
     * Tag text that the title view must still carry for the result to be applied.
     */
    public final String expectedTag;
    /**
     * Holds the item list in mode 0 or the Exception in mode 1; run casts it according to mode.
     */
    public final Serializable payload;
    public final FrameLayout frameLayout;
    public final LinearLayout listContainer;
    public final Channel browserItem;

    /**
     * Failure constructor: sets mode 1 and stores the exception as the payload.
     */
    public MediaBrowserRefresher(MainActivity activity, int sessionId, TextView titleView, String expectedTag, FrameLayout frameLayout, LinearLayout listContainer, Channel browserItem, Exception error) {
        this.mode = 1;
        this.activity = activity;
        this.sessionId = sessionId;
        this.titleView = titleView;
        this.expectedTag = expectedTag;
        this.frameLayout = frameLayout;
        this.listContainer = listContainer;
        this.browserItem = browserItem;
        this.payload = error;
    }

    /**
     * Success constructor: sets mode 0 and stores the item list as the payload.
     */
    public MediaBrowserRefresher(MainActivity activity, int sessionId, TextView titleView, String expectedTag, ArrayList items, FrameLayout frameLayout, LinearLayout listContainer, Channel browserItem, String message) {
        this.mode = 0;
        this.activity = activity;
        this.sessionId = sessionId;
        this.titleView = titleView;
        this.expectedTag = expectedTag;
        this.payload = items;
        this.frameLayout = frameLayout;
        this.listContainer = listContainer;
        this.browserItem = browserItem;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivity mainActivity = this.activity;
                int i = this.sessionId;
                TextView textView = this.titleView;
                String str = this.expectedTag;
                ArrayList arrayList = (ArrayList) this.payload;
                FrameLayout frameLayout = this.frameLayout;
                LinearLayout linearLayout = this.listContainer;
                Channel channel = this.browserItem;
                // Only apply the result if the browser screen and the tagged view are still the same.
                if (i == mainActivity.vodRequestId && mainActivity.currentScreen.startsWith("media_browser_")) {
                    Object tag = textView.getTag();
                    // The tag is compared by its String.valueOf text, and a null tag never
                    // matches.
                    if (tag != null && str.equals(String.valueOf(tag))) {
                        // A non-empty list is shown at once, while an empty one hands the category
                        // to reloadBrowserCategory with the same tag instead.
                        if (!arrayList.isEmpty()) {
                            mainActivity.showBrowserItems(frameLayout, textView, linearLayout, channel.name, arrayList, channel.type, null);
                            if (mainActivity.canLoadFullCategory(channel)) {
                                // True when the preference under fullCategoryKey is absent or
                                // false, because the default passed is false.
                                boolean notLoadedYet = !mainActivity.prefs.prefs.getBoolean(mainActivity.fullCategoryKey(channel), false);
                                String fullPath = mainActivity.fullCategoryPath(channel);
                                // The full load runs on its own named thread and receives the
                                // current vodRequestId, the not-yet-loaded flag and the same
                                // views.
                                new Thread(new CategoryLoadTask(mainActivity, mainActivity.vodRequestId, channel, notLoadedYet, frameLayout, textView, linearLayout, fullPath), "GG-VOD-FULL-4035").start();
                            }
                        } else {
                            mainActivity.reloadBrowserCategory(channel, frameLayout, textView, linearLayout, str);
                        }
                    }
                }
                return;
            }
            // Mode 1 (failure) path; the same request id, screen and tag checks apply before
            // anything is shown.
            default: {
                MainActivity mainActivity2 = this.activity;
                int i2 = this.sessionId;
                TextView textView2 = this.titleView;
                String str2 = this.expectedTag;
                FrameLayout frameLayout2 = this.frameLayout;
                LinearLayout linearLayout2 = this.listContainer;
                Channel channel2 = this.browserItem;
                Exception exc = (Exception) this.payload;
                if (i2 == mainActivity2.vodRequestId && mainActivity2.currentScreen.startsWith("media_browser_")) {
                    Object tag2 = textView2.getTag();
                    if (tag2 != null && str2.equals(String.valueOf(tag2))) {
                        // Cached items stored under the same tag are preferred over an error. A
                        // copy of them is shown with a note that part of the library was saved and
                        // that the network refresh was interrupted.
                        ArrayList arrayList2 = mainActivity2.browserCache.get(str2);
                        if (arrayList2 != null && !arrayList2.isEmpty()) {
                            mainActivity2.showBrowserItems(frameLayout2, textView2, linearLayout2, channel2.name, new ArrayList(arrayList2), channel2.type, "Dio videoteke je spremljen; mrežno osvježavanje je prekinuto.");
                            break;
                        } else {
                            // With no cached items, an empty list is shown, and its message is
                            // built from describeError on the stored exception.
                            mainActivity2.showBrowserItems(frameLayout2, textView2, linearLayout2, channel2.name, new ArrayList(), channel2.type, "Greška: " + MainActivity.describeError(exc));
                            break;
                        }
                    }
                }
                return;
            }
        }
    }
}
