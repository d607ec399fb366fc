/*
 * Runs one of several player and UI tasks chosen by kind. Kind 0 forwards a load-start event. Kind
 * 1 applies a downloaded subtitle. Kind 2 attaches the player to its view. Kind 3 probes a stream
 * URL over HTTP and posts the outcome to the UI thread. Kind 4 starts a subtitle search. Kind 5
 * applies EPG entries, kind 6 refreshes a channel list, and any other kind settles a VOD renewal
 * future. Most kinds first compare a token against a current generation or request id and do
 * nothing when the work is stale.
 */
package app.player;

import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Pair;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import app.audio.mpeg.CachedEndpoint;
import app.audio.mpeg.VodSession;
import app.background.net.BackgroundManager;
import app.background.net.BackupManager;
import app.playerui.OverlayView;
import app.player.events.EventDispatcher;
import app.ui.Channel;
import app.ui.LocalMediaCallback;
import app.ui.RetryRunnable;
import app.ui.SearchQuery;
import app.ui.SubtitleController;
import app.ui.SubtitleHelper;
import app.ui.SubtitleLoader;
import billing.callback.HttpResponse;
import billing.callback.SequenceUtils;
import license.LicenseClient;
import loading.LoadResponse;
import pe.allerix.iptv.MainActivity;
import source.PeriodId;
import source.RequestSpec;

public final class PlayerTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object extra;
    public final Object data;
    public final int arg;

    @Override
    public final void run() {
        // Only the kind 3 probe sets this flag; it starts false for every run.
        boolean isManifest = false;
        switch (this.kind) {
            case 0:
                Pair pair = (Pair) this.payload;
                ((EventDispatcher) ((MediaSourceEventRelay) this.target).host.dispatcher).onLoadStarted((Integer) pair.first, (PeriodId) pair.second, (RequestSpec) this.extra, (LoadResponse) this.data, this.arg);
                return;
            case 1:
                SubtitleController controller = (SubtitleController) this.target;
                int subtitleToken = this.arg;
                String requestedLanguage = (String) this.payload;
                File subtitleFile = (File) this.extra;
                String subtitleLanguage = (String) this.data;
                // The subtitle is dropped if the controller has stopped, a newer request has
                // raised the generation, or the app language no longer matches the requested one.
                if (!controller.stopped && subtitleToken == controller.generation && requestedLanguage.equals(SubtitleHelper.getAppLanguage(controller.activity))) {
                    controller.ready(Uri.fromFile(subtitleFile), subtitleLanguage);
                    LocalMediaCallback callback = controller.callback;
                    Uri subtitleUri = Uri.fromFile(subtitleFile);
                    callback.activity.setMediaWithSubtitle(subtitleUri, subtitleLanguage);
                    controller.enable();
                }
                return;
            case 2:
                MainActivity mainActivity = (MainActivity) this.target;
                Channel channel = (Channel) this.payload;
                int streamToken = this.arg;
                FrameLayout frameLayout = (FrameLayout) this.extra;
                String playbackLog = (String) this.data;
                try {
                    // The guard skips the work when the activity is going away or the user has
                    // switched channel or generation since the task was queued.
                    if (!mainActivity.isFinishing() && !mainActivity.isDestroyed() && !mainActivity.shuttingDown && mainActivity.currentChannel == channel && streamToken == mainActivity.playbackGeneration) {
                        mainActivity.preparePlayback();
                        if (frameLayout != null) {
                            SequenceUtils.attachView(mainActivity.playerView, frameLayout);
                        }
                        OverlayView exoPlayerView = mainActivity.playerView;
                        if (exoPlayerView != null) {
                            // The player is rebound only when the view holds a different one.
                            if (exoPlayerView.getPlayer() != mainActivity.player) {
                                mainActivity.playerView.setPlayer(mainActivity.player);
                            }
                        }
                        mainActivity.onPlaybackAttached(playbackLog);
                    }
                    return;
                } catch (Throwable playbackFailure) {
                    try {
                        mainActivity.handlePlaybackFailure(playbackLog, channel, streamToken);
                    } catch (Throwable ignored) {
                    }
                    return;
                }
            case 3:
                String requestUrl = (String) this.payload;
                LinkedHashMap requestHeaders = (LinkedHashMap) this.extra;
                MainActivity mainActivity2 = (MainActivity) this.target;
                HttpURLConnection connection = null;
                int responseCode = -1;
                long retryDelayMillis = 0;
                try {
                    URL url = new URL(requestUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // Connecting may take up to 2.5 seconds and each read up to 2 seconds.
                    connection.setConnectTimeout(2500);
                    connection.setReadTimeout(2000);

                    // Headers whose value is null are not sent.
                    for (Map.Entry header : (Set<Map.Entry>) requestHeaders.entrySet()) {
                        if (header.getValue() != null) {
                            connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
                        }
                    }

                    responseCode = connection.getResponseCode();

                    // 429 and 503 count as rate limiting. The retry delay is derived from the
                    // Retry-After header together with the current time.
                    boolean isRateLimited = responseCode == 429 || responseCode == 503;
                    boolean isSuccessful = responseCode >= 200 && responseCode < 300;

                    if (isRateLimited) {
                        long currentTime = System.currentTimeMillis();
                        String retryAfterValue = connection.getHeaderField("Retry-After");
                        retryDelayMillis = BackupManager.parseRetryDelay(currentTime, retryAfterValue);
                        try {
                            BackgroundManager.getInstance(mainActivity2).recordResponse(new URL(requestUrl), 1, responseCode, connection.getHeaderField("Retry-After"));
                        } catch (Exception captureFailure) {
                            // recording the rate limit is best effort
                        }
                    } else if (isSuccessful) {
                        // String.valueOf turns a missing content type into the text "null", so the
                        // contains checks never see null. Lowercasing with Locale.ROOT keeps the
                        // matching independent of the device language.
                        String contentType = String.valueOf(connection.getContentType()).toLowerCase(Locale.ROOT);

                        // HTML and JSON bodies are not read, so they leave isManifest false.
                        if (!contentType.contains("html") && !contentType.contains("json")) {
                            try (InputStream inputStream = connection.getInputStream();
                                 ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                                byte[] temp = new byte[1024];
                                int bytesRead;
                                // At most 8192 bytes are read within 4 seconds. Each read asks
                                // only for the room left; with 7500 bytes buffered it requests
                                // 692. The loop also stops when a read returns 0 or -1.
                                long readDeadline = SystemClock.elapsedRealtime() + 4000;

                                while (buffer.size() < 8192 && SystemClock.elapsedRealtime() < readDeadline && (bytesRead = inputStream.read(temp, 0, Math.min(temp.length, 8192 - buffer.size()))) > 0) {
                                    buffer.write(temp, 0, bytesRead);
                                }

                                byte[] captured = buffer.toByteArray();
                                String prefix = new String(captured, 0, Math.min(256, captured.length), StandardCharsets.UTF_8).trim();

                                // A body that fills the whole 8192-byte cap sets the flag without
                                // checking its text. Shorter bodies need the HLS header or, for a
                                // dash content type, MPD within the first 256 bytes.
                                if (captured.length >= 8192) {
                                    isManifest = true;
                                } else if (captured.length > 0) {
                                    if (prefix.startsWith("#EXTM3U")) {
                                        isManifest = true;
                                    } else if (contentType.contains("dash") && prefix.contains("MPD")) {
                                        isManifest = true;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception readFailure) {
                    // a failed probe is reported with the values gathered so far
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // This line is reached even after a failure, so responseCode can still be -1 and
                // the delay 0. The UI callback receives the channel from data and the token from
                // arg.
                mainActivity2.runOnUiThread(new RetryRunnable(mainActivity2, (Channel) this.data, this.arg, responseCode, retryDelayMillis, isManifest));
                return;
            case 4:
                MainActivity mainActivity3 = (MainActivity) this.target;
                Channel titleRequestChannel = (Channel) this.payload;
                int titleRequestToken = this.arg;
                String sourceUrl = (String) this.extra;
                SearchQuery lookupResult = (SearchQuery) this.data;

                // The result is used only if the channel, the generation and the stream URL are
                // all unchanged since the lookup began.
                if (!mainActivity3.isDestroyed() && mainActivity3.currentChannel == titleRequestChannel && titleRequestToken == mainActivity3.playbackGeneration && sourceUrl.equals(mainActivity3.currentStreamUrl())) {
                    if (lookupResult == null) {
                        mainActivity3.showSubtitleStatus("Naslov i godina nisu pouzdano potvrđeni. Odaberite vlastiti titl.");
                    } else {
                        String imdbId = lookupResult.query;
                        String contentType = lookupResult.category;
                        // Only ids of the form tt followed by digits, such as tt123, start a
                        // subtitle search.
                        if (titleRequestChannel != null && imdbId != null && imdbId.matches("tt[0-9]+")) {
                            Channel previousChannel = mainActivity3.currentChannel;
                            int previousToken = mainActivity3.playbackGeneration;

                            // -1 means no duration was captured.
                            long playbackPositionMillis = -1L;
                            // The position is read only when the requested channel is current and
                            // a player exists; otherwise it stays -1.
                            if (titleRequestChannel == mainActivity3.currentChannel && mainActivity3.player != null) {
                               playbackPositionMillis = mainActivity3.player.M();
                            }

                            // An unfinished task for a different channel is cancelled with
                            // interruption. A task for the same channel is not cancelled, but its
                            // future is replaced below.
                            if (mainActivity3.subtitleChannel != titleRequestChannel) {
                               Future currentSubtitleTask = mainActivity3.subtitleTask;
                               if (currentSubtitleTask != null && !currentSubtitleTask.isDone()) {
                                   mainActivity3.subtitleTask.cancel(true);
                               }
                            }

                            mainActivity3.subtitleChannel = titleRequestChannel;
                            mainActivity3.showSubtitleStatus("Tražim titl za potvrđeni naslov na svim dostupnim jezicima…");

                            // The future is stored so a later lookup for another channel can
                            // cancel it.
                            mainActivity3.subtitleTask = mainActivity3.subtitleExecutor.submit(new SubtitleLoader(mainActivity3, previousToken, mainActivity3.subtitleLanguage(), imdbId, contentType, titleRequestChannel, previousChannel, playbackPositionMillis));
                        } else {
                            mainActivity3.showSubtitleStatus("Naslov nije potvrđen • titl nije učitan");
                        }
                    }
                }
                return;
            case 5:
                MainActivity mainActivity5 = (MainActivity) this.target;
                int loadToken = mainActivity5.epgRequestId;
                // An older EPG request whose id no longer matches is ignored completely and leaves
                // the loading flag as it is.
                if (this.arg == loadToken) {
                    mainActivity5.epgLoading = false;
                    // When no entries are applied, the placeholder shows the error description in
                    // red, rgb(230, 120, 120).
                    if (mainActivity5.applyEpgEntries((ArrayList) this.payload) == 0) {
                        String epgStatus = "Privatni EPG nije dostupan: " + MainActivity.describeError((Exception) this.data);
                        TextView epgPlaceholder = (TextView) this.extra;
                        epgPlaceholder.setText(epgStatus);
                        epgPlaceholder.setTextColor(Color.rgb(230, 120, 120));
                    }
                }
                return;
            case 6:
                // The list position is one less than arg; for example, arg 7 gives position 6.
                int listPosition = this.arg - 1;
                ((MainActivity) this.target).updateChannelList((ListView) this.payload, (BaseAdapter) this.extra, (String) this.data, listPosition);
                return;
            default:
                HttpResponse httpResponse = (HttpResponse) this.target;
                int requestToken = this.arg;
                Channel ownerChannel = (Channel) this.payload;
                LicenseClient licenseClient = (LicenseClient) this.extra;
                String renewedSegmentUrl = (String) this.data;
                // A renewal counts only for the current generation and channel. Otherwise the
                // future fails with "VOD renewal unavailable".
                if (requestToken == httpResponse.activity.playbackGeneration && httpResponse.activity.currentChannel == ownerChannel) {
                    HashMap currentHeaders = httpResponse.activity.buildRequestHeaders();
                    httpResponse.activity.addSessionHeaders(currentHeaders);
                    VodSession session = (VodSession) licenseClient.secondary;
                    // Holding the session lock keeps the active check and the endpoint swap
                    // together with respect to other code that locks the same session.
                    synchronized (session) {
                        if (!(((VodSession)licenseClient.secondary).active) || renewedSegmentUrl == null || !renewedSegmentUrl.startsWith("http://") && !renewedSegmentUrl.startsWith("https://")) {
                            ((CompletableFuture)licenseClient.primary).completeExceptionally(new IOException("Expired VOD owner or invalid renewal"));
                            return;
                        }
                        CachedEndpoint freshEndpoint = new CachedEndpoint(renewedSegmentUrl, currentHeaders);
                        ((VodSession)licenseClient.secondary).currentEndpoint = freshEndpoint;
                        synchronized (((VodSession)licenseClient.secondary).knownUrls) {
                            ((VodSession)licenseClient.secondary).knownUrls.add(renewedSegmentUrl);
                            // The set holds at most 8 URLs. Past that, whichever element its
                            // iterator returns first is removed, and adding a URL already present
                            // does not grow it.
                            if (((VodSession)licenseClient.secondary).knownUrls.size() > 8) {
                                Set knownUrls = ((VodSession)licenseClient.secondary).knownUrls;
                                knownUrls.remove(knownUrls.iterator().next());
                            }
                        }
                        ((CompletableFuture)licenseClient.primary).complete(freshEndpoint);
                    }
                } else {
                    IOException renewalFailure = new IOException("VOD renewal unavailable");
                    ((CompletableFuture)licenseClient.primary).completeExceptionally(renewalFailure);
                }
                return;
        }
    }

    /**
     * Used for channel tasks: payload is the channel and arg is the playback token that the guards
     * compare against.
     */
    public PlayerTaskRunnable(MainActivity mainActivity, Channel channel, int token, Object extra, Object data, int kind) {
        this.kind = kind;
        this.target = mainActivity;
        this.payload = channel;
        this.arg = token;
        this.extra = extra;
        this.data = data;
    }

    public PlayerTaskRunnable(Object target, int arg, Object payload, Object extra, Serializable data, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.payload = payload;
        this.extra = extra;
        this.data = data;
    }

    /**
     * Parameter order differs between overloads. This one takes three objects, then arg, then
     * kind.
     */
    public PlayerTaskRunnable(Object target, Object payload, Object extra, Object data, int arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.data = data;
        this.arg = arg;
    }

}
