/*
 * Holds one deferred job, picked by kind, which run() carries out using target, index, payload and
 * extra as that job's inputs. Most kinds act on the player screen. They first check that index
 * still equals the activity's playRequestId (or another request counter) and that the current
 * channel is the payload, so results from an outdated request are dropped. Only then do they start
 * playback, show a toast or update views. Kind 0 uploads pending events or reschedules them. Kind
 * 4 builds a radio station list from fixed entries and a station directory queried over HTTP, then
 * posts it back with runOnUiThread. Kind 5 prepares and counts channels and posts the outcome the
 * same way.
 */
package app.events;

import archive.CatchupLoader;

import billing.callback.HttpResponse;

import app.player.Player;
import app.player.PlayerTaskRunnable;
import app.player.RenewalContext;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.internal.ads.wf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

import app.dispatch2.UiRunnable;
import app.dispatch2.MainTaskRunnable;

import app.ui.ResultCallback;
import app.ui.SubtitleController;
import app.ui.CatalogueLoader;
import app.ui.Channel;
import app.ui.RadioStation;
import app.ui.ChannelListAdapter3;

import license.LicenseClient;

import channel.ChannelErrorHandler;

import matching.TitleMatchCallback;

import store.EventDatabase;
import store.EventRepository;

import sync.GuardException;
import sync.TaskGuard;

import transport.EventContext;

import com.google.android.gms.internal.pal.e_2;

public final class TaskRunnable implements Runnable {
    /**
     * Picks the branch in run(). Values 0 to 19 have their own cases, and any other value, such as
     * 20, falls into the catch-up branch.
     */
    public final int kind;
    /**
     * The types of target, payload and extra depend on kind, and run() casts them per branch, so a
     * mismatched combination throws ClassCastException.
     */
    public final Object target;
    /**
     * Request or session number that most branches compare against a counter on the activity
     * before acting.
     */
    public final int index;
    public final Object extra;
    public final Object payload;

    /**
     * Builds kind 16: target is the HttpResponse, payload the channel, index the play request
     * number and extra the URL to play.
     */
    public TaskRunnable(HttpResponse outerThis, Channel finalChannelRef, int i, String eventId, String url) {
        kind = 16;
        target = outerThis;
        payload = finalChannelRef;
        index = i;
        extra = url;
    }

    /**
     * Builds kind 9: extra is the stream URL passed to startPlayback, and index is the play
     * request number it must still match.
     */
    public TaskRunnable(e_2 stallTimer, int i, Channel currentChannel, String finalReason, long currentPts) {
        this.kind = 9;
        this.target = stallTimer;
        this.index = i;
        this.payload = currentChannel;
        this.extra = finalReason;
    }

    /**
     * General form for any kind, taking index before payload.
     */
    public TaskRunnable(Object target, int index, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Sets the same fields as the previous constructor, but takes payload before index in the
     * argument list.
     */
    public TaskRunnable(Object target, Object payload, int index, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.index = index;
        this.extra = extra;
    }

    /**
     * Builds kind 4, the radio search. The payload is the list's title, extra is the station names
     * to look up, and index is the request number passed back with the result.
     */
    public TaskRunnable(MainActivity target, String payload, String[] extra, int index) {
        this.kind = 4;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EventContext event = (EventContext) this.payload;
                int numAttemps = this.index;
                Runnable onStop = (Runnable) this.extra;
                // The guard is cast to EventDatabase to call runGuarded, so at runtime it has to
                // be an EventDatabase or the cast throws.
                ReserveState eventController = (ReserveState) this.target;
                TaskGuard asyncRunner = eventController.guard;
                try {
                    EventRepository eventStore = eventController.eventStore;
                    // This guarded step runs before the connectivity check, so it happens whether
                    // or not an upload follows.
                    TitleMatchCallback nextLine = new TitleMatchCallback(eventStore, 20);
                    ((EventDatabase) asyncRunner).runGuarded(nextLine);
                    ConnectivityManager connectivityManager =
                                (ConnectivityManager) eventController.context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getActiveNetworkInfo returns null when no network is active, and that case
                    // is handled the same way as a disconnected network.
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        // With a connected network the events are uploaded right away using the
                        // current attempt count.
                        eventController.uploadEvents(event, numAttemps);
                    } else {
                        // No network: reschedule under the guard instead of uploading now
                        RenewalContext nextLineGuarded =
                                    new RenewalContext(eventController, numAttemps, event);
                        ((EventDatabase) asyncRunner).runGuarded(nextLineGuarded);
                    }
                } catch (GuardException unused) {
                    // A GuardException raised in the try reschedules the context with the attempt
                    // count raised by one, so attempt 3 becomes 4.
                    eventController.scheduler.schedule(event, numAttemps + 1, false);
                } finally {
                    // onStop runs in finally, so it runs after an upload, after a reschedule, and
                    // also when some other exception propagates.
                    onStop.run();
                }
                return;
            case 1:
                wf nativeAd = (wf) this.target;
                // Runs extra at most once per flag array. The check needs index to equal a field
                // of the target and the first element to be false, and setting that element to
                // true before running blocks any later run that shares the array.
                if (nativeAd.a == this.index && !((boolean[]) this.payload)[0]) {
                    ((boolean[]) this.payload)[0] = true;
                    ((Runnable) this.extra).run();
                }
                return;
            case 2:
                SubtitleController controller = (SubtitleController) this.target;
                // Cues are applied only while the controller is not stopped and index still equals
                // its requestId, so an answer to an older subtitle request is ignored.
                if (!controller.stopped && this.index == controller.requestId) {
                    controller.subtitleData = (String) this.payload;
                    controller.timedCues = (ArrayList) this.extra;
                    controller.refreshCues();
                }
                return;
            case 3:
                
                MainActivity mainActivity = (MainActivity) this.target;
                int requestId2 = this.index;
                // The row is recorded as selectedPosition, scrolled to, marked checked and
                // focused, and then the adapter held in extra redraws its rows.
                mainActivity.selectedPosition = requestId2;
                ListView listView = (ListView) this.payload;
                listView.setSelection(requestId2);
                listView.setItemChecked(this.index, true);
                listView.requestFocus();
                ((ChannelListAdapter3) this.extra).notifyDataSetChanged();
                return;
            case 4:
                
                MainActivity activity = (MainActivity) this.target;
                String listTitle = (String) this.payload;
                String[] stationNames = (String[]) this.extra;
                // Stations keep insertion order: fixed entries first, then directory results in
                // the order of the names and, within each name, by votes.
                ArrayList<RadioStation> foundStations = new ArrayList<RadioStation>();
                HashSet<String> seenUrls = new HashSet<String>();
                // Stays empty unless an exception escapes the per-name try. Either way it is
                // handed to CatalogueLoader together with the list.
                String errorMessage = "";
                try {
                    // Fixed stations are added first. Their URLs go into seenUrls, so search results
                    // with the same URL are not added twice.
                    if (listTitle != null && listTitle.contains("Krajina / USK")) {
                        final String stationKey = "https://stream.leftor.com/proxy/velkato1/stream/;stream.mp3";
                        seenUrls.add(stationKey);
                        foundStations.add(new RadioStation(
                                    "Radio Velkaton", stationKey, "Bosna i Hercegovina", "Krajina, USK", "MP3",
                                    0));
                    }
                    if (listTitle != null
                                && listTitle.toLowerCase(Locale.ROOT).contains("radio puls luxembourg")) {
                        final String stationKey = "https://cmr-hosting.com/8312/stream";
                        // add returns false if the URL is already in the set, which skips the
                        // entry, so a given URL appears at most once in the list.
                        if (seenUrls.add(stationKey)) {
                            foundStations.add(new RadioStation(
                                        "Radio Puls Luxembourg", stationKey, "Luxembourg", "EX-YU, folk, pop",
                                        "MP3", 128));
                        }
                        // The backup server's address is the "radio_puls_backup_url" setting, else its own.
                        final String backupStationKey = activity.prefs.getString("radio_puls_backup_url", "http://82.145.43.92:8312/stream");
                        // If the setting holds the same URL as the primary stream, add returns
                        // false and no backup entry is added.
                        if (seenUrls.add(backupStationKey)) {
                            foundStations.add(new RadioStation(
                                        "Radio Puls Luxembourg • backup", backupStationKey, "Luxembourg",
                                        "EX-YU, folk, pop", "MP3", 128));
                        }
                    }
                    // Query the station directory per name until enough stations are collected
                    for (String stationName :
                                stationNames) {
                        // Each name asks for at most 40 stations, sorted by votes, highest
                        // first.
                        String endpoint = activity.getRadioApiBase() + "/json/stations/search?hidebroken=true&order=votes&reverse=true&limit=40"
                                    + "&name=" + MainActivity.encodeQuery(stationName);
                        try {
                            HttpURLConnection connection =
                                        (HttpURLConnection) activity.openConnection(endpoint);
                            // The timeouts apply to each name, so a slow directory costs up to
                            // about 15 s per name.
                            connection.setConnectTimeout(6000);
                            connection.setReadTimeout(9000);
                            connection.setRequestProperty("User-Agent", "ExampleVendor-AIPlayer/3.2.04");
                            // getResponseCode sends the request, so a connection failure or
                            // timeout throws here and is caught by the per-name catch.
                            int endpointCode = connection.getResponseCode();
                            // A non-2xx reply adds nothing for that name and the loop moves on.
                            if (endpointCode >= 200 && endpointCode < 300) {
                                BufferedReader reader =
                                            new BufferedReader(new InputStreamReader(connection.getInputStream(),
                                            StandardCharsets.UTF_8));
                                StringBuilder body = new StringBuilder();
                                String line;
                                // Stops appending once the body reaches 600,000 characters, so the
                                // body can exceed that by at most one line. Lines are joined
                                // without separators. A cut-off body fails to parse, and the
                                // per-name catch swallows the error.
                                try {
                                    while ((line = reader.readLine()) != null && body.length() < 600_000) {
                                        body.append(line);
                                    }
                                } finally {
                                    reader.close();
                                    // Closing the reader and disconnecting sit in finally, so they
                                    // also run when reading throws.
                                    connection.disconnect();
                                }
                                // JSONArray throws on a body that is not a JSON array. Only that
                                // name's results are lost, and stations already collected stay in
                                // the list.
                                JSONArray jsonList =
                                            new JSONArray(body.toString());
                                for (int index = 0; index < jsonList.length(); index++) {
                                    // optJSONObject returns null for an array element that is not
                                    // an object, and such elements are skipped.
                                    JSONObject entry = jsonList.optJSONObject(index);
                                    if (entry != null) {
                                        // url_resolved is preferred and url is the fallback.
                                        // Entries with an empty URL or name are skipped, and
                                        // seenUrls.add rejects a URL already seen.
                                        String urlTemp = entry.optString("url_resolved", "");
                                        if (urlTemp.isEmpty()) urlTemp = entry.optString("url", "");
                                        String titleTemp = entry.optString("name", "").trim();
                                        if (!urlTemp.isEmpty() && !titleTemp.isEmpty() && seenUrls.add(urlTemp)) {
                                            // country, tags and codec default to empty strings and
                                            // bitrate to 0 when the entry lacks them.
                                            foundStations.add(new RadioStation(
                                                        titleTemp, urlTemp, entry.optString("country", ""),
                                                        entry.optString("tags", ""), entry.optString("codec", ""),
                                                        entry.optInt("bitrate", 0)));
                                        }
                                    }
                                }
                            } else {
                                connection.disconnect();
                            }
                        } catch (Exception ignoredQueryNetwork) {
                        }
                        // The limit is checked only after a whole name's answer is merged, so the
                        // total can pass 180. For example, 170 stations plus 40 more gives 210.
                        if (foundStations.size() >= 180) {
                            break;
                        }
                    }
                } catch (Exception radioError) {
                    // Only failures outside the per-name try reach here. getMessage may return
                    // null.
                    errorMessage = radioError.getMessage();
                }
                // ownerActivity and activity are the same target. The list goes back to the UI
                // thread even when it is empty or an error occurred, together with index as the
                // request number.
                MainActivity ownerActivity = (MainActivity) this.target;
                int requestNo = this.index;
                activity.runOnUiThread(
                            new CatalogueLoader(ownerActivity, requestNo, listTitle, foundStations, errorMessage));
                return;
            case 5:
                
                MainActivity mainActivity5 = (MainActivity) this.target;
                ArrayList channels = (ArrayList) this.payload;
                int iptvPage = this.index;
                TextView totalView = (TextView) this.extra;
                try {
                    // Preparing and counting run on whatever thread runs this job, and the outcome
                    // is handed to the UI thread in both branches.
                    mainActivity5.prepareChannels(channels);
                    int totalCount = mainActivity5.countChannels(channels);
                    // On success the total count and the channel list go to MainTaskRunnable,
                    // along with iptvPage and the TextView that shows the total.
                    mainActivity5.runOnUiThread(new MainTaskRunnable(mainActivity5, iptvPage, totalView, totalCount, channels));
                } catch (Exception e) {
                    // Any exception from preparing or counting goes to a kind-5 PlayerTaskRunnable
                    // on the UI thread together with iptvPage, so a failure still produces a
                    // UI-side callback.
                    mainActivity5.runOnUiThread(
                                new PlayerTaskRunnable(mainActivity5,
                                iptvPage, channels, totalView, e, 5));
                }
                return;
            case 6:
                
                MainActivity currentPlayer = (MainActivity) this.target;
                int sessionId = this.index;
                Player game = (Player) this.payload;
                ArrayList cues = (ArrayList) this.extra;
                // Cues are set only if this is still the latest subtitle request, the player has
                // not been replaced, picture-in-picture is off, and a player view with a subtitle
                // view exists. Otherwise they are dropped.
                if (sessionId == currentPlayer.subtitleRequestId
                            && game == currentPlayer.player
                            && !currentPlayer.pipActive
                            && currentPlayer.playerView != null
                            && currentPlayer.playerView.getSubtitleView() != null) {
                    currentPlayer.playerView.getSubtitleView().setCues(cues);
                }
                return;
            case 7:
                
                MainActivity outerThis = (MainActivity) this.target;
                int finalPosition = this.index;
                Channel finalChannelRef2 = (Channel) this.payload;
                LicenseClient deferred = (LicenseClient) this.extra;
                // Renewal goes ahead only for the current play request and channel on an activity
                // that is neither finishing nor destroyed.
                if (finalPosition == outerThis.playRequestId
                            && outerThis.currentChannel == finalChannelRef2
                            && !outerThis.isFinishing()
                            && !outerThis.isDestroyed()) {
                    outerThis.vodRenewalActive = true;
                    // The HttpResponse callback carries the activity, request number, channel and
                    // LicenseClient into renewVodStream, and vodRenewalActive is set before that
                    // call.
                    HttpResponse nextCall = new HttpResponse(
                                (MainActivity) this.target, finalPosition, finalChannelRef2, deferred);
                    ((MainActivity) this.target).renewVodStream(finalChannelRef2, nextCall);
                    return;
                }
                ((CompletableFuture<?>) deferred.primary)
                            .completeExceptionally(new IOException("VOD renewal unavailable"));
                return;
            case 8:
                // Passes index, payload and extra straight to the static handleTaskResult, with
                // the activity as the last argument.
                MainActivity.handleTaskResult(
                            this.index, (String) this.payload, (String) this.extra, (MainActivity) this.target);
                return;
            case 9:
                
                e_2 stallTimer = (e_2) this.target;
                int finalPosition2 = this.index;
                Channel finalChannelRef3 = (Channel) this.payload;
                String finalTitle = (String) this.extra;
                try {
                    // A finishing or destroyed activity, a newer play request, a changed channel,
                    // or a request already started each skip the start sequence.
                    if (!((MainActivity) stallTimer.d).isFinishing()
                                && !((MainActivity) stallTimer.d).isDestroyed()) {
                        if (finalPosition2 == ((MainActivity) stallTimer.d).playRequestId) {
                            // Requiring lastStartedRequestId to differ from index keeps the same
                            // request from being started twice.
                            if (((MainActivity) stallTimer.d).currentChannel == finalChannelRef3
                                        && ((MainActivity) stallTimer.d).lastStartedRequestId != finalPosition2) {
                                ((MainActivity) stallTimer.d).currentUrl = finalTitle;
                                ((MainActivity) stallTimer.d).initPlayer();
                                if (!((MainActivity) stallTimer.d).playerShown) {
                                    ((MainActivity) stallTimer.d).showPlayer();
                                }
                                ((MainActivity) stallTimer.d).startPlayback(finalTitle, finalChannelRef3, finalPosition2);
                                ((MainActivity) stallTimer.d).onChannelStarted(finalChannelRef3);
                            }
                        }
                    }
                } catch (Throwable unused2) {

                    ((MainActivity) stallTimer.d).stallRecoveryActive = false;
                    try {
                        ((MainActivity) stallTimer.d).stopStallRecovery();
                    } catch (Throwable unused) {

                    }
                }
                return;
            case 10:
                
                ResultCallback resultCallback10 = (ResultCallback) this.target;
                Channel nextLineChannel10 = (Channel) this.payload;
                int index10 = this.index;
                String url10 = (String) this.extra;
                // Starts the resolved URL only if it still belongs to the current play request and
                // channel. Unlike kind 12, this branch does not call initPlayer or showPlayer.
                if (index10 == resultCallback10.activity.playRequestId
                            && resultCallback10.activity.currentChannel == nextLineChannel10) {
                    resultCallback10.activity.currentUrl = url10;
                    resultCallback10.activity.startPlayback(url10, nextLineChannel10, index10);
                    resultCallback10.activity.updateChannelInfo(nextLineChannel10);
                }
                return;
            case 11:
                ResultCallback resultCallback11 = (ResultCallback) this.target;
                Channel nextLineChannel11 = (Channel) this.payload;
                int index11 = this.index;
                String url11 = (String) this.extra;
                // Same checks and steps as kind 10.
                if (index11 == resultCallback11.activity.playRequestId
                            && resultCallback11.activity.currentChannel == nextLineChannel11) {
                    resultCallback11.activity.currentUrl = url11;
                    resultCallback11.activity.startPlayback(url11, nextLineChannel11, index11);
                    resultCallback11.activity.updateChannelInfo(nextLineChannel11);
                }
                return;
            case 12:
                
                ResultCallback resultCallback12 = (ResultCallback) this.target;
                Channel nextLineChannel12 = (Channel) this.payload;
                int index12 = this.index;
                String url12 = (String) this.extra;
                // Also requires a live activity. It then initialises the player before starting
                // playback, shows the player if it is hidden, and updates channel info and the
                // started-channel state.
                if (!resultCallback12.activity.isFinishing()
                            && !resultCallback12.activity.isDestroyed()
                            && resultCallback12.activity.currentChannel == nextLineChannel12
                            && index12 == resultCallback12.activity.playRequestId) {
                    resultCallback12.activity.currentUrl = url12;
                    resultCallback12.activity.initPlayer();
                    resultCallback12.activity.startPlayback(url12, nextLineChannel12, index12);
                    if (!resultCallback12.activity.playerShown) {
                        resultCallback12.activity.showPlayer();
                    }
                    resultCallback12.activity.updateChannelInfo(nextLineChannel12);
                    resultCallback12.activity.onChannelStarted(nextLineChannel12);
                    // postDelayed on a main-looper Handler runs the kind-9 UiRunnable on the main
                    // thread after at least 500 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(
                                new UiRunnable(resultCallback12, 9), 500L);
                }
                return;
            case 13:
                
                androidx.fragment.app.a_2 openFailure = (androidx.fragment.app.a_2) this.target;
                Channel nextLineChannel13 = (Channel) this.payload;
                int index13 = this.index;
                String url13 = (String) this.extra;
                // The error toast is shown only when the failed URL belongs to the current channel
                // and play request, so failures of abandoned requests stay silent.
                if (((MainActivity) openFailure.e).currentChannel == nextLineChannel13 && index13 == ((MainActivity) openFailure.e).playRequestId) {
                    ((MainActivity) openFailure.e).showToast("Ne mogu otvoriti: " + url13);
                }
                return;
            case 14:
                ResultCallback callback14 = (ResultCallback) this.target;
                int index14 = this.index;
                Channel nextLineChannel14 = (Channel) this.payload;
                String url14 = (String) this.extra;
                if (index14 == callback14.activity.playRequestId
                            && !callback14.activity.isFinishing()
                            && !callback14.activity.isDestroyed()
                            && callback14.activity.currentChannel == nextLineChannel14) {
                    callback14.activity.currentUrl = url14;
                    callback14.activity.initPlayer();
                    // attachPlayerView is called only when a playerContainer exists, and playback
                    // starts either way.
                    if (callback14.activity.playerContainer != null) {
                        callback14.activity.attachPlayerView(callback14.activity.playerContainer);
                    }
                    callback14.activity.startPlayback(url14, nextLineChannel14, index14);
                }
                return;
            case 15:
                
                ResultCallback resultCallback15 = (ResultCallback) this.target;
                Channel channel = (Channel) this.payload;
                int index = this.index;
                String nextLineUrl = (String) this.extra;
                // Resetting retryCount to 0 and playbackFailed to false gives the new URL a fresh
                // retry state. The media source is set and prepared before play.
                if (resultCallback15.activity.currentChannel == channel && index == resultCallback15.activity.playRequestId) {
                    resultCallback15.activity.lastStreamUrl = nextLineUrl;
                    resultCallback15.activity.currentUrl = nextLineUrl;
                    resultCallback15.activity.initPlayer();
                    // playerView may be null, in which case the new player is created but not
                    // attached to any view.
                    if (resultCallback15.activity.playerView != null) {
                        resultCallback15.activity.playerView.setPlayer(resultCallback15.activity.player);
                    }
                    resultCallback15.activity.retryCount = 0;
                    resultCallback15.activity.playbackFailed = false;
                    resultCallback15.activity.player.setMediaSource(resultCallback15.activity.buildMediaSource(nextLineUrl));
                    resultCallback15.activity.player.prepare();
                    resultCallback15.activity.player.play();
                    resultCallback15.activity.onPlaybackStarted();
                }
                return;
            case 16:
                
                HttpResponse outerThis16 = (HttpResponse) this.target;
                Channel finalChannelRef16 = (Channel) this.payload;
                int index16 = this.index;
                String eventId16 = (String) this.extra;
                MainActivity activity16 = outerThis16.activity;
                // Besides the usual request, channel and lifecycle checks, this branch requires
                // VOD playback. The pending flag is cleared even when isPlaybackLocked then blocks
                // the restart.
                if (activity16.currentChannel == finalChannelRef16
                            && index16 == activity16.playRequestId
                            && activity16.isVodPlayback()
                            && !activity16.isFinishing()
                            && !activity16.isDestroyed()) {
                    activity16.vodRenewalPending = false;
                    if (!activity16.isPlaybackLocked()) {
                        activity16.lastStreamUrl = eventId16;
                        activity16.currentUrl = eventId16;
                        activity16.retryCount = 0;
                        activity16.playbackFailed = false;
                        activity16.initPlayer();
                        activity16.player.setMediaSource(activity16.buildMediaSource(eventId16));
                        activity16.player.prepare();
                        activity16.player.play();
                        System.currentTimeMillis();
                        activity16.onPlaybackStarted();
                    }
                }
                return;
            case 17:
                ResultCallback callback = (ResultCallback) this.target;
                Channel nextLineChannel = (Channel) this.payload;
                int index15 = this.index;
                String url = (String) this.extra;
                // The outer check and the reconnecting reset apply even when url is null or blank,
                // in which case nothing else happens.
                if (callback.activity.currentChannel == nextLineChannel
                            && callback.activity.playRequestId == index15) {
                    callback.activity.reconnecting = false;
                    try {
                        // A null or whitespace-only URL skips the restart. For example, a string
                        // of two spaces trims to empty.
                        if (callback.activity.currentChannel == nextLineChannel && url != null && !url.trim().isEmpty()) {
                            callback.activity.currentUrl = url;
                            callback.activity.lastStreamUrl = url;
                            callback.activity.retryCount = 0;
                            // Release the old player before a fresh one is created
                            try {
                                Player oldPlayer = callback.activity.player;
                                if (oldPlayer != null) {
                                    oldPlayer.release();
                                    callback.activity.player = null;
                                }
                            } catch (Throwable ignored) {
                            }
                            callback.activity.initPlayer();
                            // Playback resumes at resumePositionMs, clamped so a negative value
                            // starts at 0. For example, -1 becomes 0, while 42000 stays 42000.
                            callback.activity.player.setMediaSource(callback.activity.buildMediaSource(url),
                                        Math.max(0L, callback.activity.resumePositionMs));
                            // elapsedRealtime is a monotonic clock, so lastRestartAt is unaffected
                            // by wall-clock changes.
                            callback.activity.lastRestartAt = SystemClock.elapsedRealtime();
                            callback.activity.player.prepare();
                            callback.activity.player.play();
                            // In picture-in-picture a kind-10 UiRunnable is posted on the main
                            // looper 1200 ms later.
                            if (callback.activity.pipActive) {
                                new Handler(Looper.getMainLooper())
                                            .postDelayed(new UiRunnable(callback, 10), 1200L);
                            }
                            int restartCount = callback.activity.restartCount;
                        }
                    } catch (Throwable invalid) {
                        "restart failed ".concat(invalid.getClass().getSimpleName());
                        if (!callback.activity.tryFallbackStream()) {
                            callback.activity.showToast("Film se nije mogao ponovno spojiti");
                        }
                    }
                }
                return;
            case 18:
                
                ChannelErrorHandler actionListener18 = (ChannelErrorHandler) this.target;
                int index18 = this.index;
                Channel nextLineChannel18 = (Channel) this.payload;
                String url18 = (String) this.extra;
                // Both the request number and the channel must still match before the error toast
                // is shown.
                if (index18 == ((MainActivity) actionListener18.activity).playRequestId) {
                    if (((MainActivity) actionListener18.activity).currentChannel == nextLineChannel18) {
                        ((MainActivity) actionListener18.activity).showToast("Kanal se ne može otvoriti: " + url18);
                    }
                }
                return;
            case 19:
                
                ResultCallback resultCallback19 = (ResultCallback) this.target;
                Channel nextLineChannel19 = (Channel) this.payload;
                int index19 = this.index;
                String url19 = (String) this.extra;
                // applyStreamUrl and showPlayer run only for the current request and channel on an
                // activity that is neither finishing nor destroyed.
                if (resultCallback19.activity.currentChannel == nextLineChannel19
                            && index19 == resultCallback19.activity.playRequestId
                            && !resultCallback19.activity.isFinishing()
                            && !resultCallback19.activity.isDestroyed()) {
                    MainActivity.applyStreamUrl(resultCallback19.activity, url19);
                    resultCallback19.activity.showPlayer();
                }
                return;
            default:
                
                // Kind 20 and any other unlisted kind run this branch, which reports a catch-up
                // failure for originalTitle.
                CatchupLoader outerThis20 = (CatchupLoader) this.target;
                int index20 = this.index;
                String finalTitle20 = (String) this.payload;
                String originalTitle = (String) this.extra;
                // All three must hold: the catch-up request number, a catch-up key equal to
                // payload, and playMode equal to "catchup". Putting the literal first makes a null
                // playMode give false instead of throwing.
                if (index20 == ((MainActivity) outerThis20.activity).catchupRequestId
                            && finalTitle20.equals(((MainActivity) outerThis20.activity).getCatchupKey())
                            && "catchup".equals(((MainActivity) outerThis20.activity).playMode)) {
                    // statusText is updated only while it exists and is attached to a window, but
                    // the toast is shown either way.
                    if (((MainActivity) outerThis20.activity).statusText != null
                                && ((MainActivity) outerThis20.activity).statusText.isAttachedToWindow()) {
                        ((MainActivity) outerThis20.activity).statusText.setText(
                                    "Arhiva nije dostupna: " + originalTitle);
                    }
                    ((MainActivity) outerThis20.activity).showToast("Arhiva nije dostupna: " + originalTitle);
                }
                return;
        }
    }
}
