// Stand-in for Media3's DefaultAudioSink (androidx.media3.exoplayer.audio.DefaultAudioSink), imported here as
// app.tasks.TranslateTask; the renderer reaches into its fields. Nothing is played: configure keeps the PCM
// format, handleBuffer takes every buffer whole and counts its frames, and the position is the media time of the
// frames taken (from the first buffer's time), so it advances only as audio is handed over.
package app.tasks;

import android.media.AudioTrack;

import java.nio.ByteBuffer;

public class TranslateTask {
    /** Guards pendingReleases and releaseExecutor: audio tracks are released on one shared thread. */
    public static final Object releaseLock = new Object();
    /** Tracks whose release is queued on releaseExecutor. */
    public static int pendingReleases;
    /** The shared release thread; shut down and cleared when the last pending release ends. */
    public static java.util.concurrent.ExecutorService releaseExecutor;

    /** Holds the clock the sink's position tracker uses. */
    public static final class PositionTracker {
        public app.dispatch.TimelineSource timelineSource = app.dispatch.TimelineSource.DEFAULT;
    }

    public SinkListener listener;
    public app.format.PlaybackParameters playbackParameters = app.format.PlaybackParameters.DEFAULT;
    public boolean externalSessionId;
    public boolean tunneling;
    public app.player.events.ResourceHolder resourceHolder;
    public final PositionTracker positionTracker = new PositionTracker();
    public boolean discontinuityPending;
    public boolean handledEndOfStream;
    public float volume = 1f;
    /** No platform track is created: stays null. */
    public AudioTrack audioTrack;
    public app.drm.SessionRef preferredDevice;
    public DeviceCallback deviceCallback;
    public int audioSessionId;
    public boolean skipSilenceEnabled;
    /** MediaPositionParameters (app.tasks.TimedEntry) to apply after draining / now. */
    public Object afterDrainEntry;
    public Object positionEntry;
    public app.format.AuxEffect auxEffect;
    public app.format.AudioAttributesValue audioAttributes = app.format.AudioAttributesValue.DEFAULT;

    private app.format.TrackFormat configuredFormat;
    private boolean playing;
    private long startMediaTimeUs = Long.MIN_VALUE;
    private long framesWritten;
    /** Every PCM frame taken since the sink was made. */
    public volatile long pcmFrames;

    public TranslateTask() {
    }

    /** 16-bit PCM (encoding 2) is supported. */
    public boolean supportsFormat(app.format.TrackFormat format) {
        return "audio/raw".equals(format.sampleMimeType) && format.pcmEncoding == 2;
    }

    public void configure(app.format.TrackFormat format, int[] outputChannels) throws SinkConfigException {
        if (!supportsFormat(format) || format.sampleRate <= 0 || format.channelCount <= 0) {
            throw new SinkConfigException("Unsupported format: " + format, format, false);
        }
        configuredFormat = format;
    }

    public boolean isInitialized() {
        return configuredFormat != null;
    }

    public boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs, int encodedAccessUnitCount)
            throws SinkInitException, SinkWriteException {
        if (configuredFormat == null) {
            throw new SinkInitException("sink not configured", null, false);
        }
        if (startMediaTimeUs == Long.MIN_VALUE || discontinuityPending) {
            startMediaTimeUs = presentationTimeUs;
            framesWritten = 0;
            discontinuityPending = false;
        }
        int bytes = buffer.remaining();
        framesWritten += bytes / (2L * configuredFormat.channelCount);
        pcmFrames += bytes / (2L * configuredFormat.channelCount);
        buffer.position(buffer.limit());
        handledEndOfStream = false;
        return true;
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void playToEndOfStream() throws SinkWriteException {
        handledEndOfStream = true;
    }

    /** Everything handed over is taken at once, so nothing is ever pending. */
    public boolean hasPendingData() {
        return false;
    }

    /** Media time of the frames taken so far, or Long.MIN_VALUE before the first buffer. */
    public long getCurrentPositionUs() {
        if (configuredFormat == null || startMediaTimeUs == Long.MIN_VALUE) {
            return Long.MIN_VALUE;
        }
        return startMediaTimeUs + framesWritten * 1000000L / configuredFormat.sampleRate;
    }

    public void setPlaybackParameters(media.PlaybackRate parameters) {
        this.playbackParameters = new app.format.PlaybackParameters(
                Math.max(0.1f, Math.min(8f, parameters.speed)), Math.max(0.1f, Math.min(8f, parameters.pitch)));
    }

    public boolean useTrackPlaybackParameters() {
        return tunneling;
    }

    public void setAuxEffect(app.format.AuxEffect auxEffect) {
        this.auxEffect = auxEffect;
    }

    public void setAudioAttributes(app.format.AudioAttributesValue audioAttributes) {
        if (audioAttributes != null && !audioAttributes.equals(this.audioAttributes)) {
            this.audioAttributes = audioAttributes;
            flush();
        }
    }

    public void flush() {
        startMediaTimeUs = Long.MIN_VALUE;
        framesWritten = 0;
        handledEndOfStream = false;
    }

    public void reset() {
        flush();
        configuredFormat = null;
        playing = false;
    }
}
