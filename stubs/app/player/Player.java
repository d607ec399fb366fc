// Stand-in for Media3's ExoPlayer (androidx.media3.exoplayer.ExoPlayerImpl), imported here as app.player.Player.
// L.e_2 (BasePlayer) and U.G_2 (ExoPlayerImpl under its obfuscated name) extend it, so one player object can be
// held under every name the first commit uses. It keeps real state (items, play-when-ready, playback state,
// position, timeline, track parameters, listeners). An item the app's media source factory made a source for is
// played through that source's period on the playback thread (Playback: loading as the app's load control says,
// tracks selected through the app's track selector and fed to the app's renderers, duration and end); another is
// opened (through the data source factory the app set, else plain HTTP / file / ContentResolver) and its first
// bytes read. It reports buffering, ready, the first rendered frame and the end; a failing URI ends in onPlayerError
// whose cause is the IOException (for an HTTP status, the data source's PlayerHttpException). Nothing is drawn.
// The item's side-loaded SRT/VTT subtitles are read and their cues at the position reported (onCues), as the
// text renderer does. Listeners are called on the main looper. The position advances with SystemClock while playing.
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import L.D_2;
import L.L_2;
import L.Q_2;
import L.W_2;
import L.X_2;
import L.e0_2;
import media.LoadResult;
import media.PlaybackRate;

public class Player extends player.VideoPlayer implements L.S_2, L.MediaSource, media.MediaSource,
        app.media.MediaSource, media.PlayerBase, media.PlayerControl, androidx.media3.exoplayer.ExoPlayer,
        n0.PlayerTrackControl {

    public static final long TIME_UNSET = -9223372036854775807L;
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    /** The playback thread: core.looper runs the URI probe. */
    public static final class Core {
        public final HandlerThread thread;
        public final Looper looper;
        public final Handler handler;

        Core() {
            // ExoPlayer runs its playback thread at audio priority
            // (Process.THREAD_PRIORITY_AUDIO); this HandlerThread keeps the default priority.
            thread = new HandlerThread("ExoPlayer:Playback");
            thread.start();
            looper = thread.getLooper();
            handler = new Handler(looper);
        }
    }

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Core core = new Core();
    /** Player listeners of any of the listener interfaces (L.P_2, media.EventListener, app.media.PlayerListener,
     *  player.PlayerListener) and analytics listeners (app.player.events.PlayerEventListener). */
    public final Set<Object> listeners = new CopyOnWriteArraySet<>();

    // What the builder handed over.
    public final BaseRenderersFactory renderersFactory;
    public final Object loadControl;
    public final Object mediaSourceFactory;
    public final Object trackSelector;
    public final Object dataSourceFactory;
    public final Object bandwidthMeter;
    public final Object[] renderers;

    public app.format.TrackFormat videoFormat;
    public app.format.TrackFormat audioFormat;
    /** The video decoder counters: null, as no video renderer is ever enabled (nothing is drawn). */
    public BufferStats videoCounters;
    public final BufferStats audioCounters = new BufferStats();
    public text.CueGroup currentCueGroup = text.CueGroup.EMPTY_TIME_ZERO;

    private final List<LoadResult> items = new ArrayList<>();
    private final List<Object> sources = new ArrayList<>();
    private int currentIndex;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean loading;
    private boolean released;
    private boolean firstFrameRendered;
    private L_2 playerError;
    private X_2 timeline = X_2.a;
    /** The HLS media playlist of the item playing (the window's manifest), when it is one. */
    private app.hls.MediaPlaylist manifest;
    /** The tracks reported: none, as nothing is decoded, unless a test gives them as Media3 would report them. */
    public media.TrackInfo currentTracks = e0_2.b;
    private tracks.TrackParams trackParams = tracks.TrackParams.DEFAULT;
    private int repeatMode;
    private boolean shuffleModeEnabled;
    private float volume = 1f;
    private long startPositionMs;
    private long basePositionMs;
    private long baseRealtimeMs;
    private long loadStartedMs;
    private int loadGeneration;

    protected Player(player.PlayerBuilder builder) {
        this.context = builder.context;
        this.renderersFactory = builder.renderersFactory;
        this.loadControl = builder.loadControlSupplier == null ? null : builder.loadControlSupplier.get();
        this.mediaSourceFactory = builder.mediaSourceFactory;
        this.trackSelector = builder.trackSelector;
        this.dataSourceFactory = builder.dataSourceFactory;
        this.bandwidthMeter = builder.bandwidthMeter;
        this.renderers = renderersFactory == null ? new Object[0]
                : renderersFactory.createRenderers(mainHandler, null);
        app.player.events.ResourceHolder playerId = new app.player.events.ResourceHolder("player@" + hashCode());
        for (int i = 0; i < renderers.length; i++) {
            if (renderers[i] instanceof BaseRenderer) {
                ((BaseRenderer) renderers[i]).init(i, playerId, app.dispatch.TimelineSource.DEFAULT);
            }
        }
        if (trackSelector instanceof selection.PlayerTrackControl) {
            trackParams = ((selection.PlayerTrackControl) trackSelector).getParameters();
        }
    }

    // ---- threading

    public final void verifyApplicationThread() {
        // ExoPlayer checks against the application looper given to its builder and by default
        // throws IllegalStateException on a wrong-thread call; here the main looper is assumed and
        // a warning is only logged.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            android.util.Log.w("ExoPlayerImpl", "Player is accessed on the wrong thread.");
        }
    }

    public final void verifyThread() {
        verifyApplicationThread();
    }

    public final void checkThread() {
        verifyApplicationThread();
    }

    @Override
    public final void applyPending() {
        verifyApplicationThread();
    }

    public final Looper getApplicationLooper() {
        return Looper.getMainLooper();
    }

    public final void post(Runnable r) {
        core.handler.post(r);
    }

    // ---- listeners

    public final void addListener(Object listener) {
        listeners.add(listener);
    }

    public final void removeListener(Object listener) {
        listeners.remove(listener);
    }

    public final void addAnalyticsListener(Object listener) {
        listeners.add(listener);
    }

    // ---- media items

    public final void setMediaItem(LoadResult item) {
        setMediaItem(item, TIME_UNSET);
    }

    public final void setMediaItem(LoadResult item, long startPositionMs) {
        setItems(Collections.singletonList(item), Collections.singletonList(null), startPositionMs);
    }

    public final void setMediaItem(LoadResult item, boolean resetPosition) {
        setMediaItem(item, resetPosition ? TIME_UNSET : getCurrentPosition());
    }

    public final void setMediaItems(List<? extends LoadResult> list) {
        List<Object> none = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            none.add(null);
        }
        setItems(new ArrayList<LoadResult>(list), none, TIME_UNSET);
    }

    public final void load(LoadResult item, long startPositionMs) {
        setMediaItem(item, startPositionMs);
    }

    /** setMediaSource: the source's media item is played; the source object is kept. */
    public final void setMediaSource(Object mediaSource, long startPositionMs) {
        setItems(Collections.singletonList(itemOfSource(mediaSource)), Collections.singletonList(mediaSource),
                startPositionMs);
    }

    public final void setMediaSource(Object mediaSource) {
        setMediaSource(mediaSource, TIME_UNSET);
    }

    public final void setMediaSourceAt(int index, Object mediaSource) {
        verifyApplicationThread();
        if (index < 0 || index > items.size()) {
            throw new IndexOutOfBoundsException("index " + index);
        }
        if (index == items.size()) {
            items.add(itemOfSource(mediaSource));
            sources.add(mediaSource);
        } else {
            items.set(index, itemOfSource(mediaSource));
            sources.set(index, mediaSource);
        }
        timelineChanged();
    }

    public final void addItems(int index, List<? extends LoadResult> list) {
        verifyApplicationThread();
        // ExoPlayer rejects a negative index with IllegalArgumentException; here it is clamped to
        // 0, and an index past the end appends.
        index = Math.min(Math.max(0, index), items.size());
        items.addAll(index, list);
        for (int i = 0; i < list.size(); i++) {
            sources.add(index, null);
        }
        timelineChanged();
    }

    public final void addMediaItems(int index, List<? extends LoadResult> list) {
        addItems(index, list);
    }

    public final void addMediaItem(LoadResult item) {
        addItems(items.size(), Collections.singletonList(item));
    }

    /** Removes the items from fromIndex up to toIndex (exclusive); the current item keeps playing if it stays. */
    public final void removeMediaItems(int fromIndex, int toIndex) {
        verifyApplicationThread();
        // ExoPlayer throws IllegalArgumentException for a negative fromIndex or a toIndex below
        // it; here both are clamped and an empty range does nothing.
        fromIndex = Math.max(0, fromIndex);
        toIndex = Math.min(items.size(), toIndex);
        if (fromIndex >= toIndex) {
            return;
        }
        // The load is cancelled but none is started for the item that takes the current one's
        // place, whereas ExoPlayer goes on to prepare it; with five items, current index 2 and
        // range 1 to 3, the index becomes min(1, max(0, 5 - 2 - 1)) = 1, the item formerly at 3.
        if (currentIndex >= fromIndex && currentIndex < toIndex) {
            cancelLoad();
            currentIndex = Math.min(fromIndex, Math.max(0, items.size() - (toIndex - fromIndex) - 1));
        } else if (currentIndex >= toIndex) {
            currentIndex -= toIndex - fromIndex;
        }
        items.subList(fromIndex, toIndex).clear();
        sources.subList(fromIndex, toIndex).clear();
        timelineChanged();
        if (items.isEmpty() && playbackState != STATE_IDLE) {
            setState(STATE_ENDED);
        }
    }

    public final void clearMediaItems() {
        verifyApplicationThread();
        items.clear();
        sources.clear();
        currentIndex = 0;
        cancelLoad();
        basePositionMs = 0;
        baseRealtimeMs = SystemClock.elapsedRealtime();
        currentTracks = e0_2.b;
        timelineChanged();
        if (playbackState != STATE_IDLE) {
            setState(STATE_ENDED);
        }
    }

    private void setItems(List<LoadResult> list, List<Object> srcs, long startPositionMs) {
        verifyApplicationThread();
        cancelLoad();
        items.clear();
        sources.clear();
        items.addAll(list);
        sources.addAll(srcs);
        for (int i = 0; i < list.size(); i++) {
            Object created = createSource(list.get(i));
            if (sources.get(i) == null && created != null) {
                sources.set(i, created);
            }
        }
        currentIndex = 0;
        this.startPositionMs = startPositionMs == TIME_UNSET ? 0 : Math.max(0, startPositionMs);
        basePositionMs = this.startPositionMs;
        baseRealtimeMs = SystemClock.elapsedRealtime();
        firstFrameRendered = false;
        currentTracks = e0_2.b;
        durationMs = TIME_UNSET;
        bufferedPositionMs = 0;
        manifest = null;
        timelineChanged();
        LoadResult item = items.isEmpty() ? null : items.get(0);
        loadSideloadedCues(item);
        dispatch(l -> {
            if (l instanceof L.P_2 && (item == null || item instanceof D_2)) {
                ((L.P_2) l).onMediaItemTransition((D_2) item, 3);
            }
            if (l instanceof media.EventListener) {
                ((media.EventListener) l).onMediaItemTransition(item, 3);
            }
        });
        if (playbackState != STATE_IDLE) {
            if (items.isEmpty()) {
                setState(STATE_ENDED);
            } else {
                setState(STATE_BUFFERING);
                startLoad();
            }
        }
    }

    /** Hands the item to the media source factory the app set (k0.B_2), as Media3 does when it builds the source. */
    private Object createSource(LoadResult item) {
        if (mediaSourceFactory instanceof k0.B_2 && item instanceof D_2) {
            // ExoPlayer lets an exception from createMediaSource propagate out of the call that
            // set the items; here it is logged and the item is left without a source, so startLoad
            // only probes its URI.
            try {
                return ((k0.B_2) mediaSourceFactory).e((D_2) item);
            } catch (RuntimeException e) {
                android.util.Log.w("ExoPlayerImpl", "media source factory failed", e);
            }
        }
        return null;
    }

    private static LoadResult itemOfSource(Object mediaSource) {
        if (mediaSource instanceof source.MediaSource) {
            return ((source.MediaSource) mediaSource).getMediaItem();
        }
        return null;
    }

    // ---- side-loaded subtitles (MediaItem.SubtitleConfiguration): the text renderer's cues

    private static final java.util.regex.Pattern CUE = java.util.regex.Pattern.compile(
            "((?:\\d+:)?\\d{2}:\\d{2}[,.]\\d{3})[ \\t]*-->[ \\t]*((?:\\d+:)?\\d{2}:\\d{2}[,.]\\d{3})[^\\n]*\\n((?:[^\\n]+\\n?)*)");
    private final Runnable cueTick = this::updateCues;
    private List<Object[]> sideloadedCues = Collections.emptyList();
    private int cueGeneration;
    private String shownCues = "";

    /** Reads the item's SRT/VTT files on the playback thread; while they are kept, the cues at the position go to the listeners. */
    private void loadSideloadedCues(LoadResult item) {
        final int generation = ++cueGeneration;
        sideloadedCues = Collections.emptyList();
        updateCues();
        final Object configs = item == null || item.stream == null ? null : item.stream.subtitleConfigurations;
        if (!(configs instanceof List) || ((List<?>) configs).isEmpty() || context == null) {
            return;
        }
        // ExoPlayer picks a subtitle parser by the configuration's MIME type; here every file goes
        // through the one CUE pattern and tags are stripped, so styling is lost.
        core.handler.post(() -> {
            List<Object[]> cues = new ArrayList<>();
            for (Object config : (List<?>) configs) {
                try (InputStream in = context.getContentResolver().openInputStream(((mediaitem.SubtitleConfig) config).uri)) {
                    java.util.regex.Matcher m = CUE.matcher(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).replace("\r", ""));
                    while (m.find()) {
                        cues.add(new Object[] {cueTimeMs(m.group(1)), cueTimeMs(m.group(2)), m.group(3).trim().replaceAll("<[^>]*>", "")});
                    }
                } catch (IOException | RuntimeException e) {
                    android.util.Log.w("TextRenderer", "subtitle not loaded", e);
                }
            }
            mainHandler.post(() -> {
                if (generation == cueGeneration && !released) {
                    sideloadedCues = cues;
                    updateCues();
                }
            });
        });
    }

    private static long cueTimeMs(String time) {
        String[] parts = time.split("[:.,]");
        long ms = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            ms = ms * 60 + Long.parseLong(parts[i]);
        }
        return ms * 1000 + Long.parseLong(parts[parts.length - 1]);
    }

    /**
     * ExoPlayer's text renderer sends cues as it renders; here the main looper polls every 100 ms,
     * so a cue can show up to 100 ms late, and an unchanged text sends nothing.
     */
    private void updateCues() {
        mainHandler.removeCallbacks(cueTick);
        if (released) {
            return;
        }
        long pos = getCurrentPosition();
        List<text.Cue> cues = new ArrayList<>();
        StringBuilder texts = new StringBuilder();
        for (Object[] cue : sideloadedCues) {
            // Text tracks turned off (track type 3 disabled): no cues.
            if (!trackParams.disabledTrackTypes.contains(3) && (long) cue[0] <= pos && pos < (long) cue[1]) {
                cues.add(new N.b_2((String) cue[2]));
                texts.append(cue[2]).append('\n');
            }
        }
        if (!texts.toString().equals(shownCues)) {
            shownCues = texts.toString();
            N.c_2 group = new N.c_2(cues, pos * 1000);
            currentCueGroup = group;
            dispatch(l -> {
                if (l instanceof L.P_2) {
                    ((L.P_2) l).onCues(group);
                }
                if (l instanceof media.EventListener) {
                    ((media.EventListener) l).onCues(group);
                }
            });
        }
        if (!sideloadedCues.isEmpty()) {
            mainHandler.postDelayed(cueTick, 100);
        }
    }

    // ---- transport

    public final void prepare() {
        verifyApplicationThread();
        if (released) {
            return;
        }
        if (playbackState != STATE_IDLE) {
            return;
        }
        playerError = null;
        if (items.isEmpty()) {
            setState(STATE_ENDED);
            return;
        }
        setState(STATE_BUFFERING);
        startLoad();
    }

    public final void setPlayWhenReady(boolean playWhenReady) {
        verifyApplicationThread();
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        boolean wasPlaying = isPlaying();
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        dispatch(l -> {
            if (l instanceof L.P_2) {
                ((L.P_2) l).onPlayWhenReadyChanged(playWhenReady, 1);
            }
            if (l instanceof media.EventListener) {
                ((media.EventListener) l).onPlayWhenReadyChanged(playWhenReady, 1);
            }
            if (l instanceof app.media.PlayerListener) {
                ((app.media.PlayerListener) l).onPlayWhenReadyChanged(playWhenReady, 1);
            }
            if (l instanceof player.PlayerListener) {
                ((player.PlayerListener) l).onPlayWhenReadyChanged(playWhenReady, 1);
            }
        });
        isPlayingChanged(wasPlaying);
    }

    public final void setAutoStart(boolean autoStart) {
        setPlayWhenReady(autoStart);
    }

    @Override
    public final void play() {
        setPlayWhenReady(true);
    }

    @Override
    public final void pause() {
        setPlayWhenReady(false);
    }

    public final boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public final void stop() {
        verifyApplicationThread();
        cancelLoad();
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
        playerError = null;
        setState(STATE_IDLE);
    }

    public final void release() {
        if (released) {
            return;
        }
        cancelLoad();
        boolean wasPlaying = isPlaying();
        playbackState = STATE_IDLE;
        released = true;
        listeners.clear();
        core.thread.quitSafely();
        if (wasPlaying) {
            android.util.Log.d("ExoPlayerImpl", "released while playing");
        }
    }

    public final boolean isReleased() {
        return released;
    }

    public final void seekTo(long positionMs) {
        seekTo(currentIndex, positionMs);
    }

    public final void seekTo(int mediaItemIndex, long positionMs) {
        seekTo(mediaItemIndex, positionMs, false);
    }

    public final void seekTo(int mediaItemIndex, long positionMs, boolean isRepeatingCurrentItem) {
        verifyApplicationThread();
        // ExoPlayer rejects a negative index with IllegalArgumentException; here it is ignored. A
        // seek within the same item keeps READY, where ExoPlayer passes through BUFFERING, and the
        // running Playback is not told of the new position.
        if (mediaItemIndex < 0 || (!items.isEmpty() && mediaItemIndex >= items.size())) {
            return;
        }
        Q_2 oldPosition = positionInfo();
        boolean itemChanged = mediaItemIndex != currentIndex;
        currentIndex = mediaItemIndex;
        basePositionMs = positionMs == TIME_UNSET ? 0 : Math.max(0, positionMs);
        baseRealtimeMs = SystemClock.elapsedRealtime();
        Q_2 newPosition = positionInfo();
        dispatch(l -> {
            if (l instanceof L.P_2) {
                ((L.P_2) l).onPositionDiscontinuity(oldPosition, newPosition, 1);
            }
            if (l instanceof media.EventListener) {
                ((media.EventListener) l).onPositionDiscontinuity(oldPosition, newPosition, 1);
            }
        });
        if (itemChanged && playbackState != STATE_IDLE) {
            firstFrameRendered = false;
            setState(STATE_BUFFERING);
            startLoad();
        } else if (playbackState == STATE_ENDED) {
            setState(STATE_BUFFERING);
            startLoad();
        }
    }

    public final void seekToDefaultPosition() {
        seekTo(currentIndex, 0);
    }

    public final void setPlaybackParameters(PlaybackRate parameters) {
        verifyApplicationThread();
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
        // ExoPlayer also sends onPlaybackParametersChanged when the value changes; no listener is
        // told here.
        playbackInfo.parameters = parameters == null ? new PlaybackRate(1f, 1f) : parameters;
    }

    public final PlaybackRate getPlaybackParameters() {
        return playbackInfo.parameters;
    }

    public final void setVolume(float volume) {
        // ExoPlayer clamps the same way but also applies the volume to its audio renderers and
        // sends onVolumeChanged; here the value is only stored.
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public final float getVolume() {
        return volume;
    }

    public final void setRepeatMode(int repeatMode) {
        // Only stored: ExoPlayer sends onRepeatModeChanged and uses the mode to pick the next
        // item, while here playback never moves to another item on its own and the end of the
        // current one is STATE_ENDED.
        this.repeatMode = repeatMode;
    }

    public final int getRepeatMode() {
        return repeatMode;
    }

    public final void setShuffleModeEnabled(boolean enabled) {
        // Only stored, like the repeat mode; ExoPlayer sends onShuffleModeEnabledChanged and
        // reorders the items that follow.
        this.shuffleModeEnabled = enabled;
    }

    public final boolean getShuffleModeEnabled() {
        return shuffleModeEnabled;
    }

    // ---- state

    @Override
    public final int getPlaybackState() {
        return playbackState;
    }

    public final int getState() {
        return playbackState;
    }

    @Override
    public final boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    public final boolean isReady() {
        return playbackState == STATE_READY;
    }

    @Override
    public final boolean isLoading() {
        return loading;
    }

    public final L_2 getPlayerError() {
        return playerError;
    }

    @Override
    public boolean g(int command) {
        // ExoPlayer's isCommandAvailable depends on the playlist and state (for example, no seek
        // to next without a next item); here every command is available until release.
        return !released;
    }

    // ---- position

    public final long getCurrentPosition() {
        long pos = basePositionMs;
        if (isPlaying()) {
            pos += (long) ((SystemClock.elapsedRealtime() - baseRealtimeMs) * playbackInfo.parameters.speed);
        }
        long duration = getDuration();
        if (duration != TIME_UNSET && pos > duration) {
            pos = duration;
        }
        return pos;
    }

    public final long getPosition() {
        return getCurrentPosition();
    }

    public final long currentPosition() {
        return getCurrentPosition();
    }

    public final long getPositionMs() {
        return getCurrentPosition();
    }

    public final long getContentPosition() {
        return getCurrentPosition();
    }

    public final long contentPosition() {
        return getCurrentPosition();
    }

    /** The end of what the item's period has loaded (set by its playback step), at least the position. */
    public volatile long bufferedPositionMs;

    public final long getBufferedPosition() {
        return Math.max(getCurrentPosition(), bufferedPositionMs);
    }

    public final long bufferedPosition() {
        return getBufferedPosition();
    }

    public final long getBufferedDuration() {
        return Math.max(0, getBufferedPosition() - getCurrentPosition());
    }

    public final long getTotalBufferedDuration() {
        return getBufferedDuration();
    }

    /** The duration, as the item's period tells it (a VOD TS file's last timestamp, an HLS VOD playlist), else
     *  TIME_UNSET. */
    public long durationMs = TIME_UNSET;

    public final long getDuration() {
        return durationMs;
    }

    public final long getDurationMs() {
        return getDuration();
    }

    public final long getStartPosition() {
        return startPositionMs;
    }

    public final boolean isSeekable() {
        // BasePlayer's isCurrentMediaItemSeekable reads isSeekable from the current timeline
        // window in any state; this answer is false while idle and is worked out from the URI
        // scheme and duration on its own.
        if (items.isEmpty() || currentIndex >= items.size() || playbackState == STATE_IDLE) {
            return false;
        }
        LoadResult item = items.get(currentIndex);
        Uri uri = item.stream == null ? null : item.stream.uri;
        String scheme = uri == null ? null : uri.getScheme();
        return durationMs != TIME_UNSET || scheme == null || "file".equals(scheme) || "content".equals(scheme)
                || "android.resource".equals(scheme) || "asset".equals(scheme);
    }

    public final boolean isCurrentMediaItemSeekable() {
        return isSeekable();
    }

    // ---- items, timeline, tracks

    @Override
    public final LoadResult getCurrentMediaItem() {
        return currentIndex < items.size() ? items.get(currentIndex) : null;
    }

    /** Same as getCurrentMediaItem. */
    public final LoadResult getLoadResult() {
        return getCurrentMediaItem();
    }

    public final int getCurrentMediaItemIndex() {
        return currentIndex;
    }

    public final int getItemIndex() {
        return currentIndex;
    }

    public final int getMediaItemCount() {
        return items.size();
    }

    public final LoadResult getMediaItemAt(int index) {
        return items.get(index);
    }

    public final X_2 getTimeline() {
        return timeline;
    }

    public final X_2 getCurrentTimeline() {
        return timeline;
    }

    public final media.TrackInfo getTracks() {
        return currentTracks;
    }

    public final media.TrackInfo getTrackGroups() {
        return currentTracks;
    }

    public final media.TrackInfo getCurrentTracks() {
        return currentTracks;
    }

    /** The track selection parameters; with the app's track selector (selection.PlayerTrackControl) they are its
     *  parameters, so changes made through either are seen by both. */
    @Override
    public final tracks.TrackParams getTrackParams() {
        if (trackSelector instanceof selection.PlayerTrackControl) {
            return ((selection.PlayerTrackControl) trackSelector).getParameters();
        }
        return trackParams;
    }

    @Override
    public final void setTrackParams(tracks.TrackParams params) {
        verifyApplicationThread();
        // ExoPlayerImpl skips parameters equal to the current ones and otherwise sends
        // onTrackSelectionParametersChanged; here no event is sent and null is ignored.
        if (params != null) {
            trackParams = params;
            if (trackSelector instanceof selection.PlayerTrackControl) {
                ((selection.PlayerTrackControl) trackSelector).setParameters(params);
            }
        }
    }

    public final tracks.TrackParams getTrackSelectionParameters() {
        return getTrackParams();
    }

    public final void setTrackSelectionParameters(tracks.TrackParams params) {
        setTrackParams(params);
    }

    public final app.tracks.TrackParameters getTrackParameters() {
        tracks.TrackParams p = getTrackParams();
        return p instanceof app.tracks.TrackParameters ? (app.tracks.TrackParameters) p
                : new app.tracks.TrackParameters(p);
    }

    public final void setTrackParameters(tracks.TrackParams params) {
        setTrackParams(params);
    }

    protected final Q_2 positionInfo() {
        LoadResult item = getCurrentMediaItem();
        long pos = getCurrentPosition();
        return new Q_2(item, currentIndex, item, currentIndex, pos, pos);
    }

    private void timelineChanged() {
        List<W_2> windows = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            W_2 w = new W_2();
            LoadResult item = items.get(i);
            w.uid = item;
            w.mediaItem = item;
            Uri uri = item == null || item.stream == null ? null : item.stream.uri;
            String scheme = uri == null ? null : uri.getScheme();
            boolean network = "http".equals(scheme) || "https".equals(scheme);
            w.isSeekable = !network;
            w.isDynamic = network;
            w.isLive = false;
            w.durationUs = TIME_UNSET;
            if (i == currentIndex && durationMs != TIME_UNSET) {
                w.durationUs = durationMs * 1000;
                w.isSeekable = true;
                w.isDynamic = false;
            }
            w.d = i == currentIndex && manifest != null ? new a0.i_2(manifest) : null;
            windows.add(w);
        }
        X_2 newTimeline = new X_2(windows);
        this.timeline = newTimeline;
        dispatch(l -> {
            if (l instanceof L.P_2) {
                ((L.P_2) l).onTimelineChanged(newTimeline, 0);
            }
            if (l instanceof media.EventListener) {
                ((media.EventListener) l).onTimelineChanged(newTimeline, 0);
            }
        });
    }

    // ---- loading

    private void cancelLoad() {
        loadGeneration++;
        if (loading) {
            loading = false;
            dispatch(l -> {
                if (l instanceof L.P_2) {
                    ((L.P_2) l).onIsLoadingChanged(false);
                }
                if (l instanceof media.EventListener) {
                    ((media.EventListener) l).onIsLoadingChanged(false);
                }
            });
        }
    }

    private void startLoad() {
        if (items.isEmpty() || currentIndex >= items.size()) {
            return;
        }
        final int generation = ++loadGeneration;
        final LoadResult item = items.get(currentIndex);
        final Uri uri = item == null || item.stream == null ? null : item.stream.uri;
        loading = true;
        loadStartedMs = SystemClock.elapsedRealtime();
        dispatch(l -> {
            if (l instanceof L.P_2) {
                ((L.P_2) l).onIsLoadingChanged(true);
            }
            if (l instanceof media.EventListener) {
                ((media.EventListener) l).onIsLoadingChanged(true);
            }
        });
        final Object itemSource = currentIndex < sources.size() ? sources.get(currentIndex) : null;
        final Object factory = itemSource instanceof source.MediaSource
                && ((source.MediaSource) itemSource).getDataSourceFactory() != null
                ? ((source.MediaSource) itemSource).getDataSourceFactory() : dataSourceFactory;
        if (itemSource instanceof source.MediaSource && uri != null) {
            core.handler.post(new Playback(generation, (source.MediaSource) itemSource, uri));
            return;
        }
        core.handler.post(() -> {
            IOException failure = null;
            long bytes = 0;
            try {
                if (uri == null) {
                    throw new FileNotFoundException("media item has no URI");
                }
                bytes = probe(uri, factory);
            } catch (IOException e) {
                failure = e;
            } catch (RuntimeException e) {
                failure = new IOException(e);
            }
            final IOException error = failure;
            final long read = bytes;
            mainHandler.post(() -> {
                if (generation != loadGeneration || released) {
                    return;
                }
                onLoadFinished(uri, read, error);
            });
        });
    }

    /**
     * The item's period, driven on the playback thread a step every 10 ms as Media3's ExoPlayerImplInternal does: it
     * creates the period through the item's media source, loads a chunk while the load control says to go on,
     * selects the tracks (the track selector's override, else its preferred audio language, else the first) for the
     * renderer that handles their format, renders, and moves the state: ready once the load control says to start,
     * buffering when the position reaches the buffered end, ended at the known duration (or, of unknown length, when
     * the renderers ended), and a failed load is an error a second later unless the stream is gated by then.
     */
    private final class Playback implements app.source.PeriodCallback, Runnable {
        final int generation;
        final source.MediaSource source;
        final Uri uri;
        final app.source.Patterns id;
        final app.source.SampleStream[] streams = new app.source.SampleStream[renderers.length];
        app.source.MediaPeriod period;
        k0.ProgressiveMediaPeriod loader;
        boolean prepared;
        media.TrackGroup[] groups;
        String selectedId;
        Object selectedWith;
        int reportedChosen = -2;
        long errorAtMs;

        Playback(int generation, source.MediaSource source, Uri uri) {
            this.generation = generation;
            this.source = source;
            this.uri = uri;
            this.id = new app.source.Patterns(uri, generation);
        }

        @Override
        public void onPrepared(app.source.MediaPeriod mediaPeriod) {
            prepared = true;
        }

        @Override
        public void onContinueLoadingRequested(app.source.EpgLoader source) {
        }

        private boolean current() {
            return generation == loadGeneration && !released;
        }

        @Override
        public void run() {
            if (!current()) {
                for (Object r : renderers) {
                    if (r instanceof BaseRenderer) {
                        ((BaseRenderer) r).disable();
                    }
                }
                if (period != null) {
                    source.releasePeriod(period);
                }
                return;
            }
            long positionUs = getCurrentPosition() * 1000;
            boolean loaded = false;
            try {
                if (period == null) {
                    create(positionUs);
                }
                long buffered = period.getBufferedPositionUs();
                long bufferedUs = buffered == Long.MIN_VALUE ? Long.MAX_VALUE / 2 : Math.max(0, buffered - positionUs);
                if (buffered != Long.MIN_VALUE && (!prepared || params(bufferedUs, false, true))) {
                    loaded = period.continueLoading(new app.player.LoadingInfo(positionUs, 1f, TIME_UNSET));
                }
                if (prepared) {
                    select(positionUs);
                    for (int i = 0; i < renderers.length; i++) {
                        if (streams[i] != null) {
                            BaseRenderer r = (BaseRenderer) renderers[i];
                            if (isPlaying() && r.getState() == BaseRenderer.STATE_ENABLED) {
                                r.start();
                            } else if (!isPlaying() && r.getState() == BaseRenderer.STATE_STARTED) {
                                r.stop();
                            }
                            r.render(positionUs, SystemClock.elapsedRealtime() * 1000);
                        }
                    }
                    for (k0.ProgressiveMediaPeriod.SampleQueue q : loader.queues) {
                        if (!q.id.equals(selectedId)) {
                            q.skipData(positionUs);
                        }
                    }
                    update(positionUs, buffered, bufferedUs);
                }
                if (loader.error != null && failed()) {
                    return;
                }
            } catch (Exception e) {
                IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
                mainHandler.post(() -> {
                    if (current()) {
                        onLoadFinished(uri, 0, error);
                    }
                });
                return;
            }
            core.handler.postDelayed(this, loaded ? 0 : 10);
        }

        private void create(long positionUs) {
            Object inner = source;
            while (inner instanceof app.source.ForwardingMediaSource) {
                inner = ((app.source.ForwardingMediaSource) inner).mediaSource;
            }
            if (inner instanceof k0.q_2.Source) {
                ((k0.q_2.Source) inner).fallbackFactory = () -> {
                    app.datasource.Request request = new app.datasource.Request(userAgent(), 8000, 8000, true, null);
                    request.context = context;
                    return request;
                };
            }
            period = source.createPeriod(id, loadControl instanceof BaseLoadControl
                    ? ((BaseLoadControl) loadControl).getAllocator() : new app.upstream.StallTimer(), positionUs);
            loader = inner instanceof k0.q_2.Source ? ((k0.q_2.Source) inner).period : null;
            if (loader == null) {
                throw new IllegalStateException("no period to load");
            }
            loader.bandwidthMeter = bandwidthMeter instanceof session.SessionState
                    ? (session.SessionState) bandwidthMeter : null;
            period.prepare(this, positionUs);
        }

        /** The load control's answer: go on loading (load), or start playing. */
        private boolean params(long bufferedUs, boolean rebuffering, boolean load) {
            if (!(loadControl instanceof BaseLoadControl)) {
                // Without a BaseLoadControl these are DefaultLoadControl's default maximum (50 s)
                // and start (2.5 s) buffers, but the rebuffering flag is ignored, where
                // DefaultLoadControl waits 5 s after a rebuffer.
                return load ? bufferedUs < 50_000_000L : bufferedUs >= 2_500_000L;
            }
            LoadParams p = new LoadParams(id, getCurrentPosition() * 1000, bufferedUs, 1f, playWhenReady, rebuffering,
                    TIME_UNSET);
            return load ? ((BaseLoadControl) loadControl).shouldContinueLoading(p)
                    : ((BaseLoadControl) loadControl).shouldStartPlayback(p);
        }

        /** Selects the audio track again when the track selector's parameters changed, and reports the tracks. */
        private void select(long positionUs) {
            tracks.TrackParams params = getTrackParams();
            if (groups != null && params == selectedWith) {
                return;
            }
            selectedWith = params;
            app.source.TrackGroups found = period.getTrackGroups();
            groups = new media.TrackGroup[found.length];
            int chosen = -1;
            for (int i = 0; i < found.length; i++) {
                groups[i] = found.get(i);
                for (Object o : params.overrides.values()) {
                    if (o instanceof L.Z_2 && ((L.Z_2) o).mediaTrackGroup.id.equals(groups[i].id)) {
                        chosen = i;
                    }
                }
            }
            for (int i = 0; i < groups.length && chosen < 0 && params.preferredAudioLanguage != null; i++) {
                String language = groups[i].getFormat(0).language;
                if (language != null && new java.util.Locale(language).getISO3Language().equals(
                        new java.util.Locale(params.preferredAudioLanguage).getISO3Language())) {
                    chosen = i;
                }
            }
            chosen = chosen < 0 && groups.length > 0 ? 0 : chosen;
            if (chosen == reportedChosen || groups.length == 0) {
                return;
            }
            reportedChosen = chosen;
            app.selection.TrackSampleSource[] selections = new app.selection.TrackSampleSource[renderers.length];
            int[] support = new int[groups.length];
            for (int g = 0; g < groups.length; g++) {
                // Only the chosen group reaches a renderer, and only one reporting format support
                // 4 (FORMAT_HANDLED); DefaultTrackSelector instead picks a track per renderer
                // type, so video and text renderers get nothing here.
                for (int i = 0; i < renderers.length; i++) {
                    int s = renderers[i] instanceof BaseRenderer
                            ? ((BaseRenderer) renderers[i]).supportsFormat(groups[g].getFormat(0)) & 7 : 0;
                    if (s > support[g]) {
                        support[g] = s;
                        if (g == chosen && s == 4) {
                            selections[i] = selection(groups[g]);
                        }
                    }
                }
            }
            app.source.SampleStream[] before = streams.clone();
            period.selectTracks(selections, new boolean[renderers.length], streams, new boolean[renderers.length],
                    positionUs);
            selectedId = chosen < 0 ? null : groups[chosen].id;
            for (int i = 0; i < renderers.length; i++) {
                BaseRenderer r = renderers[i] instanceof BaseRenderer ? (BaseRenderer) renderers[i] : null;
                if (r != null && streams[i] != before[i]) {
                    r.disable();
                    if (streams[i] != null) {
                        streams[i].skipData(positionUs);
                        // Renderers are enabled with offset 0, so their timestamps equal media
                        // time; ExoPlayer adds a large renderer position offset (1,000,000,000,000
                        // µs for the first period).
                        r.enable(RendererConfiguration.DEFAULT, new app.format.TrackFormat[] {
                                selections[i].getFormat(0)}, streams[i], positionUs, false, true, positionUs, 0, id);
                    }
                }
            }
            List<media.TrackGroup2> reported = new ArrayList<>();
            for (int g = 0; g < groups.length; g++) {
                L.Y_2 group = groups[g] instanceof L.Y_2 ? (L.Y_2) groups[g] : new L.Y_2(groups[g].id,
                        groups[g].getFormat(0));
                reported.add(new L.d0_2(group, false, new int[] {support[g]}, new boolean[] {g == chosen}));
            }
            e0_2 tracks = new e0_2(reported);
            app.format.TrackFormat format = chosen < 0 ? null : groups[chosen].getFormat(0);
            mainHandler.post(() -> {
                if (!current()) {
                    return;
                }
                currentTracks = tracks;
                audioFormat = format;
                dispatch(l -> {
                    if (l instanceof L.P_2) {
                        ((L.P_2) l).onTracksChanged(tracks);
                    } else if (l instanceof media.EventListener) {
                        ((media.EventListener) l).onTracksChanged(tracks);
                    }
                });
            });
        }

        private app.selection.TrackSampleSource selection(media.TrackGroup group) {
            return new app.selection.TrackSampleSource() {
                @Override
                public media.TrackGroup getTrackGroup() {
                    return group;
                }

                @Override
                public int length() {
                    return 1;
                }

                @Override
                public app.format.TrackFormat getFormat(int index) {
                    return group.getFormat(0);
                }

                @Override
                public int getIndexInTrackGroup(int index) {
                    return 0;
                }
            };
        }

        /** Moves the state as the buffer, the duration and the renderers say. */
        private void update(long positionUs, long buffered, long bufferedUs) {
            long durationUs = loader.durationUs;
            boolean hasStreams = false;
            boolean ended = buffered == Long.MIN_VALUE;
            for (int i = 0; i < renderers.length; i++) {
                if (streams[i] != null) {
                    hasStreams = true;
                    ended &= ((BaseRenderer) renderers[i]).isEnded();
                }
            }
            // The position is in whole milliseconds and never passes the duration.
            boolean atEnd = buffered == Long.MIN_VALUE && (durationUs != TIME_UNSET ? positionUs / 1000 >= durationUs / 1000
                    : hasStreams && ended);
            boolean start = !hasStreams || buffered == Long.MIN_VALUE
                    || params(bufferedUs, firstFrameRendered, false);
            boolean stall = hasStreams && buffered != Long.MIN_VALUE && bufferedUs <= 0;
            app.hls.MediaPlaylist playlist = loader.playlist;
            mainHandler.post(() -> {
                if (!current()) {
                    return;
                }
                long durationMs = durationUs == TIME_UNSET ? TIME_UNSET : durationUs / 1000;
                bufferedPositionMs = buffered != Long.MIN_VALUE ? buffered / 1000
                        : durationMs != TIME_UNSET ? durationMs : getCurrentPosition();
                if (durationMs != Player.this.durationMs || playlist != manifest) {
                    Player.this.durationMs = durationMs;
                    manifest = playlist;
                    timelineChanged();
                }
                if (atEnd && playbackState != STATE_ENDED) {
                    setState(STATE_ENDED);
                } else if (playbackState == STATE_BUFFERING && start) {
                    onLoadFinished(uri, 0, null);
                } else if (playbackState == STATE_READY && stall && isPlaying()) {
                    setState(STATE_BUFFERING);
                }
            });
        }

        /** A failed load: reported at once; an error a second later unless a gated stream hides it. */
        private boolean failed() {
            IOException error = loader.error;
            // ExoPlayer raises a load error only once its LoadErrorHandlingPolicy stops retrying
            // (a retry count with growing delays), not after a fixed second.
            if (errorAtMs == 0) {
                errorAtMs = SystemClock.elapsedRealtime();
                reportLoadError(uri, error);
            }
            boolean fatal = groups == null || groups.length == 0;
            if (SystemClock.elapsedRealtime() - errorAtMs >= 1000) {
                for (app.source.SampleStream stream : streams) {
                    try {
                        if (stream != null) {
                            stream.maybeThrowError();
                        }
                    } catch (RuntimeException e) {
                        fatal = true;
                    }
                }
            }
            if (fatal) {
                mainHandler.post(() -> {
                    if (current()) {
                        onLoadFinished(uri, 0, error, false);
                    }
                });
            }
            return fatal;
        }
    }

    /** Opens the URI (through the given DataSource.Factory when there is one), reads the first bytes and closes
     *  it; returns the number of bytes read. */
    private long probe(Uri uri, Object dataSourceFactory) throws IOException {
        byte[] buffer = new byte[4096];
        String scheme = uri.getScheme() == null ? "file" : uri.getScheme();
        if (dataSourceFactory instanceof R.g_2) {
            R.h_2 source = ((R.g_2) dataSourceFactory).D();
            try {
                source.q(spec(uri));
                return readSome(source, buffer);
            } finally {
                source.close();
            }
        }
        if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            if (context == null) {
                throw new FileNotFoundException(uri.toString());
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            try {
                int n = in.read(buffer);
                return Math.max(0, n);
            } finally {
                in.close();
            }
        }
        app.datasource.Request source = new app.datasource.Request(userAgent(), 8000, 8000, true, null);
        source.context = context;
        try {
            source.q(spec(uri));
            return readSome(source, buffer);
        } finally {
            source.close();
        }
    }

    private static long readSome(R.h_2 source, byte[] buffer) throws IOException {
        int n = source.read(buffer, 0, buffer.length);
        return Math.max(0, n);
    }

    private static app.datasource.RequestSpec spec(Uri uri) {
        return new app.datasource.RequestSpec(uri, 0, 1, null, Collections.<String, String>emptyMap(), 0, -1, null, 0);
    }

    private String userAgent() {
        String app = context == null ? "ExoPlayer" : context.getPackageName();
        return app + " (Linux;Android " + android.os.Build.VERSION.RELEASE + ") AndroidXMedia3";
    }

    private void onLoadFinished(Uri uri, long bytesRead, IOException error) {
        onLoadFinished(uri, bytesRead, error, true);
    }

    private void onLoadFinished(Uri uri, long bytesRead, IOException error, boolean report) {
        loading = false;
        dispatch(l -> {
            if (l instanceof L.P_2) {
                ((L.P_2) l).onIsLoadingChanged(false);
            }
            if (l instanceof media.EventListener) {
                ((media.EventListener) l).onIsLoadingChanged(false);
            }
        });
        if (error != null) {
            if (report) {
                reportLoadError(uri, error);
            }
            // ExoPlayer also sends onPlayerErrorChanged with each error; only onPlayerError is
            // sent here.
            L_2 playbackError = new L_2("Source error", error, errorCodeOf(error));
            playerError = playbackError;
            boolean wasPlaying = isPlaying();
            basePositionMs = getCurrentPosition();
            baseRealtimeMs = SystemClock.elapsedRealtime();
            playbackState = STATE_IDLE;
            dispatch(l -> {
                if (l instanceof L.P_2) {
                    ((L.P_2) l).onPlayerError(playbackError);
                }
                if (l instanceof media.EventListener) {
                    ((media.EventListener) l).onPlayerError(playbackError);
                }
                if (l instanceof app.media.PlayerListener) {
                    ((app.media.PlayerListener) l).onPlayerError(playbackError);
                }
                if (l instanceof player.PlayerListener) {
                    ((player.PlayerListener) l).onPlayerError(playbackError);
                }
            });
            notifyState(STATE_IDLE);
            isPlayingChanged(wasPlaying);
            return;
        }
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
        setState(STATE_READY);
        // onRenderedFirstFrame is sent on the first READY after a load, whether or not the item
        // has video; ExoPlayer sends it only when a video or image renderer outputs a frame.
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            dispatch(l -> {
                if (l instanceof L.P_2) {
                    ((L.P_2) l).onRenderedFirstFrame();
                }
                if (l instanceof media.EventListener) {
                    ((media.EventListener) l).onRenderedFirstFrame();
                }
                if (l instanceof app.media.PlayerListener) {
                    ((app.media.PlayerListener) l).onRenderedFirstFrame();
                }
                if (l instanceof player.PlayerListener) {
                    ((player.PlayerListener) l).onRenderedFirstFrame();
                }
                callAnalytics(l, "onRenderedFirstFrame");
            });
        }
    }

    /** Tells analytics listeners (app.player.events.PlayerEventListener) about the failed load. */
    private void reportLoadError(Uri uri, IOException error) {
        long now = SystemClock.elapsedRealtime();
        k0.u_2 info = new k0.u_2(spec(uri), uri, now, now - loadStartedMs, 0);
        h0.g_2 data = new h0.g_2(1, -1, null, 0, null, TIME_UNSET, TIME_UNSET);
        dispatch(l -> {
            callAnalytics(l, "onLoadError", info, data, error);
        });
    }

    /** Calls a callback of an analytics listener (one implementing app.player.events.PlayerEventListener). */
    private static void callAnalytics(Object listener, String name, Object... args) {
        boolean analytics = false;
        // Media3's AnalyticsListener callbacks take an EventTime first (and onLoadError a trailing
        // wasCanceled flag); here a method is called only when its parameter count equals the
        // arguments given and each non-null argument fits its type, so onLoadError must take
        // exactly three parameters and onRenderedFirstFrame none.
        for (Class<?> c = listener.getClass(); c != null && !analytics; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (i.getName().equals("app.player.events.PlayerEventListener")) {
                    analytics = true;
                }
            }
        }
        if (!analytics) {
            return;
        }
        for (java.lang.reflect.Method m : listener.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != args.length) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            boolean fits = true;
            for (int i = 0; i < types.length; i++) {
                if (args[i] != null && !types[i].isInstance(args[i])) {
                    fits = false;
                }
            }
            if (fits) {
                try {
                    m.invoke(listener, args);
                } catch (ReflectiveOperationException e) {
                    android.util.Log.w("ExoPlayerImpl", "analytics listener failed", e);
                }
                return;
            }
        }
    }

    /** PlaybackException error codes for load failures. */
    public static int errorCodeOf(IOException e) {
        // The values are Media3's ERROR_CODE_IO_* codes (2004 bad HTTP status, 2005 file not
        // found, 2002 network timeout, 2001 connection failed, 2006 no permission, else 2000
        // unspecified), taken from the first matching cause in the chain rather than from the data
        // source exception's reason as ExoPlayer does.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof R.x_2) {
                return 2004;
            }
            if (t instanceof FileNotFoundException) {
                return 2005;
            }
            if (t instanceof SocketTimeoutException) {
                return 2002;
            }
            if (t instanceof UnknownHostException || t instanceof ConnectException) {
                return 2001;
            }
            if (t instanceof SecurityException) {
                return 2006;
            }
        }
        return 2000;
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        boolean wasPlaying = isPlaying();
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
        playbackState = state;
        notifyState(state);
        isPlayingChanged(wasPlaying);
    }

    private void notifyState(int state) {
        dispatch(l -> {
            if (l instanceof L.P_2) {
                ((L.P_2) l).onPlaybackStateChanged(state);
            }
            if (l instanceof media.EventListener) {
                ((media.EventListener) l).onPlaybackStateChanged(state);
            }
            if (l instanceof app.media.PlayerListener) {
                ((app.media.PlayerListener) l).onPlaybackStateChanged(state);
            }
            if (l instanceof player.PlayerListener) {
                ((player.PlayerListener) l).onPlaybackStateChanged(state);
            }
        });
    }

    private void isPlayingChanged(boolean wasPlaying) {
        boolean playing = isPlaying();
        if (playing == wasPlaying) {
            return;
        }
        dispatch(l -> {
            if (l instanceof L.P_2) {
                ((L.P_2) l).onIsPlayingChanged(playing);
            }
            if (l instanceof media.EventListener) {
                ((media.EventListener) l).onIsPlayingChanged(playing);
            }
            if (l instanceof app.media.PlayerListener) {
                ((app.media.PlayerListener) l).onIsPlayingChanged(playing);
            }
            if (l instanceof player.PlayerListener) {
                ((player.PlayerListener) l).onIsPlayingChanged(playing);
            }
        });
    }

    protected interface Call {
        void run(Object listener);
    }

    /** Calls each listener on the main looper (at once when already on it, in order). */
    protected final void dispatch(Call call) {
        // ExoPlayer's ListenerSet holds events raised inside a callback until the current round of
        // callbacks finishes; here a nested dispatch on the main looper runs at once, inside the
        // outer loop.
        final List<Object> snapshot = new ArrayList<>(listeners);
        Runnable r = () -> {
            for (Object l : snapshot) {
                if (!released && listeners.contains(l)) {
                    call.run(l);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** The system takes the decoder (a device reclaiming the codec): Media3 reports ERROR_CODE_DECODING_RESOURCES_RECLAIMED. */
    public final void reclaimDecoder() {
        L_2 reclaimed = new L_2("Decoder resources reclaimed", null, 4006);
        playerError = reclaimed;
        boolean wasPlaying = isPlaying();
        basePositionMs = getCurrentPosition();
        playbackState = STATE_IDLE;
        dispatch(l -> {
            if (l instanceof L.P_2) ((L.P_2) l).onPlayerError(reclaimed);
            if (l instanceof media.EventListener) ((media.EventListener) l).onPlayerError(reclaimed);
            if (l instanceof app.media.PlayerListener) ((app.media.PlayerListener) l).onPlayerError(reclaimed);
            if (l instanceof player.PlayerListener) ((player.PlayerListener) l).onPlayerError(reclaimed);
        });
        notifyState(STATE_IDLE);
        isPlayingChanged(wasPlaying);
    }
}
