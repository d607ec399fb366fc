// Stand-in for Media3's BaseRenderer (androidx.media3.exoplayer.BaseRenderer), imported here as
// app.player.BaseRenderer. Holds the renderer's state and stream and runs the lifecycle calls (init, enable,
// start, stop, resetPosition, disable) into the subclass's on* methods; readSource reads from the stream.
package app.player;

public abstract class BaseRenderer {
    public static final int STATE_DISABLED = 0;
    public static final int STATE_ENABLED = 1;
    public static final int STATE_STARTED = 2;

    public final int trackType;
    public final app.input.FormatHolder formatHolder = new app.input.FormatHolder();
    public RendererConfiguration configuration;
    public app.player.events.ResourceHolder resourceHolder;
    public app.dispatch.TimelineSource timelineSource;
    public int index;
    public int state;
    public app.source.SampleStream stream;
    public app.format.TrackFormat[] streamFormats;
    public long streamOffsetUs;
    public long lastResetPositionUs;
    public long readingPositionUs = Long.MIN_VALUE;
    public boolean streamIsFinal;

    public BaseRenderer(int trackType) {
        this.trackType = trackType;
    }

    public final int getTrackType() {
        return trackType;
    }

    public abstract String getName();

    public abstract int supportsFormat(app.format.TrackFormat format);

    public Renderer getMediaClock() {
        return null;
    }

    public abstract void render(long positionUs, long elapsedRealtimeUs);

    public abstract boolean isReady();

    public abstract boolean isEnded();

    public void handleMessage(int messageType, Object message) {
    }

    protected void onEnabled(boolean joining, boolean mayRenderStartOfStream) {
    }

    protected void onStreamChanged(app.format.TrackFormat[] formats, long startPositionUs, long offsetUs,
                                   app.source.MediaPeriodId mediaPeriodId) {
    }

    protected void onPositionReset(long positionUs, boolean joining) {
    }

    protected void onStarted() {
    }

    protected void onStopped() {
    }

    protected void onDisabled() {
    }

    // ---- lifecycle, as the player drives it

    public final void init(int index, app.player.events.ResourceHolder playerId, app.dispatch.TimelineSource clock) {
        this.index = index;
        this.resourceHolder = playerId;
        this.timelineSource = clock;
    }

    public final void enable(RendererConfiguration configuration, app.format.TrackFormat[] formats,
                             app.source.SampleStream stream, long positionUs, boolean joining,
                             boolean mayRenderStartOfStream, long startPositionUs, long offsetUs,
                             app.source.MediaPeriodId mediaPeriodId) {
        if (state != STATE_DISABLED) {
            throw new IllegalStateException("state " + state);
        }
        this.configuration = configuration;
        this.state = STATE_ENABLED;
        onEnabled(joining, mayRenderStartOfStream);
        replaceStream(formats, stream, startPositionUs, offsetUs, mediaPeriodId);
        resetPosition(positionUs, joining);
    }

    public final void replaceStream(app.format.TrackFormat[] formats, app.source.SampleStream stream,
                                    long startPositionUs, long offsetUs, app.source.MediaPeriodId mediaPeriodId) {
        // Media3 rejects a stream replacement after setCurrentStreamFinal with
        // IllegalStateException; here the final flag is just cleared.
        this.stream = stream;
        this.streamFormats = formats;
        this.streamOffsetUs = offsetUs;
        this.streamIsFinal = false;
        if (readingPositionUs == Long.MIN_VALUE) {
            readingPositionUs = startPositionUs;
        }
        onStreamChanged(formats, startPositionUs, offsetUs, mediaPeriodId);
    }

    public final void start() {
        if (state != STATE_ENABLED) {
            throw new IllegalStateException("state " + state);
        }
        state = STATE_STARTED;
        onStarted();
    }

    /**
     * Media3 throws IllegalStateException unless the renderer is started; here stop in any other
     * state does nothing.
     */
    public final void stop() {
        if (state == STATE_STARTED) {
            state = STATE_ENABLED;
            onStopped();
        }
    }

    public final void resetPosition(long positionUs, boolean joining) {
        streamIsFinal = false;
        lastResetPositionUs = positionUs;
        readingPositionUs = positionUs;
        onPositionReset(positionUs, joining);
    }

    public final void setCurrentStreamFinal() {
        streamIsFinal = true;
    }

    public final void disable() {
        // Media3 requires STATE_ENABLED here and also clears the format holder; this returns
        // quietly when already disabled and disables a started renderer directly.
        if (state == STATE_DISABLED) {
            return;
        }
        state = STATE_DISABLED;
        stream = null;
        streamFormats = null;
        streamIsFinal = false;
        onDisabled();
    }

    public final int getState() {
        return state;
    }

    public final boolean hasReadStreamToEnd() {
        return readingPositionUs == Long.MIN_VALUE;
    }

    /** Reads from the stream; an end-of-stream buffer marks the stream read to its end. */
    protected final int readSource(app.format.FormatHolder formatHolder, app.decoder.DecoderInputBuffer buffer,
                                   int readFlags) {
        // Media3 fails on a null stream instead of reporting nothing read (-3), and on a format
        // read (-5) it also offsets the format's subsample timestamps, which is not done here.
        if (stream == null) {
            return -3;
        }
        int result = stream.readData(formatHolder, buffer, readFlags);
        if (result == -4) {
            if (buffer.isEndOfStream()) {
                readingPositionUs = Long.MIN_VALUE;
                return streamIsFinal ? -4 : -3;
            }
            buffer.timeUs += streamOffsetUs;
            readingPositionUs = Math.max(readingPositionUs, buffer.timeUs);
        }
        return result;
    }

    protected final UnsupportedFormatException createRendererException(Throwable cause, app.format.TrackFormat format,
                                                                       boolean isRecoverable, int errorCode) {
        int support = 4;
        if (format != null) {
            try {
                support = supportsFormat(format) & 7;
            } catch (RuntimeException ignored) {
                support = 4;
            }
        }
        return new UnsupportedFormatException(getName() + " error", cause, errorCode, getName(), index, format,
                support, isRecoverable);
    }

    /** RendererCapabilities.create: format support in the low bits, then adaptive, tunneling, hardware, decoder. */
    public static int createCapabilities(int formatSupport, int adaptiveSupport, int tunnelingSupport,
                                         int hardwareAccelerationSupport) {
        return formatSupport | adaptiveSupport | tunnelingSupport | hardwareAccelerationSupport;
    }
}
