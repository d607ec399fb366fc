/*
 * Runs one deferred UI, ad, purchase or playback action, picked by an integer kind. The three
 * untyped payload fields are cast to whatever that kind expects, so whoever creates an instance
 * must pair each kind with matching object types. Kinds 0 to 6 cover scrolling, starting a
 * channel, loading logos, player errors, external players and ad consent, and any other kind
 * verifies a purchase. Player-error handling reads and changes many MainActivity fields, moving
 * through in-place retries, alternate links, device profiles, catch-up URLs and route switches
 * before it settles on a delayed retry or an error state.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.android.gms.internal.consent_sdk.zzj;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import codec.CodecInfo;
import codec.CodecRegistry;
import app.dispatch2.BackgroundTask;
import http.PlayerHttpException;
import media.LoadResult;
import media.MediaError;
import media.PlayerControl;
import media.StreamUri;
import app.format.TrackFormat;
import pe.allerix.iptv.MainActivity;
import pe.allerix.iptv.PurchaseActivityV124;
import app.player.Player;
import player.RendererError;
import app.playerui.OverlayView;
import reconnect.ReconnectTracker;
import session.PlaybackLock;
import app.tasks2.DispatchRunnable;

/**
 * A single Runnable carries unrelated callbacks, so adding a kind means adding a case and agreeing
 * on what target, arg and extra hold for it.
 */
public final class DeferredAction implements Runnable {
    /**
     * Selects the branch in run(); any value other than 0 to 6 falls into the
     * purchase-verification default branch.
     */
    public final int kind;
    /**
     * The meaning of target, arg and extra depends on kind; for kind 1, for example, target is a
     * PlayerCallback, arg is the stream URL and extra is the Channel.
     */
    public final Object target;
    public final Object arg;
    public final Object extra;

    public DeferredAction(int kind, Object target, Object arg, Object extra) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Only the default branch changes this flag, setting it false when verification throws,
        // before it is handed to BackgroundTask.
        boolean success = true;
        switch (kind) {
    case 0:
    {
        MainActivity activity = (MainActivity) target;

        View searchBox = (View) arg;

        // Scrolling is skipped once the search box has left the window, because the action can run
        // after the layout has changed.
        if (searchBox.isAttachedToWindow()) {
            activity.scrollToView((ScrollView) extra, searchBox);
        }

        return;
    }
    case 1:
    {
        MainActivity activity = ((PlayerCallback) target).activity;

        Channel channel = (Channel) extra;
        String url = (String) arg;

        // The activity's current channel and URL are set first, then the playback state is reset,
        // the player container is shown and the stream starts; channel info is shown and saved
        // only after that.
        activity.currentChannel = channel;
        activity.currentUrl = url;

        activity.resetPlaybackState();
        activity.showView(activity.playerContainer);
        activity.playUrl(url);

        activity.updateChannelInfo(channel);
        activity.saveLastChannel(channel);

        return;
    }
    case 2:
    {
        SelectionListener adapter = (SelectionListener) target;
        ListView listView = (ListView) arg;

        // Logos load only while the list is still attached and the activity is still on the live
        // channel screen.
        if (listView.isAttachedToWindow()
            && "live_channels".equals(adapter.activity.currentScreen)) {
            // Example: first visible 10 and last visible 17 give firstVisible 10 and visibleCount
            // 8. If both positions are -1, the start is clamped to 0 and the count to 1, so the
            // range is never negative or empty.
            int firstVisible =
                Math.max(0, listView.getFirstVisiblePosition());

            int visibleCount =
                Math.max(1,
                         listView.getLastVisiblePosition()
                             - listView.getFirstVisiblePosition()
                             + 1);

            adapter.activity.loadVisibleLogos(
                (ArrayList) extra,
                firstVisible,
                visibleCount,
                listView);
        }

        return;
    }
    case 3:
    {
        handlePlayerError();
        return;
    }
    case 4:
    {
        String url = (String) arg;
    PlayerCallback host = (PlayerCallback) target;

        Channel channel = (Channel) extra;
        String name = channel.name;

        MainActivity activity = host.activity;

        try {
            // A false result from openInPreferredPlayer sends the URL to a generic ACTION_VIEW
            // chooser with a video MIME type. The channel name becomes the chooser title, and a
            // fixed title is used when the name is null.
            if (!activity.openInPreferredPlayer(url, name)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(Uri.parse(url), "video/*");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(Intent.createChooser(
                    intent,
                    name == null
                        ? "Odaberite player"
                        : name));
            }
        } catch (Exception e) {
            // Any exception, including no matching activity for the intent, ends in a toast
            // instead of propagating out of run().
            activity.showToast("Nije pronađen vanjski player");
        }

        return;
    }
    case 5:
    {
        InterstitialAdManager manager =
            (InterstitialAdManager) target;

        // Clearing initStarted marks initialisation as finished, and allowed takes the boolean
        // returned by the call on arg.
        manager.initStarted = false;
        manager.allowed = ((zzj) arg).a();

        // The continuation in extra runs whether or not consent was given, as long as the manager
        // is not disabled; an ad is refreshed only when allowed is true.
        if (!manager.disabled) {
            ((DispatchRunnable) extra).run();
        }

        if (manager.allowed) {
            manager.refreshAd();
        }

        return;
    }
    case 6:
    {
        InterstitialAdManager manager =
            (InterstitialAdManager) target;

        // A one-element array lets every holder of the same array see that the show has already
        // completed. Only the first run that finds it false clears pendingShow and runs the
        // continuation.
        boolean[] done =
            (boolean[]) arg;

        if (!done[0]) {
            done[0] = true;
            manager.pendingShow = false;

            if (!manager.disabled) {
                ((DispatchRunnable) extra).run();
            }
        }

        return;
    }
    default:
    {
        PurchaseActivityV124 activity =
            (PurchaseActivityV124) target;

        // For the default kind, arg is the product id and extra is the purchase token passed to
        // verifyPurchase.
        String productId = (String) arg;
        String purchaseToken = (String) extra;

        // Any exception from verifyPurchase counts as failure. The result is reported on the UI
        // thread through a BackgroundTask of kind 3, unless the activity was destroyed in the
        // meantime.
        try {
            activity.licenseManager.verifyPurchase(
                productId,
                purchaseToken);
        } catch (Exception ignored) {
            success = false;
        }

        if (!activity.destroyed) {
            activity.runOnUiThread(
                new BackgroundTask(
                    activity,
                    purchaseToken,
                    success,
                    3));
        }

        return;
    }
        }
    }

    /**
     * Decides how to recover from a playback error. target is the PlayerListener, arg is the URL
     * the error was raised for, and extra is the MediaError, which may be null. Non-live 4006
     * errors get delayed resume retries. Live behind-window errors get liveAction 2 to 4. Every
     * other error runs the liveAction 1 chain, where each step either consumes the error with
     * return or falls through to the next.
     */
    private void handlePlayerError() {
        PlayerListener outer = (PlayerListener) target;
        String expectedUrl = (String) arg;
        MediaError error = (MediaError) extra;
        MainActivity a = outer.activity;
        // The indicator is hidden before any filtering, so even an error that is then ignored as
        // stale clears it.
        a.hideLoadingIndicator();
        // A null or empty URL, or one that no longer equals currentStreamUrl, means the error came
        // from an earlier stream and is dropped.
        if (expectedUrl == null || expectedUrl.isEmpty() || !expectedUrl.equals(a.currentStreamUrl)) {
            return;
        }

        // Only for non-live playback with an existing player: code 4006 is counted per playback
        // session.
        if (!a.isLivePlayback() && error != null && error.errorCode == 4006 && a.player != null) {
            int session = a.playbackSession;
            Player player = a.player;
            // The counter restarts whenever the session changes, so counts never carry over from
            // one stream to the next.
            if (a.decoderErrorSession != session) {
                a.decoderErrorSession = session;
                a.decoderErrorCount = 0;
            }
            // The third error in the same session (count 3 > 2) stops retrying: the resume
            // position is saved, the player is paused, and the URL and channel name are passed to
            // the other activity.
            if (++a.decoderErrorCount > 2) {
                a.saveResumePosition();
                player.pause();
                a.showToast("Ure\u0111aj je vi\u0161e puta prekinuo dekoder. Nastavak je spremljen; poku\u0161ajte drugi player.");
                // The other player: the platform MediaPlayer of LightweightCompatActivity.
                Channel failed = a.currentChannel;
                a.startActivity(new Intent(a, pe.allerix.iptv.LightweightCompatActivity.class)
                        .putExtra("url", expectedUrl)
                        .putExtra("name", failed == null ? null : failed.name));
                return;
            }
            // The first and second errors replay in place. The position (clamped to 0) and the
            // play-when-ready flag are captured now, and DecoderResumeTask is posted after 800 ms
            // on the first error and 2000 ms on the second, carrying the session and URL.
            LoadResult current = player.getCurrentMediaItem();
            if (current != null) {
                long resumeMs = Math.max(0L, player.getCurrentPosition());
                boolean resumePlay = player.getPlayWhenReady();
                new Handler(Looper.getMainLooper()).postDelayed(
                        new DecoderResumeTask(a, session, player, expectedUrl, current, resumeMs, resumePlay),
                        a.decoderErrorCount == 1 ? 800L : 2000L);
            }
            // With no current media item there is nothing to resume, but the error is still
            // consumed here and never reaches the live logic.
            return;
        }

        // A live error only counts when it belongs to the stream that is playing now.
        if (a.isLivePlayback()) {
            // A live error must also match the URI of the player's current media item. A blank
            // URL, a missing player, item or stream, or any throwable while checking them discards
            // the error.
            try {
                if (expectedUrl.trim().isEmpty()) {
                    return;
                }
                PlayerControl livePlayer = a.player;
                if (livePlayer == null) {
                    return;
                }
                LoadResult current = livePlayer.getCurrentMediaItem();
                if (current == null) {
                    return;
                }
                StreamUri stream = current.stream;
                if (stream == null) {
                    return;
                }
                if (!expectedUrl.equals(stream.uri.toString())) {
                    return;
                }
            } catch (Throwable signatureFailed) {
                return;
            }
        }
        // While a live recovery is already in progress, a new live error is ignored, so two
        // recoveries never overlap.
        if (a.isLivePlayback() && a.isLiveRecoveryBusy()) {
            return;
        }

        ReconnectTracker reconnectTracker = a.liveReconnectTracker;
        boolean live = a.isLivePlayback();
        // code is -1 when there is no error object, and -1 matches none of the specific codes
        // tested below.
        int code = error == null ? -1 : error.errorCode;
        int session = a.playbackSession;
        long now = SystemClock.elapsedRealtime();

        // 1: regular error handling, 2: seek back into the live window,
        // 3: reload the stream, 4: give up on the live window
        int liveAction = 1;
        if (live) {
            // Code 1002, or a BehindLiveWindowException matched by simple class name within the
            // first 12 levels of the cause chain, counts as behind the window; the depth limit
            // also bounds the walk.
            boolean behindLiveWindow = code == 1002;
            if (!behindLiveWindow) {
                Throwable cause = error;
                for (int depth = 0; cause != null && depth < 12; depth++) {
                    if ("BehindLiveWindowException".equals(cause.getClass().getSimpleName())) {
                        behindLiveWindow = true;
                        break;
                    }
                    cause = cause.getCause();
                }
            }
            if (behindLiveWindow) {
                // Failures are counted per session in 60-second windows: a new session, or a
                // window started 60000 ms or more ago, resets the count and starts a new window.
                if (reconnectTracker.session != session || now - reconnectTracker.windowStart >= 60000L) {
                    reconnectTracker.session = session;
                    reconnectTracker.failures = 0;
                    reconnectTracker.windowStart = now;
                }
                // Example: the first failure in a window seeks back (2), the second reloads the
                // item (3), and the third and later give up (4). A failure 61 s after the window
                // started counts as the first again.
                int failureCount = ++reconnectTracker.failures;
                if (failureCount == 1) {
                    liveAction = 2;
                } else if (failureCount == 2) {
                    liveAction = 3;
                } else {
                    liveAction = 4;
                }
            }
        }

        if (liveAction == 1) {
            // liveStreamFailed is set only while the live channel session still matches the
            // current playback session.
            if (a.isLivePlayback() && a.liveChannelSession == a.playbackSession) {
                a.liveStreamFailed = true;
            }
            // httpCode is the responseCode of the first PlayerHttpException in the cause chain, or
            // -1 when there is none; later branches read httpCode <= 0 as having no HTTP status.
            int httpCode = -1;
            for (Throwable cause = error; cause != null; cause = cause.getCause()) {
                if (cause instanceof PlayerHttpException) {
                    httpCode = ((PlayerHttpException) cause).responseCode;
                    break;
                }
            }

            // A network failure is looked for only when there is no HTTP status and the live
            // session is still current.
            if (httpCode <= 0 && a.isLivePlayback() && a.liveChannelSession == a.playbackSession && error != null) {
                int errorCode = error.errorCode;
                // Codes 2001 and 2002 count as network failures directly; otherwise a socket
                // timeout, refused connection, missing route or unknown host anywhere in the cause
                // chain does.
                boolean networkFailure = errorCode == 2001 || errorCode == 2002;
                for (Throwable cause = error; !networkFailure && cause != null; cause = cause.getCause()) {
                    if (cause instanceof SocketTimeoutException
                            || cause instanceof ConnectException
                            || cause instanceof NoRouteToHostException
                            || cause instanceof UnknownHostException) {
                        networkFailure = true;
                    }
                }
                if (networkFailure) {
                    // Retry bookkeeping restarts when the channel object or the session changes:
                    // the count goes to 0, the baseline is taken from liveProgressMarker, and the
                    // deadline is set 20000 ms from now.
                    if (a.networkRetryChannel != a.currentChannel || a.networkRetrySession != a.playbackSession) {
                        a.networkRetryChannel = a.currentChannel;
                        a.networkRetrySession = a.playbackSession;
                        a.networkRetryCount = 0;
                        a.networkRetryBaseline = a.liveProgressMarker;
                        a.networkRetryDeadline = SystemClock.elapsedRealtime() + 20000L;
                    }
                    // PlaybackLock is marked active for this activity's identity hash before the
                    // retry is scheduled. If scheduleNetworkRetry declines, playbackStarting is
                    // cleared, and the error is consumed either way.
                    PlaybackLock.from(a).setActive(System.identityHashCode(a), true);
                    if (!a.scheduleNetworkRetry()) {
                        a.playbackStarting = false;
                    }
                    return;
                }
            }

            // nonMedia can be true only for live playback, and the catalogue entry is looked up
            // only for live playback as well.
            boolean nonMedia = a.isLivePlayback() && a.isNonMediaResponse(expectedUrl);
            CatalogueEntry entry = a.isLivePlayback() ? a.currentCatalogueEntry() : null;
            if (entry != null) {
                boolean supportsCreateLink = entry.account.supportsCreateLink;
                boolean createLinkUsed = entry.createLinkUsed;
                boolean sameSession = a.createLinkSession == a.playbackSession;
                // create_link is tried once per catalogue entry and not in the session that last
                // requested it. It is never tried on 429, only for a non-media response or
                // 401/403/404/410, and only with a stalker session and a successful
                // requestCreateLink; on success a fresh link is forced and live restarts.
                if (supportsCreateLink && !createLinkUsed && !sameSession && httpCode != 429
                        && (nonMedia || httpCode == 401 || httpCode == 403 || httpCode == 404 || httpCode == 410)
                        && a.stalkerSession() != null && a.requestCreateLink()) {
                    a.forceFreshLink = true;
                    a.playbackStarting = false;
                    a.restartLive("V1123 rejected catalogue URL; same-account create_link");
                    return;
                }
            }

            // HEVC up to 1080p30 that a hardware decoder supports: retry with the codec preference stored.
            if (!nonMedia && a.isLivePlayback() && a.currentChannel != null && a.currentStreamUrl != null
                    && !a.isCodecOverridden() && a.codecFailures.isEmpty() && error != null) {
                int errorCode = error.errorCode;
                // Only codes 4003 and 4001 raised as a RendererError qualify. The format must be
                // HEVC with a null codecs string and a size within 1920x1080; the frame-rate test
                // is written as not greater than 30, so it also accepts a NaN rate.
                if ((errorCode == 4003 || errorCode == 4001) && error instanceof RendererError) {
                    TrackFormat format = ((RendererError) error).format;
                    if (format != null) {
                        String mimeType = format.mimeType;
                        if ("video/hevc".equals(mimeType) && format.codecs == null
                                && format.width > 0 && format.height > 0
                                && format.width <= 1920 && format.height <= 1080
                                && !(format.frameRate > 30.0F)) {
                            // Decoder infos for the MIME type are searched for one that is
                            // hardware accelerated and supports this format; any exception during
                            // the lookup counts as no hardware decoder.
                            boolean hardwareDecoder = false;
                            try {
                                Iterator iterator = CodecRegistry.getDecoderInfos(mimeType, false, false).iterator();
                                while (iterator.hasNext()) {
                                    CodecInfo info = (CodecInfo) iterator.next();
                                    if (info.hardwareAccelerated && info.isFormatSupported(format)) {
                                        hardwareDecoder = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                hardwareDecoder = false;
                            }
                            // The MIME preference is stored under the channel key and applied,
                            // then the same stream URL is rebuilt and played from a reset state.
                            if (hardwareDecoder) {
                                String streamUrl = a.currentStreamUrl;
                                a.preferredCodecs.put(a.channelKey(), mimeType);
                                a.applyCodecPreference();
                                a.resetPlaybackState();
                                a.usingRecentStream = false;
                                a.player.setMediaItem(a.buildMediaItem(streamUrl));
                                a.player.prepare();
                                a.player.play();
                                return;
                            }
                        }
                    }
                }
            }

            if (!nonMedia) {
                boolean livePlayback = a.isLivePlayback();
                Channel channel = a.currentChannel;
                boolean vod = !livePlayback && channel != null
                        && ("movie".equals(channel.type) || "series".equals(a.currentChannel.type));
                // A 3003 error is retried with the alternate value only when that value was
                // recorded for this session and this exact URL, is non-empty and has not been
                // applied yet. alternateAppliedSession then blocks a second attempt in the same
                // session.
                if ((livePlayback || vod) && error != null && error.errorCode == 3003
                        && a.alternateSession == a.playbackSession && a.alternateUrl.equals(a.currentStreamUrl)
                        && !a.alternateValue.isEmpty() && !a.alternateValue.equals(a.appliedAlternate)
                        && a.alternateAppliedSession != a.playbackSession) {
                    a.alternateAppliedSession = a.playbackSession;
                    a.usingRecentStream = false;
                    // For VOD the alternate is also remembered per channel, and retryCount is
                    // raised to at least 1 so the 3003 branch below does not replay again without
                    // it.
                    if (vod) {
                        a.alternatesByChannel.put(a.channelKey(), a.alternateValue);
                        a.retryCount = Math.max(1, a.retryCount);
                    }
                    a.resetPlaybackState();
                    a.player.setMediaItem(a.buildMediaItem(a.currentStreamUrl));
                    a.player.prepare();
                    a.player.play();
                    return;
                }
            }

            // A recent live stream that fails is wiped in memory and from its three stored
            // preference keys. The channel's cached link is then invalidated and live restarts
            // with a forced fresh link.
            if (a.isLivePlayback() && a.usingRecentStream) {
                com.google.android.gms.internal.ads.I2_2 recent = a.recentStream;
                recent.b = "";
                recent.c = "";
                recent.d = "";
                ((HashMap) recent.e).clear();
                recent.a = 0L;
                a.usingRecentStream = false;
                EncryptingEditor prefsEditor = (EncryptingEditor) a.prefs.edit();
                prefsEditor.remove("recent_live_stream_v4070");
                prefsEditor.remove("recent_live_at_v4070");
                prefsEditor.remove("recent_live_headers_v4070");
                prefsEditor.apply();
                Channel channel = a.currentChannel;
                if (channel != null) {
                    a.linkCache.invalidate(channel.id);
                }
                a.forceFreshLink = true;
                a.restartLive("recent stream expired");
                return;
            }
            // The provider-specific handler gets a turn before the generic steps; a true result
            // means it has taken over.
            if (a.handleProviderError(error, httpCode)) {
                return;
            }

            // Try the next device profile of the same session kind, continuing from the stored cursor.
            if (!nonMedia && a.isLivePlayback() && a.currentChannel != null && a.currentStreamUrl != null
                    && a.prefs.getString(MainActivity.deviceOverrideKey(a.accountKey()), "").isEmpty()) {
                // HTTP 400, 404, 406 or 415, or an UnrecognizedInputFormatException anywhere in
                // the chain, marks the format as rejected; 401, 403 and 429 are then excluded.
                boolean formatRejected = httpCode == 400 || httpCode == 404 || httpCode == 406 || httpCode == 415;
                for (Throwable cause = error; cause != null; cause = cause.getCause()) {
                    if (cause.getClass().getSimpleName().equals("UnrecognizedInputFormatException")) {
                        formatRejected = true;
                    }
                }
                if (httpCode != 401 && httpCode != 403 && httpCode != 429 && formatRejected) {
                    ChannelEntry currentProfile = a.currentDeviceProfile();
                    if (currentProfile != null) {
                        a.triedDeviceProfiles.add(currentProfile.name);
                    }
                    // The current profile name is recorded first, and the search continues only
                    // while fewer than 6 names have been tried.
                    if (a.triedDeviceProfiles.size() < 6) {
                        List profiles = StreamProfiles.profiles;
                        String cursorKey = "device_cursor_v511_" + MainActivity.keySuffix(a.accountKey());
                        // floorMod wraps the stored cursor into range, so a negative or oversized
                        // value still gives a valid start. Example: with 8 profiles and a cursor
                        // of 10, the scan checks indices 2 to 7, then 0 and 1.
                        int start = Math.floorMod(a.prefs.prefs.getInt(cursorKey, 0), profiles.size());
                        boolean stalker = a.stalkerSession() != null;
                        for (int offset = 0; offset < profiles.size(); offset++) {
                            int index = (start + offset) % profiles.size();
                            ChannelEntry candidate = (ChannelEntry) profiles.get(index);
                            // A candidate must be untried, and its sourceId must equal
                            // STALKER_SESSION exactly when a stalker session is active.
                            if (!a.triedDeviceProfiles.contains(candidate.name)
                                    && stalker == candidate.sourceId.equals("STALKER_SESSION")) {
                                String profileId = a.deviceProfileOverride = candidate.name;
                                a.triedDeviceProfiles.add(profileId);
                                SharedPreferences.Editor editor = a.prefs.edit();
                                // The cursor is saved as one past the chosen index, wrapping to 0
                                // at the end, so the next search starts after this profile.
                                int nextCursor = (index + 1) % profiles.size();
                                EncryptingEditor prefsEditor = (EncryptingEditor) editor;
                                prefsEditor.delegate.putInt(cursorKey, nextCursor);
                                prefsEditor.apply();
                                a.usingRecentStream = false;
                                int retrySession = a.playbackSession;
                                String streamUrl = a.currentStreamUrl;
                                Channel channel = a.currentChannel;
                                // The retry is posted after 750 ms with the session, channel and
                                // URL captured at this moment.
                                a.mainHandler.postDelayed(new ChannelTask(a, retrySession, channel, streamUrl, 8), 750L);
                                return;
                            }
                        }
                    }
                }
            }

            // Catch-up playback: move on to the next archive URL.
            if (a.catchupActive && a.currentChannel == a.catchupChannel) {
                boolean handled;
                if (a.catchupActive && a.currentChannel != null && a.currentChannel == a.catchupChannel) {
                    String nextUrl = null;
                    // The index moves forward under the activity's lock, skipping null or blank
                    // entries and the URL that just failed.
                    synchronized (a) {
                        if (a.catchupActive && a.currentChannel != null && a.currentChannel == a.catchupChannel) {
                            while (a.catchupIndex + 1 < a.catchupUrls.size()) {
                                int index = ++a.catchupIndex;
                                String candidate = a.catchupUrls.get(index);
                                if (candidate != null && !candidate.trim().isEmpty() && !candidate.equals(expectedUrl)) {
                                    nextUrl = candidate;
                                    break;
                                }
                            }
                        }
                    }
                    // With no archive URL left, playback is paused and a toast shows the HTTP
                    // status when one was found in the cause chain.
                    if (nextUrl == null) {
                        int archiveCode = -1;
                        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
                            if (cause instanceof PlayerHttpException) {
                                archiveCode = ((PlayerHttpException) cause).responseCode;
                                break;
                            }
                        }
                        try {
                            Player catchupPlayer = a.player;
                            if (catchupPlayer != null) {
                                catchupPlayer.setPlayWhenReady(false);
                                a.player.pause();
                            }
                        } catch (Throwable ignored) {
                        }
                        a.showToast(archiveCode > 0
                                ? com.google.ads.interactivemedia.v3.impl.data.a_2.i(archiveCode,
                                "TV UNAZAD: server vra\u0107a HTTP ")
                                : "TV UNAZAD: arhiva trenutno nije dostupna");
                    } else {
                        try {
                            a.currentUrl = nextUrl;
                            a.playUrl(nextUrl);
                        } catch (Throwable ignored) {
                        }
                    }
                    // handled is true on both paths, so a catch-up error never reaches the route
                    // logic below.
                    handled = true;
                } else {
                    handled = false;
                }
                if (handled) {
                    return;
                }
            }

            if (a.stalkerSession() != null) {
                // With a stalker session, the route moves from the normal one to Super, and after
                // a Super error to Gold. Live playback restarts; other playback resets retryCount
                // and tries the next route.
                if (!a.usingSuperRoute && a.switchToSuperRoute()) {
                    if (a.isLivePlayback()) {
                        a.playbackStarting = false;
                        a.restartLive("V4092 Super fallback after player error");
                        return;
                    }
                    a.retryCount = 0;
                    a.tryNextRoute();
                    return;
                }
                if (a.usingSuperRoute && a.switchToGoldRoute()) {
                    if (a.isLivePlayback()) {
                        a.playbackStarting = false;
                        a.restartLive("V4092 Gold retry after Super error");
                        return;
                    }
                    a.retryCount = 0;
                    a.tryNextRoute();
                    return;
                }
            }
            // A live 401 or 403 with a stalker session refreshes the session while
            // sessionRefreshCount is under 3, after invalidating the channel's cached link.
            if (a.isLivePlayback() && (httpCode == 401 || httpCode == 403)
                    && a.stalkerSession() != null && a.sessionRefreshCount < 3) {
                Channel channel = a.currentChannel;
                if (channel != null) {
                    a.linkCache.invalidate(channel.id);
                }
                a.forceFreshLink = true;
                a.refreshSession("HTTP " + httpCode + " \u2022 osvje\u017eena sesija/zaglavlja");
                return;
            }
            // For these statuses a successful Xtream route switch resets retryCount and restarts
            // live or tries the next route.
            if ((httpCode == 401 || httpCode == 403 || httpCode == 404 || httpCode == 410 || httpCode == 415)
                    && a.switchXtreamRoute()) {
                a.retryCount = 0;
                if (a.isLivePlayback()) {
                    a.playbackStarting = false;
                    a.restartLive("Xtream HTTP " + httpCode + " \u2022 druga ruta");
                    return;
                }
                a.tryNextRoute();
                return;
            }

            // With a stalker session, the failed URL is marked before a new strategy is tried.
            // Non-live playback falls through to the generic steps if tryNextRoute returns false.
            if (a.stalkerSession() != null
                    && (httpCode == 401 || httpCode == 403 || httpCode == 404 || httpCode == 410)) {
                a.markUrlFailed(expectedUrl);
                if (a.isLivePlayback()) {
                    a.playbackStarting = false;
                    a.restartLive("HTTP " + httpCode + " \u2022 nova strategija");
                    return;
                }
                a.retryCount = 0;
                if (a.tryNextRoute()) {
                    return;
                }
            }

            // Every status except 403, 429 and 503 ends in this block with retries or the error
            // state; those three go to the delayed-retry handling after it.
            if (httpCode != 403 && httpCode != 429 && httpCode != 503) {
                if (a.isLivePlayback()) {
                    if (a.stalkerSession() != null && a.isNonMediaResponse(expectedUrl)) {
                        try {
                            Channel channel = a.currentChannel;
                            if (channel != null) {
                                a.linkCache.invalidate(channel.id);
                                a.resolvedLinks.remove(a.currentChannel.id);
                            }
                        } catch (Throwable ignored) {
                        }
                        a.liveStreamFailed = true;
                        a.forceFreshLink = true;
                        a.restartLive("non-media response \u2022 svje\u017ei Live link");
                        return;
                    }
                    // With no HTTP status, a successfully scheduled network retry ends handling.
                    if (httpCode <= 0 && a.scheduleNetworkRetry()) {
                        return;
                    }
                    // A 404 or 500 with a stalker session uses the fallback URL when one is
                    // available and otherwise forces a fresh link. With no status, codes 3003,
                    // 4003 and 4001 try the fallback directly.
                    if ((httpCode == 404 || httpCode == 500) && a.stalkerSession() != null) {
                        if (a.fallbackAvailable && a.tryFallbackUrl(expectedUrl)) {
                            return;
                        }
                        a.forceFreshLink = true;
                    } else if (httpCode <= 0 && error != null) {
                        int errorCode = error.errorCode;
                        if ((errorCode == 3003 || errorCode == 4003 || errorCode == 4001) && a.tryFallbackUrl(expectedUrl)) {
                            return;
                        }
                    }
                }
                if (error != null && error.errorCode == 3003) {
                    boolean rejectedUrl = a.stalkerSession() != null && a.isNonMediaResponse(expectedUrl);
                    int retries = a.retryCount;
                    // The first 3003 on a URL that is not a non-media response replays the same
                    // URL once, and retryCount 1 prevents a repeat. A non-media URL only sets the
                    // counter; if the replay throws, handling continues below.
                    if (retries == 0 && !rejectedUrl) {
                        a.retryCount = 1;
                        try {
                            a.player.stop();
                            a.player.clearMediaItems();
                            a.player.setMediaItem(a.buildMediaItem(expectedUrl));
                            a.player.prepare();
                            a.player.play();
                            return;
                        } catch (Throwable ignored) {
                        }
                    } else if (retries == 0) {
                        a.retryCount = 1;
                    }
                    // For stalker VOD the URL is marked rejected once, and the rejection key is
                    // built from the account key, the channel type and the channel id.
                    if (a.retryCount > 0 && !a.isLivePlayback()) {
                        Channel channel = a.currentChannel;
                        if (channel != null && ("movie".equals(channel.type) || "series".equals(a.currentChannel.type))
                                && a.stalkerSession() != null && !a.isUrlRejected(expectedUrl)) {
                            a.rejectUrl(expectedUrl);
                            a.rejectedVodKey = a.accountKey() + "|" + a.currentChannel.type + "|" + a.currentChannel.id;
                            a.vodUrlRejected = true;
                        }
                    }
                } else {
                    int retries = a.retryCount;
                    // Other errors get a single in-place retry. A 2004 error on the first attempt
                    // releases the player, creates a new one and rebinds it to the view; otherwise
                    // the old player is stopped and cleared.
                    if (retries < 1) {
                        int attempt = a.retryCount = retries + 1;
                        try {
                            if (attempt == 1 && error != null && error.errorCode == 2004) {
                                try {
                                    a.player.release();
                                } catch (Exception ignored) {
                                }
                                Player freshPlayer = a.player = a.createPlayer();
                                OverlayView playerView = a.playerView;
                                if (playerView != null) {
                                    playerView.setPlayer(freshPlayer);
                                }
                            } else {
                                a.player.stop();
                                a.player.clearMediaItems();
                            }
                            a.player.setMediaItem(a.buildMediaItem(expectedUrl));
                            a.player.prepare();
                            a.player.play();
                            return;
                        } catch (Throwable ignored) {
                        }
                    }
                }
                // When no route is left and no error has been shown yet, errorShown is set first
                // so later errors return early. The player is stopped, and the fallback URL is the
                // last attempt before the message is shown.
                if (a.tryNextRoute() || a.errorShown) {
                    return;
                }
                a.errorShown = true;
                a.showErrorState();
                String message = MainActivity.describeError(error);
                try {
                    Player failedPlayer = a.player;
                    if (failedPlayer != null) {
                        failedPlayer.stop();
                        a.player.clearMediaItems();
                    }
                } catch (Throwable ignored) {
                }
                if (a.tryFallbackUrl(expectedUrl)) {
                    return;
                }
                a.showPlaybackError(expectedUrl, message);
                return;
            }

            // A live 403 with a stalker session refreshes the session while sessionRefreshCount is
            // under 3; after that the fallback URL or a forced fresh link is used instead.
            if (a.isLivePlayback() && httpCode == 403 && a.stalkerSession() != null && a.sessionRefreshCount < 3) {
                a.refreshSession("HTTP 403");
                a.hideLoadingIndicator();
                return;
            }
            if (a.isLivePlayback() && httpCode == 403 && a.stalkerSession() != null) {
                if (a.fallbackAvailable && a.tryFallbackUrl(expectedUrl)) {
                    return;
                }
                a.forceFreshLink = true;
            }
            // The normalized URL is removed from the cache in every case except a live 503, and
            // removal is synchronized on the cache.
            if (!a.isLivePlayback() || httpCode != 503) {
                synchronized (a.urlCache) {
                    a.urlCache.remove(MainActivity.normalizeUrl(expectedUrl));
                }
            }
            a.playbackStarting = false;
            if (a.isLivePlayback()) {
                Channel channel = a.currentChannel;
                if (httpCode == 503) {
                    if (channel != null) {
                        try {
                            String channelId = channel.id;
                            if (channelId != null) {
                                a.linkCache.invalidate(channelId);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    if (a.stalkerSession() != null) {
                        a.forceFreshLink = true;
                    }
                    int retrySession = a.playbackSession;
                    // For a live 503 the retry is posted after 1700 ms when startedWithin(2500) is
                    // true, and after 900 ms otherwise, with the session captured now.
                    long delay = a.startedWithin(2500L) ? 1700L : 900L;
                    new Handler(Looper.getMainLooper()).postDelayed(new LiveRetryTask(a, retrySession, channel, 1), delay);
                } else {
                    // A live 403 or 429 gets a LiveRetryTask carrying the HTTP code, after 15000
                    // ms for 429 and 8000 ms otherwise.
                    new Handler(Looper.getMainLooper())
                            .postDelayed(new LiveRetryTask(a, channel, httpCode, 2), httpCode == 429 ? 15000L : 8000L);
                }
                a.hideLoadingIndicator();
                return;
            }
            // Outside live playback a 401 sets authFailed. If no route remains, the player is
            // stopped and cleared and errorShown is set without a message.
            if (httpCode == 401) {
                a.authFailed = true;
            }
            if (a.tryNextRoute()) {
                return;
            }
            try {
                Player failedPlayer = a.player;
                if (failedPlayer != null) {
                    failedPlayer.setPlayWhenReady(false);
                    a.player.pause();
                    a.player.stop();
                    a.player.clearMediaItems();
                }
            } catch (Throwable ignored) {
            }
            a.errorShown = true;
            a.hideLoadingIndicator();
            return;
        }

        // Behind-window recovery clears the failure and starting flags before acting.
        a.liveStreamFailed = false;
        a.playbackStarting = false;
        // Giving up shows the toast only once per playback session.
        if (liveAction == 4) {
            if (a.liveWindowErrorSession != a.playbackSession) {
                a.liveWindowErrorSession = a.playbackSession;
                a.showToast("LIVE prozor nije obnovljen \u2022 poku\u0161ajte ponovno pokrenuti kanal");
            }
            return;
        }
        try {
            Player livePlayer = a.player;
            if (livePlayer != null) {
                boolean resume = livePlayer.getPlayWhenReady();
                // A reload (3) sets the item again before seeking. Both 2 and 3 seek to the
                // default position of the current item, prepare, and resume only if play was
                // requested before the error.
                if (liveAction == 3) {
                    livePlayer.setMediaItem(a.buildMediaItem(expectedUrl));
                }
                // -9223372036854775807L is the unset time: seek to the default position
                livePlayer.seekTo(livePlayer.getCurrentMediaItemIndex(), -9223372036854775807L, false);
                livePlayer.prepare();
                if (resume) {
                    livePlayer.play();
                }
                // The recovery time is recorded and the stall counter reset; any throwable during
                // recovery is swallowed.
                a.lastRecoveryAt = SystemClock.elapsedRealtime();
                a.recoveryStallMs = 0L;
            }
        } catch (Throwable recoveryFailed) {
        }
    }
}
