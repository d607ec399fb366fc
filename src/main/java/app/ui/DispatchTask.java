/*
 * Runs one of six jobs, chosen by kind, which each constructor fixes: 0 to 4, and 5 for the
 * ActivityHolder constructor. run() switches on kind and casts the shared untyped fields back to
 * the types that constructor stored. Four branches (kinds 1, 3, 4 and 5) compare the number
 * captured at construction with a counter on the activity: playGeneration, searchGeneration or
 * subtitleRequestId. This drops or rejects the results of requests that newer ones have replaced.
 * Kind 2 does the category fetch work and hands its results to the UI through runOnUiThread. It
 * uses four ThreadLocals of the activity, which it clears when it finishes.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.regex.Pattern;

import app.portal.StreamSource;
import pe.allerix.iptv.MainActivity;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(). The seven fields below hold different types depending on the
     * kind, and each branch casts them back to the types its constructor stored.
     */
    public final int kind;
    public final Object target;
    public final int number;
    public final Object extra;
    public final String label;
    public final Object extraText;
    public final Object extraView;
    public final Object items;

    /**
     * Kind 5, the default branch: finishes a channel switch through holder.activity. extraText is
     * the category name, and extraView and items are passed to showChannels.
     */
    public DispatchTask(ActivityHolder target, int number, Channel extra, String label, String extraText, String extraView, ArrayList items) {
        this.kind = 5;
        this.target = target;
        this.number = number;
        this.extra = extra;
        this.label = label;
        this.extraText = extraText;
        this.extraView = extraView;
        this.items = items;

    }

    /**
     * Kind 0: items is shown as it is unless it is empty. In that case extraText and extraView are
     * passed to loadList, and extra becomes showList's second argument.
     */
    public DispatchTask(MainActivity target, ArrayList items, int number, String label, String extraText, String extraView, String extra) {
        this.kind = 0;
        this.target = target;
        this.items = items;
        this.number = number;
        this.label = label;
        this.extraText = extraText;
        this.extraView = extraView;
        this.extra = extra;

    }

    /**
     * Kind 1: delivers the result of a stream lookup to the callback. The sixth argument is not
     * stored.
     */
    public DispatchTask(MainActivity target, int number, StringCallback items, Exception extraText, StreamSource extraView, String unused, Channel extra, String label) {
        this.kind = 1;
        this.target = target;
        this.number = number;
        this.items = items;
        this.extraText = extraText;
        this.extraView = extraView;
        this.extra = extra;
        this.label = label;

    }

    /**
     * Kind 2: loads the category that the items channel encodes and fills the given text view,
     * frame and container.
     */
    public DispatchTask(MainActivity target, int number, Channel items, TextView extraText, String label, FrameLayout extraView, LinearLayout extra) {
        this.kind = 2;
        this.target = target;
        this.number = number;
        this.items = items;
        this.extraText = extraText;
        this.label = label;
        this.extraView = extraView;
        this.extra = extra;

    }

    /**
     * Kind 3: renders the search results for query label into extraView. extraText is the heading,
     * and extra is the Button handed to each row's long-click listener.
     */
    public DispatchTask(MainActivity target, int number, String label, LinearLayout extraView, String extraText, ArrayList items, Button extra) {
        this.kind = 3;
        this.target = target;
        this.number = number;
        this.label = label;
        this.extraView = extraView;
        this.extraText = extraText;
        this.items = items;
        this.extra = extra;

    }

    /**
     * Kind 4: applies a subtitle if the channel in items is still the current one. extra,
     * extraText and extraView are the arguments to applySubtitle.
     */
    public DispatchTask(MainActivity target, Channel items, int number, String label, Channel extra, String extraText, String extraView) {
        this.kind = 4;
        this.target = target;
        this.items = items;
        this.number = number;
        this.label = label;
        this.extra = extra;
        this.extraText = extraText;
        this.extraView = extraView;

    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                String[] strings = MainActivity.stringTable;
                MainActivity activity = (MainActivity) this.target;
                activity.getClass();
                ArrayList items = (ArrayList) this.items;
                boolean empty = items.isEmpty();
                int number = this.number;
                String label = this.label;
                // A non-empty list is shown directly, with an empty string as the second argument.
                if (!empty) {
                    activity.showList(label, "", number, items);
                } else {
                    // An empty list is replaced by one built from the two strings, and extra takes
                    // the place of the empty string.
                    ArrayList list = activity.loadList((String) this.extraText, (String) extraView);
                    activity.showList(label, (String) this.extra, number, list);
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.target;
                int number = this.number;
                StringCallback callback = (StringCallback) this.items;
                Exception error = (Exception) this.extraText;
                StreamSource stream = (StreamSource) extraView;
                Channel item = (Channel) this.extra;
                String label = this.label;
                // number is the playGeneration captured when the lookup started. If the user
                // switched channels since then, or the activity is finishing or destroyed, the
                // callback gets the "Kanal je promijenjen" error instead of a URL.
                if (number == activity.playGeneration && !activity.isFinishing() && !activity.isDestroyed()) {
                    if (error == null && stream != null) {
                        try {
                            // Any earlier URL stored for this channel is removed first. A failure
                            // here is ignored, so the new stream is still applied.
                            activity.urlCache.remove(item.url);
                        } catch (Throwable ignored) {
                        }
                        // The cache is emptied completely once it holds more than 128 entries, so
                        // after the put below it holds at most 129.
                        if (activity.streamCache.size() > 128) {
                            activity.streamCache.clear();
                        }
                        // Order: cache the stream, apply it to the player, record its URL,
                        // remember the label, and only then pass the URL to the callback.
                        activity.streamCache.put(item.url, stream);
                        activity.applyStream(item, stream, number);
                        activity.urlCache.put(item.url, stream.url);
                        MainActivity.rememberLabel(label);
                        callback.onValue(stream.url);
                    } else {
                        if (error != null) MainActivity.describeError(error);
                        // With no error but a null stream, the fixed text is reported. Otherwise
                        // the text comes from describeError.
                        callback.onError(error == null ? "Live profil nije obnovljen" : MainActivity.describeError(error));
                    }
                } else {
                    callback.onError("Kanal je promijenjen");
                }
                return;
            }
            case 2: {
                Channel channel = (Channel) this.items;
                TextView textView = (TextView) this.extraText;
                String label = this.label;
                FrameLayout frame = (FrameLayout) extraView;
                LinearLayout container = (LinearLayout) this.extra;
                MainActivity owner = (MainActivity) this.target;
                ThreadLocal contextLocal = owner.contextLocal;
                ThreadLocal stateLocal = owner.stateLocal;
                ThreadLocal optionsLocal = owner.optionsLocal;
                ThreadLocal requestIdLocal = owner.requestIdLocal;
                int number = this.number;
                // The request number is set on this thread's ThreadLocal before any work starts.
                // The finally block removes this one and the other three, so a later task on the
                // same thread does not see this request's values.
                requestIdLocal.set(number);
                Object held = null;
                ThreadLocal localState;
                ThreadLocal localRequestId;
                try {
                    ThreadLocal prevState = null;
                    try {
                        held = requestIdLocal;
                        prevState = stateLocal;
                        owner.ensureActive();
                        // Category payload: base64 after a 13-character prefix, newline-separated fields.
                        byte[] bytes = Base64.decode(channel.url.substring(13), 10);
                        Charset charset = StandardCharsets.UTF_8;
                        // The limit of -1 keeps trailing empty fields, so a payload whose last
                        // fields are empty still has the five fields checked below.
                        String[] parts = new String(bytes, charset).split("\n", -1);
                        // Fields 0 and 1 identify the account for isActiveAccount and the token
                        // lookups. Field 2 is a default token that those lookups may replace.
                        // Fields 3 and 4 are passed on to both category fetches.
                        if (parts.length < 5) {
                            ThreadLocal lastState = stateLocal;
                            ThreadLocal lastRequestId = requestIdLocal;
                            throw new IOException("Neispravni podaci kategorije");
                        }
                        String group = parts[2];
                        // Choosing the token: a portal host uses activeToken only when its account
                        // is the active one, otherwise field 2, and the host is then passed to
                        // markHost. Any other host tries activeToken, then a saved token, then
                        // field 2.
                        if (MainActivity.isPortalHost(parts[0])) {
                            if (owner.isActiveAccount(parts[0], parts[1])) group = owner.activeToken;
                            if (group != null) {
                                group.trim().isEmpty();
                            }
                            MainActivity.markHost(parts[0]);
                        } else if (owner.isActiveAccount(parts[0], parts[1])) {
                            group = owner.activeToken;
                        } else if (owner.hasSavedToken(parts[0], parts[1])) {
                            group = owner.getSavedToken(parts[0], parts[1]);
                        }
                        String key = parts[0];
                        String channelId = parts[1];
                        String tag = parts[4];
                        String value = parts[3];
                        localRequestId = requestIdLocal;
                        MainActivity activity = owner;
                        // Page 1 is fetched first. If it has items, it is cached and shown at once
                        // through ChannelLoadTask, before the rest is loaded.
                        ArrayList list = activity.fetchCategoryPage(key, channelId, group, tag, value, 1);
                        int itemNumber;
                        String labelCopy;
                        FrameLayout frameCopy;
                        LinearLayout containerCopy;
                        if (!list.isEmpty()) {
                            activity.cacheCategory(channel, list);
                            int size = list.size();
                            ChannelList channelList = new ChannelList(size, list);
                            localState = stateLocal;
                            activity.runOnUiThread(new ChannelLoadTask(activity, number, textView, label, frame, container, channel, channelList, parts));
                            itemNumber = number;
                            frameCopy = frame;
                            labelCopy = label;
                            containerCopy = container;
                        } else {
                            localState = stateLocal;
                            itemNumber = number;
                            frameCopy = frame;
                            labelCopy = label;
                            containerCopy = container;
                        }
                        Channel channelCopy = channel;
                        // Runs whether page 1 was empty or not.
                        activity.prepareCategoryView(channelCopy, frameCopy, textView, containerCopy, itemNumber, labelCopy);
                        // Gets the remaining items, passing in the list from page 1. A preference
                        // flag is written only when the result is non-empty and cacheCategory
                        // returns true.
                        ArrayList filtered = activity.fetchCategoryRest(parts[0], parts[1], group, parts[4], parts[3], list);
                        if (!filtered.isEmpty() && activity.cacheCategory(channelCopy, filtered)) {
                            SharedPreferences.Editor editor = activity.prefs.edit();
                            String prefKey = activity.categoryCacheKey(channelCopy);
                            // The editor returned by prefs is cast to EncryptingEditor. Any other
                            // editor type throws ClassCastException, which the catch below reports
                            // like any fetch error.
                            EncryptingEditor encEditor = (EncryptingEditor) editor;
                            encEditor.putBoolean(prefKey, true);
                            encEditor.apply();
                        }
                        // A result of more than 2000 items is replaced by what loadCachedItems
                        // returns for the category's key. A smaller result goes to the UI
                        // unchanged.
                        ArrayList trimmed = filtered.size() > 2000 ? activity.loadCachedItems(activity.categoryKey(channelCopy), 0, false) : filtered;
                        activity.runOnUiThread(new MediaBrowserRefresh(activity, itemNumber, textView, labelCopy, trimmed, frameCopy, containerCopy, channelCopy, parts));
                    } catch (Exception exception) {
                        localState = prevState;
                        localRequestId = requestIdLocal;
                        stateLocal = localState;
                        held = localRequestId;
                        // A CancellationException ends the task silently. Every other exception is
                        // shown through MediaBrowserRefresher.
                        if (!(exception instanceof CancellationException)) {
                            owner.runOnUiThread(new MediaBrowserRefresher(owner, number, textView, label, frame, container, channel, exception));
                        }
                    }
                } finally {
                    optionsLocal.remove();
                    stateLocal.remove();
                    contextLocal.remove();
                    ((ThreadLocal) held).remove();
                }
                return;
            }
            case 3: {
                String[] strings = MainActivity.stringTable;
                MainActivity activity = (MainActivity) this.target;
                // Results are drawn only if all of these hold: the activity is alive,
                // searchGeneration has not changed, the screen is still "search", the query text
                // is unchanged and the container is attached. Otherwise they are silently dropped.
                if (!activity.isDestroyed()) {
                    int version = activity.searchGeneration;
                    if (this.number == version && "search".equals(activity.currentScreen)) {
                        String query = activity.currentQuery();
                        if (this.label.equals(query)) {
                            LinearLayout container = (LinearLayout) extraView;
                            if (container.isAttachedToWindow()) {
                                container.removeAllViews();
                                // The container is rebuilt from scratch, with the heading from
                                // extraText as its first view.
                                container.addView(activity.makeText(13, (String) this.extraText));
                                ArrayList items = (ArrayList) this.items;
                                int size = items.size();
                                int index = 0;
                                while (index < size) {
                                    Object item = items.get(index);
                                    index++;
                                    Channel channel = (Channel) item;
                                    // Only visible items whose type is "movie" get a row. Each
                                    // label is an optional heart for favorites, the type in upper
                                    // case in brackets, then the title or "Bez naziva". For
                                    // example, a favorite titled "Up" reads "♥  [MOVIE]  Up".
                                    if ("movie".equals(channel.type) && !channel.hidden) {
                                        StringBuilder builder = new StringBuilder()
                                                .append(activity.isFavorite(channel) ? "♥  " : "").append("[");
                                        String genre = channel.type;
                                        Pattern pattern = TextMatcher.DIACRITICS_PATTERN;
                                        StringBuilder labelBuilder = builder.append(genre != null && !genre.trim().isEmpty()
                                                ? genre.toUpperCase(Locale.ROOT) : "LIVE").append("]  ");
                                        String title = channel.title;
                                        if (title == null) title = "Bez naziva";
                                        View view = activity.makeMenuRow(labelBuilder.append(title).toString(), "▶");
                                        // Each row is full width (-1 is MATCH_PARENT) and 54dp
                                        // high.
                                        int height = activity.dp(54);
                                        container.addView(view, new LinearLayout.LayoutParams(-1, height));
                                        view.setOnClickListener(new ItemClickListener3(7, activity, channel));
                                        Button button = (Button) this.extra;
                                        view.setOnLongClickListener(new ItemLongListener(activity, channel, button, 1));
                                    }
                                }
                                // Both notices count every item, including the rows skipped above.
                                // Exactly 200 items is treated as a capped result set.
                                if (items.isEmpty()) {
                                    container.addView(activity.makeText(16, "Nema rezultata."));
                                } else if (items.size() == 200) {
                                    container.addView(activity.makeText(14, "Prikazano 200 najboljih spremljenih rezultata. Sužite pojam za pretragu."));
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 4: {
                MainActivity activity = (MainActivity) this.target;
                Channel channel = (Channel) this.items;
                int number = this.number;
                String label = this.label;
                Channel extraChannel = (Channel) this.extra;
                String extraText = (String) this.extraText;
                String extraView = (String) DispatchTask.this.extraView;
                // A subtitle found before (SubtitleLoader's cache). Channels are compared by
                // identity. The subtitle request and language must also still match, or it is
                // skipped.
                if (activity.currentChannel == channel && activity.subtitleRequestId == number && label.equals(activity.subtitleLanguage())) {
                    activity.applySubtitle(extraChannel, extraText, extraView);
                }
                return;
            }
            default: {
                ActivityHolder holder = (ActivityHolder) this.target;
                int number = this.number;
                Channel channel = (Channel) this.extra;
                String label = this.label;
                String extraText = (String) this.extraText;
                String extraView = (String) DispatchTask.this.extraView;
                ArrayList items = (ArrayList) this.items;
                holder.getClass();
                try {
                    // The same check as in kind 1: the activity must be alive and the play
                    // generation unchanged. The channel must also still be current, compared by
                    // identity.
                    if (!holder.activity.isFinishing() && !holder.activity.isDestroyed() && number == holder.activity.playGeneration) {
                        MainActivity activity = holder.activity;
                        if (activity.currentChannel == channel) {
                            activity.currentStreamLabel = label;
                            activity.updateUi();
                            holder.activity.getClass();
                            // In TV mode the whole screen is rebuilt: a new content view, the live
                            // items of category extraText, the channel list, and the player
                            // attached again. A failure while attaching again is ignored.
                            if (MainActivity.isTvMode()) {
                                MainActivity liveActivity = holder.activity;
                                liveActivity.loading = false;
                                liveActivity.setContentView(liveActivity.buildScreen("TV", true, true));
                                ArrayList liveList = MainActivity.filterByType("live", liveActivity.itemsFor(extraText));
                                liveActivity.currentCategory = extraText;
                                liveActivity.setItems(liveList);
                                liveActivity.showChannels(extraView, items);
                                try {
                                    liveActivity.updateUi();
                                    FrameLayout playerFrame = liveActivity.playerFrame;
                                    if (playerFrame != null) liveActivity.attachPlayer(playerFrame);
                                } catch (Throwable ignored) {
                                }
                                MainActivity activityAfter = holder.activity;
                                // The pending channel state is cleared in both branches once the
                                // switch is done.
                                activityAfter.pendingChannel = null;
                                activityAfter.pendingLabel = null;
                                activityAfter.clearPending();
                                MainActivity activityPost = holder.activity;
                                activityPost.getClass();
                                // When there is a stream label, MainActivityTask2 is posted 120 ms
                                // later. It goes through rootView if that exists, or else through
                                // a Handler on the main looper, so either way it runs on the main
                                // thread.
                                if (label != null && !label.trim().isEmpty()) {
                                    MainActivityTask2 task = new MainActivityTask2(activityPost, channel, number, label, 5);
                                    View view = activityPost.rootView;
                                    if (view != null) {
                                        view.postDelayed(task, 120L);
                                    } else {
                                        Looper mainLooper = Looper.getMainLooper();
                                        new Handler(mainLooper).postDelayed(task, 120L);
                                    }
                                }
                            } else {
                                // Outside TV mode, playback starts before the channel is selected
                                // in the list.
                                holder.activity.startPlayback(label, channel, number);
                                holder.activity.selectChannel(channel);
                                MainActivity liveActivity = holder.activity;
                                liveActivity.pendingChannel = null;
                                liveActivity.pendingLabel = null;
                                liveActivity.clearPending();
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    // Any failure during the switch clears the loading flag and tries restoreUi. A
                    // failure inside restoreUi is ignored.
                    MainActivity activity = holder.activity;
                    activity.loading = false;
                    try {
                        activity.restoreUi();
                    } catch (Throwable ignored2) {
                    }
                }
                return;
            }
        }
    }
}
