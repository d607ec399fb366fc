/*
 * Handles clicks for two kinds of views, picked by mode: mode 0 opens a VOD category, and any
 * other mode validates and saves an edited source. The untyped fields hold different objects in
 * each mode and are cast inside onClick, so the caller must pass the types that branch expects or
 * a ClassCastException follows. For a category, the code first decides whether the click counts,
 * then serves the list from the in-memory cache, the on-disk cache or the network, in that order.
 * It may also start a background thread to load the rest. For a source edit, the EditText values
 * are merged into a copy of the original JSON and passed to saveSource.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public final class MainClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 for a category click, any other value for a source edit.
     */
    public final int mode;
    public final MainActivity activity;
    public final Object data;
    public final Object label;
    public final View container;
    public final Object extra;
    public final View view;

    public MainClickListener(MainActivity activity, Object data, Object label, View container, Object extra, View view, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
        this.label = label;
        this.container = container;
        this.extra = extra;
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                Channel channel = (Channel) this.data;
                String label = (String) this.label;
                FrameLayout container = (FrameLayout) this.container;
                TextView extra = (TextView) this.extra;
                LinearLayout view = (LinearLayout) this.view;
                String[] stringTable = MainActivity.stringTable;
                // A click counts in TV mode unless mouse mode is on. Outside TV mode it counts
                // only when the clicked view has focus or is pressed.
                boolean handleClick = (activity.isTvMode() && !activity.mouseMode)
                        || (!activity.isTvMode() && (clicked.hasFocus() || clicked.isPressed()));
                // Records the clicked view as the last focused one when it has focus or the click
                // counts, even if focus is not moved to pane 3.
                if (clicked.hasFocus() || handleClick) {
                    activity.lastFocusedView = clicked;
                }
                if (handleClick) {
                    activity.focusPane(3);
                }
                String channelUrl = channel.url;
                if (channelUrl != null && channelUrl.startsWith("stalkercat://")) {
                    // Each category click raises vodRequestId, and the new number goes to
                    // whichever background task is started below, so a later click always hands
                    // out a higher number.
                    int requestNumber = ++activity.vodRequestId;
                    String tag = activity.vodCacheKey(channel);
                    // Tagging the TextView with the cache key ties the header to this category's
                    // cache entry.
                    extra.setTag(tag);
                    ArrayList list = activity.vodCache.get(tag);
                    if (list != null && !list.isEmpty()) {
                        // While the completion flag for this category is unset, the cached items
                        // are wrapped in a ChannelList sized to the list and shown with a loading
                        // note; once it is set, a plain copy is shown with no note.
                        boolean fullDone = activity.prefs.prefs.getBoolean(activity.vodCompleteKey(channel), false);
                        activity.showVodGrid(container, extra, view, channel.name,
                                !fullDone ? new ChannelList(list.size(), list)
                                        : new ArrayList<>(list),
                                channel.subcategories, !fullDone ? "Učitavam ostatak videoteke u pozadini…" : null);
                        // The full-load thread gets the completion flag, key and request ID read
                        // again at this point, so it works with the values in effect when it
                        // starts.
                        if (activity.needsFullVodLoad(channel)) {
                            boolean loadFull = !activity.prefs.prefs.getBoolean(activity.vodCompleteKey(channel), false);
                            String tag2 = activity.vodCacheKey(channel);
                            int requestId = activity.vodRequestId;
                            new Thread(new CategoryLoadTask(activity, requestId, channel, loadFull, container, extra, view, tag2), "TV-VOD-FULL-4035").start();
                        }
                    } else {
                        File cacheFile = activity.vodCacheFile(channel);
                        // A cache file is used only if it holds more than 32 bytes; a smaller or
                        // missing file falls through to loadVodCategory.
                        if (cacheFile.exists() && cacheFile.length() > 32) {
                            extra.setText(channel.name + "   •   Interna memorija…");
                            // The grid is cleared and a 44dp spinner is centred in it (gravity 17
                            // is centre) while the disk read runs on its own thread.
                            container.removeAllViews();
                            activity.buildSubcategoryBar(view, null, channel.subcategories);
                            container.addView(new ProgressBar(activity),
                                    new FrameLayout.LayoutParams(activity.dp(44), activity.dp(44), 17));
                            new Thread(new ChannelLoadTask(activity, cacheFile, tag, requestNumber, extra, container, view, channel, label), "TV-vod-disk-4085").start();
                        } else {
                            activity.loadVodCategory(channel, container, extra, view, tag);
                        }
                    }
                } else {
                    activity.showVodGrid(container, extra, view, channel.name, new ArrayList<>(), channel.subcategories, "Neispravna kategorija");
                }
                break;
            }
            default: {
                JSONObject original = (JSONObject) this.extra;
                EditText nameField = (EditText) this.view;
                String[] stringTable = MainActivity.stringTable;
                MainActivity activity = this.activity;
                // The server text is normalized before validation, and the user name is trimmed;
                // the password is kept exactly as typed and only its length is checked.
                String server = MainActivity.normalizeServer(((EditText) this.data).getText().toString());
                String user = ((EditText) this.label).getText().toString().trim();
                EditText passField = (EditText) this.container;
                // An invalid server, an empty user or an empty password shows a toast and leaves
                // the source unchanged.
                if (!MainActivity.isValidServer(server) || user.isEmpty() || passField.getText().length() == 0) {
                    activity.showToast("Provjerite server:port i podatke");
                } else {
                    try {
                        // Rebuilding from toString gives a new JSONObject, so the original is not
                        // modified and any keys not set here are carried over.
                        JSONObject object = new JSONObject(original.toString());
                        object.put("name", nameField.getText().toString().trim());
                        object.put("xt_server", server);
                        object.put("xt_user", user);
                        object.put("xt_pass", passField.getText().toString());
                        activity.saveSource(object);
                    } catch (Exception ignored) {
                        // Any exception from the copy or from saveSource ends here with an error
                        // toast; the source is not saved.
                        activity.showToast("Ne mogu spremiti izmjene");
                    }
                }
                break;
            }
        }
    }
}
