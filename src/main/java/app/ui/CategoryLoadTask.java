/*
 * Runs one of three background jobs for MainActivity, chosen by the constructor used. Each job
 * checks request ids or keys against the activity's current state and drops its result when it is
 * stale. Mode 0 prepares two item lists and hands each one to a UI-thread runnable. Mode 1 decodes
 * a category descriptor from the channel URL, fetches and stores the items, and posts the result
 * or an error runnable. Any other mode applies a subtitle only if it still matches the activity's
 * current subtitle request.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Process;
import android.util.Base64;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import app.dispatch.ListPopulateRunnable;
import pe.allerix.iptv.MainActivity;
import app.player.PlaybackDialogRunnable;
import app.tasks.DispatchTask;

/**
 * Background work for {@link MainActivity}; {@link #mode} selects the job:
 * 0 prepares two item lists and shows them, 1 loads the items of a category,
 * 2 applies a subtitle if the request is still the current one.
 */
public final class CategoryLoadTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    /**
     * These four untyped slots hold different objects per mode. run casts them back to the types
     * the matching constructor took, so a slot's type must stay in step between constructor and
     * run.
     */
    public final Object first;
    public final Object second;
    public final String key;
    public final Object third;
    public final Object fourth;
    public final boolean flag;
    public final int requestId;

    // mode 0: prepares and shows two item lists.
    public CategoryLoadTask(MainActivity activity, int requestId, String key, ArrayList first,
                            ListView third, ChannelListAdapter2 fourth, ArrayList second, boolean flag) {
        mode = 0;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.key = key;
        this.third = third;
        this.flag = flag;
        this.fourth = fourth;
        this.requestId = requestId;
    }

    // mode 1: loads the items of a category.
    public CategoryLoadTask(MainActivity activity, int requestId, Channel channel, boolean refresh, FrameLayout srcPlaceholder,
                            TextView info, LinearLayout column, String key) {
        mode = 1;
        this.activity = activity;
        this.requestId = requestId;
        this.first = channel;
        this.flag = refresh;
        this.second = srcPlaceholder;
        this.third = info;
        this.fourth = column;
        this.key = key;
    }

    // mode 2: applies a subtitle.
    public CategoryLoadTask(MainActivity activity, Channel channel, int requestId, String key, boolean translate,
                            Channel channel2, String title, String group) {
        mode = 2;
        this.activity = activity;
        this.first = channel;
        this.requestId = requestId;
        this.key = key;
        this.flag = translate;
        this.second = channel2;
        this.third = title;
        this.fourth = group;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Lowers the priority of the worker thread so list preparation yields to the UI
                // thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // If listRequestId or the current list key has changed since the task was created,
                // or the activity is closing, a newer request owns the lists, and nothing is
                // prepared.
                if (requestId != activity.listRequestId || activity.isFinishing() || activity.isDestroyed()
                        || !key.equals(activity.currentListKey())) {
                    return;
                }
                try {
                    ArrayList tree = (ArrayList) first;
                    // prepareItems is called only when countReady reports fewer ready items than
                    // the list holds. A list that is already fully prepared skips the work.
                    if ((activity.countReady(tree) < tree.size())) {
                        activity.prepareItems((ArrayList) first);
                    }
                    // The first list is shown before the second is prepared, so it appears without
                    // waiting for both.
                    activity.runOnUiThread(new DispatchTask(
                            activity, (ListView) third, (ChannelListAdapter2) fourth, key, 7));
                    // The staleness check is repeated because preparing the first list can take
                    // long enough for a new request or an activity shutdown to happen.
                    if (requestId != activity.listRequestId || !key.equals(activity.currentListKey())
                            || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    ArrayList channels = (ArrayList) second;
                    if ((activity.countReady(channels) < channels.size())) {
                        activity.prepareItems((ArrayList) second);
                    }
                    activity.runOnUiThread(new PlaybackDialogRunnable(
                            activity, (ListView) third, (ChannelListAdapter2) fourth, key, flag, (ArrayList) second));
                } catch (Exception ex) {
                    // failures are logged
                    Log.w("CategoryLoadTask", "Preparing item lists failed", ex);
                }
                return;
            case 1: {
                ThreadLocal loadState = activity.loadState;
                ThreadLocal loadData = activity.loadData;
                ThreadLocal loadChannel = activity.loadChannel;
                ThreadLocal loadRequestId = activity.loadRequestId;
                // The request id goes into the thread locals before beginLoad and the fetch run.
                // The finally block clears all four on both success and failure, so a reused
                // worker thread starts the next load clean.
                loadRequestId.set(requestId);
                try {
                    activity.beginLoad();
                    loadChannel.set(((Channel) first));
                    if (flag) {
                        activity.showCategoryLoading(
                                ((Channel) first), ((FrameLayout) second), (TextView) third,
                                ((LinearLayout) fourth), requestId, key);
                    }

                    // The first 13 characters of the channel URL are dropped. The rest is decoded
                    // as URL-safe Base64 to UTF-8 text and split into lines. A limit of -1 keeps
                    // trailing empty lines, so empty fields still count toward the five required.
                    String[] headers = new String(
                            Base64.decode(((Channel) first).url.substring(13), Base64.URL_SAFE | Base64.NO_WRAP),
                            StandardCharsets.UTF_8).split("\\n", -1);
                    if ((headers.length < 5)) {
                        throw new IOException("Neispravni podaci kategorije");
                    }

                    // Header fields 4 and 3 are passed in swapped order compared with their
                    // position in the decoded text.
                    ArrayList tracks = activity.fetchCategoryItems(
                            headers[0], headers[1], headers[2], headers[4], headers[3]);
                    // The saved flag for the category is written to prefs only when
                    // saveCategoryItems returns true. An empty fetch is never saved.
                    if ((!tracks.isEmpty())) {
                        if ((activity.saveCategoryItems(((Channel) first), tracks))) {
                            SharedPreferences.Editor editor = activity.prefs.edit();
                            editor.putBoolean(activity.categorySavedKey(((Channel) first)), true);
                            editor.apply();
                        }
                    }

                    // When more than 2000 items are fetched, the list shown is replaced by what
                    // readCategoryItems returns for this category's id.
                    if ((tracks.size() > 2000)) {
                        tracks = activity.readCategoryItems(
                                activity.categoryId(((Channel) first)), 0, false);
                    }

                    // Results reach the UI only when the refresh flag was set and at least one
                    // item came back. An empty fetch posts nothing.
                    if (flag) {
                        if ((!tracks.isEmpty())) {
                            activity.runOnUiThread(new CategoryResultRunnable(
                                    activity, requestId, (TextView) third, key,
                                    ((FrameLayout) second), ((LinearLayout) fourth),
                                    ((Channel) first), tracks, headers));
                        }
                    }
                } catch (Exception ex) {
                    // masks servers, account ids and secrets in the error text
                    MainActivity.describeError(ex).replaceAll(
                            "https?://[^\\s]+", "[server]").replaceAll(
                            "(?i)(?:[0-9a-f]{2}:){5}[0-9a-f]{2}", "[account]").replaceAll(
                            "(?i)(token|password|authorization)[=: ]+[^\\s,]+", "$1=[private]");

                    // A cancelled load posts no error runnable. Every other exception posts
                    // ListPopulateRunnable with code 8.
                    if (!(ex instanceof CancellationException)) {
                        activity.runOnUiThread(new ListPopulateRunnable(
                                activity, requestId, (TextView) third, 8));
                    }
                } finally {
                    loadData.remove();
                    loadChannel.remove();
                    loadState.remove();
                    loadRequestId.remove();
                }

                return;
            }
            default: {
                // Subtitle application is dropped once the activity is closing.
                if (activity.isDestroyed() || activity.isFinishing())
                    return;
                // The channel is compared by reference. The result is applied only while the same
                // channel object, request id and language are still the activity's current
                // subtitle request.
                if (activity.subtitleChannel != first || activity.subtitleRequestId != requestId
                        || !key.equals(activity.subtitleLanguage())) {
                    return;
                }
                // The translate flag only chooses the toast prefix. applySubtitle gets the same
                // arguments either way.
                activity.showToast((flag ? "AI titl \u2192 " : "Titl \u2022 ") + LanguageUtils.displayName(key));
                activity.applySubtitle((Channel) second, (String) third, (String) fourth);
                return;
            }
        }
    }
}
