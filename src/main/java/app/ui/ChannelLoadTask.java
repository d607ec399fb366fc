/*
 * Background and UI-thread work for channel playback, paged channel lists and the media browser,
 * packed into one Runnable whose kind field picks the behaviour. Each constructor fixes a kind and
 * stores its arguments into the shared slots first to sixth, key and channelId, each in its own
 * order, and run casts them back for that kind. Kinds 0 to 2 do network or disk work on a worker
 * thread and then post a follow-up task to the UI thread. Kinds 3 and 4 redraw the media browser,
 * but only while the generation counter and the current screen or path still match the values
 * captured when the task was built.
 */
package app.ui;

import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.json.JSONObject;

import app.player.TaggedRunnable;
import app.portal.StalkerClient;
import app.portal.StreamSource;
import pe.allerix.iptv.MainActivity;

/**
 * The slots have no fixed meaning; which object sits in which slot depends on kind, so a
 * constructor and its case in run must be changed together.
 */
public final class ChannelLoadTask implements Runnable { public final int kind; public final Object first;public final Object second;public final Object third;public final Object fourth;public final int channelId;public final Object fifth;public final Object sixth;public final MainActivity activity;public final String key;



/**
 * Kind 2 loads one page of channels; channelId carries the request token for loadChannels, and
 * rawIds is the list already shown, whose size picks where the next page starts.
 */
public ChannelLoadTask(int channelId, String key, String itemName, String clientUserAgent, String networkUrl, String rawSource, String rawId, ArrayList rawIds, MainActivity mainActivity) {kind = 2;this.activity = mainActivity;
        this.key = key;
        this.first = itemName;
        this.second = clientUserAgent;
        this.third = networkUrl;
        this.fourth = rawSource;
        this.channelId = channelId;
        this.fifth = rawId;
        this.sixth = rawIds;
    }
  /**
   * Kind 3 redisplays a filtered media browser; channelId holds the media browser generation,
   * focusText must still equal the tag of restoreFocus, and labels must have at least five entries
   * because index 4 is read.
   */
  public ChannelLoadTask(MainActivity mainActivity, int channelId, TextView restoreFocus, String focusText, FrameLayout frameLayout, LinearLayout linearLayout, Channel channel, TaggedList taggedList, String[] labels) {kind = 3;this.activity = mainActivity;
        this.channelId = channelId;
        this.first = restoreFocus;
        this.key = focusText;
        this.second = frameLayout;
        this.third = linearLayout;
        this.fourth = channel;
        this.fifth = taggedList;
        this.sixth = labels;
    }
  /**
   * Kind 4 has no case in run; it falls past the switch to the final guarded showMediaBrowser
   * call.
   */
  public ChannelLoadTask(MainActivity mainActivity, int channelId, String path, FrameLayout frameLayout, TextView restoreFocus, LinearLayout linearLayout, String title, ArrayList items, String subtitle) {kind = 4;this.activity = mainActivity;
        this.channelId = channelId;
        this.key = path;
        this.fourth = frameLayout;
        this.third = restoreFocus;
        this.fifth = linearLayout;
        this.first = title;
        this.sixth = items;
        this.second = subtitle;
    }
  /**
   * Kind 0 fetches a fresh Stalker live link; channelId is the channel generation token compared
   * with the activity before the work and again before the link request.
   */
  public ChannelLoadTask(MainActivity mainActivity, int channelId, Channel channel, String playerUrl, JSONObject xcPayload, String safeUrl, String qualityLabel, StringCallback callback, String label) {kind = 0;this.activity = mainActivity;
        this.channelId = channelId;
        this.fourth = channel;
        this.key = playerUrl;
        this.fifth = xcPayload;
        this.first = safeUrl;
        this.second = qualityLabel;
        this.sixth = callback;
        this.third = label;
    }
  /**
   * Kind 1 lists a media folder off the UI thread and caches the result under cacheKey.
   */
  public ChannelLoadTask(MainActivity mainActivity, File file, String cacheKey, int channelId, TextView restoreFocus, FrameLayout frameLayout, LinearLayout linearLayout, Channel channel, String qualifier) {kind = 1;this.activity = mainActivity;
        this.second = file;
        this.key = cacheKey;
        this.channelId = channelId;
        this.third = restoreFocus;
        this.fifth = frameLayout;
        this.sixth = linearLayout;
        this.fourth = channel;
        this.first = qualifier;
    }
    @Override
  public final void run() {
        switch (kind) {
            case 0: {
                    int token = channelId;
                    Channel channel = (Channel)fourth;
                    String playerUrl = key;
                    JSONObject xcPayload = (JSONObject)fifth;
                    String safeUrl = (String)first;
                    String qualityLabel = (String)second;
                    StringCallback callback = (StringCallback)sixth;
                    String label = (String)third;
                    // Both values go to DispatchTask; a non-null linkResult can arrive with an
                    // exception when the server answered with an empty URL.
                    Exception e = null;
                    StreamSource linkResult = null;
                    try {
                            // The request is abandoned once another channel has been selected
                            if (token != activity.channelGeneration) {
                                throw new CancellationException("Channel changed");
                            }
                            // Drops a 10-character prefix; Base64 flags 10 are URL_SAFE plus
                            // NO_WRAP.
                            String xcListUrl = channel.url.substring(10);
                            String decoded = new String(Base64.decode(xcListUrl, 10), StandardCharsets.UTF_8);
                            // A record holding escaped newlines (backslash followed by n) and no
                            // real line breaks is turned into real line breaks before splitting.
                            if (!decoded.contains("\n") && decoded.contains("\\n")) {
                                decoded = decoded.replace("\\n", "\n");
                            }
                            String[] parts;
                            // Limit -1 keeps trailing empty fields, so blank fields still count
                            // towards the four required; field 3 is the stream command and field 0
                            // the fallback portal URL.
                            if ((parts = decoded.split("\\n", -1)).length < 4) {
                                throw new IOException("Neispravan Stalker zapis");
                            }
                            String streamCmd = parts[3];
                            String stalkerSafeUrl = activity.portalKey(playerUrl);
                            // Checked again so a channel switch during portalKey stops the work
                            // before any link request is made.
                            if (token != activity.channelGeneration) {
                                throw new CancellationException("Channel changed");
                            }
                            String itemXcUrl = activity.portalUrlOf(xcPayload);
                            if (itemXcUrl.trim().isEmpty()) {
                                itemXcUrl = parts[0];
                            }
                            StalkerClient client = activity.stalkerClient(itemXcUrl, safeUrl, true);
                            // These per-request values stay set only while requestLink runs and
                            // are removed in the finally block on every outcome.
                            activity.requestChannel.set(token);
                            activity.requestLabel.set(qualityLabel);
                            linkResult = client.requestLink("live", streamCmd, "", "", "0", "", false);
                            if (linkResult.url == null || linkResult.url.trim().isEmpty()) {
                                throw new IOException("Server nije vratio svje\u017ei Live link");
                            }
                            // The client is cached, and the host remembered, only after a
                            // non-empty URL came back.
                            activity.cacheStalkerClient(stalkerSafeUrl, safeUrl, client);
                            if (linkResult.source != null && !linkResult.source.trim().isEmpty()) {
                                activity.rememberHost(qualityLabel, stalkerSafeUrl, safeUrl, linkResult.source);
                            }
                    }
                    catch (Exception e2) {
                        e = e2;
                    }
                    finally {
                        activity.requestChannel.remove();
                        activity.requestLabel.remove();
                        activity.portalRequestActive = false;
                    }
                    // Posted on every outcome, including cancellation, together with the same
                    // token checked above.
                    activity.runOnUiThread(new DispatchTask(activity, token, callback, e, linkResult, label, channel, qualityLabel));
                    return;
            }
            case 1: {
                // Only a non-empty list that is not a SubtitleList is cached, and a copy is
                // stored, so later changes to mediaItems leave the cached entry unchanged.
                final ArrayList mediaItems = activity.listMediaFiles((File)second, 0, false);
                activity.prepareMediaItems(mediaItems);
                if (!mediaItems.isEmpty() && !(mediaItems instanceof SubtitleList)) {
                    final ArrayList cachedItems = new ArrayList<>(mediaItems);
                    activity.mediaFolderCache.put(key, cachedItems);
                }
                activity.runOnUiThread(new MediaBrowserRefresher(activity, channelId, (TextView) third, key, mediaItems, (FrameLayout) fifth, (LinearLayout) sixth, (Channel) fourth, (String) first));
                return;
            }
            case 2: {
                String itemName = (String)first;
                String clientUserAgent = (String)second;
                String networkUrl = (String)third;
                String receiver = (String)fourth;
                int token = channelId;
                String title = (String)fifth;
                ArrayList sinkChannels = (ArrayList)sixth;
                try {
                    ArrayList fetchedChannels = activity.loadChannels(key, itemName, clientUserAgent, networkUrl, receiver, token);
                    // The next page: up to 100 items after the ones already shown.
                    int from = Math.min(sinkChannels.size(), fetchedChannels.size());
                    // Example: 150 shown and 420 fetched gives items 150 to 249; 400 shown gives
                    // 400 to 419; 500 shown gives from 420, an empty page.
                    fetchedChannels = new ArrayList(fetchedChannels.subList(from, Math.min(from + 100, fetchedChannels.size())));
                    activity.runOnUiThread(new ContentTask(activity, title, sinkChannels, fetchedChannels, key, itemName, clientUserAgent, receiver, networkUrl, token));
                }
                catch (Exception e3) {
                    // Any failure, including from loadChannels, is posted to the UI thread with
                    // the title and the exception.
                    activity.runOnUiThread(new TaggedRunnable(26, activity, title, e3));
                }
                return;
            }
            case 3: {
                TaggedList filteredMenuItems = (TaggedList)fifth;
                // Redraws only if no newer media browser was opened, the screen is still a media
                // browser, and the focused view's tag still equals focusText, so a stale result
                // doesn't overwrite another folder.
                if (channelId == activity.mediaBrowserGeneration && activity.screenState.startsWith("media_browser_")) {
                    Object focusObj = ((TextView)first).getTag();
                    if (focusObj != null && key.equals(String.valueOf(focusObj))) {
                        activity.showMediaBrowser((FrameLayout)second, (TextView)first, (LinearLayout)third, ((Channel)fourth).name, filteredMenuItems, ((String[])sixth)[4], "U\u010ditavam ostatak videoteke u pozadini\u2026");
                    }
                }
                return;
            }
        }
        // Kind 4 shows the listing only if the activity lives, the generation and the current
        // media path still match, and the container is still attached to a window.
        if (!activity.isDestroyed() && channelId == activity.mediaBrowserGeneration && key.equals(activity.currentMediaPath()) && ((FrameLayout)fourth).isAttachedToWindow()) {
            activity.showMediaBrowser((FrameLayout)fourth, (TextView)third, (LinearLayout)fifth, (String)first, (ArrayList)sixth, (String)second, null);
        }
    }


}
