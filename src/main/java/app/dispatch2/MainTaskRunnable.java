/*
 * Runnable that carries six kinds of work in one class. Each constructor fixes a mode and stores
 * its arguments in the shared untyped fields target, payload, extra, index and count, which run
 * casts back per mode. Mode 0 forwards to lo.a. Modes 1, 3 and 5 and the default branch apply a
 * result only if stored ids still match the activity's current counters, so results of a
 * superseded request are dropped. Mode 4 first checks that the list is still attached and on the
 * live channel screen. Mode 2 loads and parses subtitles, then hands either a mode-3 task or a
 * retry task to runOnUiThread.
 */
package app.dispatch2;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.audio.mpeg.SubtitleParser;
import app.collect.ItemLists;
import app.player.Player;
import app.stream.StreamResolveCallback;
import app.ui.Channel;
import app.ui.PlaybackRetryTask;
import app.ui.ScrollDebounceListener;
import app.ui.StreamErrorListener;
import app.ui.SubtitleCueRunnable;
import app.ui.SubtitleHelper;

import com.inmobi.media.b70;
import com.inmobi.media.lo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

public final class MainTaskRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    /**
     * index and count mean different things per mode. They are the EPG refresh id and loaded count
     * in mode 1, and the subtitle generation and playback session in modes 2 and 3. In mode 4 they
     * are range arguments for refreshVisibleChannels, in mode 5 the session and item position, and
     * in the default branch the resolve id and session.
     */
    public final int index;
    public final Object extra;
    public final int count;

    public MainTaskRunnable(lo target, b70 payload, int index, Context extra, int count) {
        this.mode = 0;
        this.target = target;
        this.payload = payload;
        this.index = index;
        this.extra = extra;
        this.count = count;
    }

    public MainTaskRunnable(MainActivity target, int index, TextView payload, int count, ArrayList extra) {
        this.mode = 1;
        this.target = target;
        this.index = index;
        this.payload = payload;
        this.count = count;
        this.extra = extra;
    }

    public MainTaskRunnable(MainActivity target, int index, Channel extra, String payload, int count) {
        this.mode = 2;
        this.target = target;
        this.payload = payload;
        this.index = index;
        this.count = count;
        this.extra = extra;
    }

    /**
     * Takes the mode explicitly; the subtitle path builds its mode-3 follow-up this way, and any
     * mode no case handles lands in the StreamResolveCallback branch.
     */
    public MainTaskRunnable(Object target, int index, int count, Channel payload, Serializable extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
        this.count = count;
        this.payload = payload;
        this.extra = extra;
    }

    public MainTaskRunnable(ScrollDebounceListener target, ListView payload, ArrayList extra, int index, int count) {
        this.mode = 4;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.index = index;
        this.count = count;
    }

    /**
     * Stores the failing player, session id, stream URL and an item position for the mode-5
     * auto-retry.
     */
    public MainTaskRunnable(StreamErrorListener target, Player payload, int index, String extra, int count, long timeMs) {
        this.mode = 5;
        this.target = target;
        this.payload = payload;
        this.index = index;
        this.extra = extra;
        this.count = count;
    }

    public final void run() {
        lo u;
        switch (mode) {
            case 0:
                u = (lo) this.target;
                lo.a(u, (b70) this.payload, this.index, (Context) this.extra, this.count);
                break;

            case 1:
                MainActivity activity = (MainActivity) target;
                // Only the newest refresh may update the status. An older refresh whose id no
                // longer equals epgRefreshId leaves the running flag and the text untouched.
                if (index == activity.epgRefreshId) {
                    activity.epgRefreshRunning = false;
                    int loaded = count;
                    // Example: count 12 with a 40-item channel list gives "EPG osvježen • 12 / 40
                    // kanala".
                    String status = "EPG osvježen • " + loaded + " / " + ((ArrayList)extra).size() + " kanala";
                    TextView statusView = (TextView) payload;
                    statusView.setText(status);
                    // Uses the accent colour when at least one channel loaded and a fixed reddish
                    // colour when none did.
                    statusView.setTextColor(loaded > 0 ? activity.accentColor() : Color.rgb(230, 120, 120));
                }
                break;

            case 2:
                String playlist = (String) payload;
                int streamIndex = index;
                int streamCount = count;
                Channel ch = (Channel) extra;
                String[] lines = MainActivity.lines;
                MainActivity activity2 = (MainActivity) target;
                String subtitleText = "";
                try {
                    // file: and content: URIs are read through the ContentResolver. Any other
                    // string goes to SubtitleHelper.fetchWithRetry with the same byte cap.
                    if (playlist.startsWith("file:") || playlist.startsWith("content:")) {
                        ContentResolver resolver = activity2.getContentResolver();
                        InputStream input = resolver.openInputStream(Uri.parse(playlist));
                        try {
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            try {
                                // openInputStream may return null, so that case is raised as an
                                // IOException and ends in the retry branch.
                                if (input == null) {
                                    throw new java.io.IOException("Subtitle file unavailable");
                                }
                                byte[] chunk = new byte[8192];
                                int readBytes = 0;
                                while ((readBytes = input.read(chunk)) != -1) {
                                    // Checks before each write against 2,200,000 bytes. Example:
                                    // with 2,195,000 bytes buffered, an 8,192-byte read gives
                                    // 2,203,192, which exceeds the cap and aborts the load.
                                    if (buffer.size() + readBytes > 2200000) {
                                        throw new java.io.IOException("Subtitle file too large");
                                    }
                                    buffer.write(chunk, 0, readBytes);
                                }
                                subtitleText = SubtitleHelper.decodeText(buffer.toByteArray());
                            } finally {
                                buffer.close();
                            }
                        } finally {
                            if (input != null) {
                                input.close();
                            }
                        }
                    } else {
                        subtitleText = SubtitleHelper.fetchWithRetry(2200000, activity2, playlist);
                    }
                    ArrayList cues = SubtitleParser.parseCues(subtitleText);
                    // Text that decodes but yields no cues counts as a failure, the same as an I/O
                    // error.
                    if (cues.isEmpty()) {
                        throw new java.io.IOException("Empty subtitle timeline");
                    }
                    // Hands the cues back as a mode-3 task on the UI thread, carrying the
                    // generation and session ids captured when this load began.
                    activity2.runOnUiThread(new MainTaskRunnable(activity2, streamIndex, streamCount, ch, (Serializable)cues, 3));
                } catch (Exception e) {
                    // Any failure here, including size and parse errors, schedules
                    // PlaybackRetryTask mode 4 with the session id and channel.
                    activity2.runOnUiThread(new PlaybackRetryTask(activity2, streamCount, ch, 4));
                }
                break;

            case 3:
                int token = index;
                int attemptId = count;
                Channel channel = (Channel) payload;
                ArrayList cues = (ArrayList) extra;
                MainActivity activity3 = (MainActivity) target;
                // Applies cues only if no newer subtitle load or playback session has started and
                // the same Channel object is still current; otherwise the parsed cues are
                // discarded.
                if (token == activity3.subtitleGeneration && attemptId == activity3.playbackSession && activity3.currentChannel == channel) {
                    activity3.resetSubtitles();
                    activity3.customSubtitles = true;
                    // Raising the generation makes any load still in flight under the old value
                    // fail the check above; the new value tags the cue runnable.
                    int gen = ++activity3.subtitleGeneration;
                    activity3.subtitlesEnabled = true;
                    activity3.subtitleChangeCount = 1 + activity3.subtitleChangeCount;
                    activity3.subtitleTrack = activity3.externalSubtitleTrack;
                    activity3.subtitleLoadFailed = false;
                    activity3.applySubtitleSettings(true);
                    // Cue delivery continues on subtitleHandler under the fresh generation and the
                    // unchanged session id.
                    activity3.subtitleHandler.post(new SubtitleCueRunnable(activity3, gen, channel, attemptId, cues));
                }
                break;

            case 4:
                ScrollDebounceListener listenerC = (ScrollDebounceListener) target;
                ListView listView = (ListView) payload;
                // Skips the refresh when the list view has been detached or the activity has left
                // the live_channels screen since this task was created.
                if (listView.isAttachedToWindow() && "live_channels".equals(listenerC.activity.currentScreen)) {
                    listenerC.activity.refreshVisibleChannels((ArrayList)extra, index, count, listView);
                }
                break;

            case 5:
                StreamErrorListener listener = (StreamErrorListener) target;
                Player errorPlayer = (Player) payload;
                int errorIndex = index;
                String errorUrl = (String) extra;
                int errorCount = count;
                MainActivity activity5 = listener.activity;
                // Retries only for the player and session that raised the error, only with
                // auto-retry enabled, and only when a URL is present.
                if (errorPlayer == activity5.player && errorIndex == activity5.playbackSession && activity5.isAutoRetryEnabled() && errorUrl != null) {
                    int count2 = errorPlayer.getTimeline().getWindowCount();
                    MainActivity activity6 = listener.activity;
                    // Appends a new item after position count only when the timeline has no item
                    // beyond it. With count 2, a 3-window timeline gets a new item at index 3,
                    // while 4 or more windows are left as they are. prepare runs either way.
                    if (count2 <= errorCount + 1) {
                        errorPlayer.addItems(errorCount + 1, ItemLists.of(activity6.createMediaItem(errorUrl)));
                    }
                    errorPlayer.prepare();
                }
                break;

            default:
                StreamResolveCallback handler = (StreamResolveCallback) target;
                int handlerIndex = index;
                int handlerCount = count;
                Channel handlerChannel = (Channel) payload;
                String handlerUrl = (String) extra;
                MainActivity activity7 = (MainActivity) handler.host;
                // Ignores a resolved URL unless the activity is resumed and both the resolve id
                // and the playback session still match this request.
                if (activity7.resumed && handlerIndex == activity7.streamResolveId && handlerCount == activity7.playbackSession) {
                    MainActivity activity8 = (MainActivity) handler.host;
                    // Identity check: if the user switched channels in the meantime,
                    // currentChannel is a different object and the stream is not started.
                    if (activity8.currentChannel == handlerChannel) {
                        activity8.currentStreamUrl = handlerUrl;
                        activity8.startStream(handlerUrl, handlerChannel, handlerCount);
                        ((MainActivity) handler.host).onChannelStarted(handlerChannel);
                        MainActivity activity9 = (MainActivity) handler.host;
                        FrameLayout frame = activity9.playerFrame;
                        // Attaches the overlay to playerFrame when it exists. Otherwise it uses
                        // the content view's first child, but only if that child is a FrameLayout;
                        // if neither holds, no overlay is attached.
                        if (frame != null) {
                            activity9.attachChannelOverlay(frame, handlerChannel);
                        } else {
                            ViewGroup container = (ViewGroup) activity9.findViewById(android.R.id.content);
                            if (container != null && container.getChildCount() > 0 && container.getChildAt(0) instanceof FrameLayout) {
                                ((MainActivity) handler.host).attachChannelOverlay((FrameLayout) container.getChildAt(0), handlerChannel);
                            }
                        }
                    }
                }
                break;
        }
    }
}
