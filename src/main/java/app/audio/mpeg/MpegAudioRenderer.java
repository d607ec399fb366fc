package app.audio.mpeg;

import app.format.AudioAttributesValue;
import app.format.AuxEffect;
import app.format.MimeTypeUtil;
import app.format.PlaybackParameters;
import app.format.TrackFormat;
import app.format.TrackFormatBuilder;

import app.dispatch.AudioUtils;
import app.dispatch.Logger2;
import app.dispatch.TimelineSource;

import app.player.AudioSink;
import app.player.BaseRenderer;
import app.player.BufferStats;
import app.player.DecoderInfo;
import app.player.Renderer;
import app.player.RendererConfiguration;
import app.player.TaggedRunnable;
import app.player.UnsupportedFormatException;
import app.player.events.ResourceHolder;

import app.input.FormatHolder;

import app.source.MediaPeriodId;

import app.tasks.DeviceCallback;
import app.tasks.EventTask;
import app.tasks.SessionController;
import app.tasks.SinkConfigException;
import app.tasks.SinkInitException;
import app.tasks.SinkListener;
import app.tasks.SinkWriteException;
import app.tasks.TimedEntry;
import app.tasks.TranslateTask;

import app.decoder.DecoderException;
import app.decoder.DecoderInputBuffer;
import app.decoder.DecoderOutputBuffer;

import app.codec.AudioDecoderAdapter;

import app.drm.SessionRef;

import app.util.FileAgeKeyExtractor;

import android.media.AudioDeviceInfo;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;

public final class MpegAudioRenderer extends BaseRenderer implements Renderer {
    public final SessionController eventDispatcher;
    public final TranslateTask audioSink;
    /**
     * Scratch buffer handed to readSource only by render, while no input format has been read yet.
     */
    public final DecoderInputBuffer noDataBuffer;
    public BufferStats decoderCounters;
    public TrackFormat inputFormat;
    public int encoderDelay;
    public int encoderPadding;
    public AudioDecoderAdapter audioDecoder;
    public DecoderInputBuffer pendingInputBuffer;
    public DecoderOutputBuffer outputBuffer;
    /**
     * 0 means no pending rebuild; 1 means feedInput must next queue an end-of-stream buffer; 2
     * means that buffer was queued and drainOutput rebuilds the decoder when it comes out. While
     * it is 2, feedInput queues nothing.
     */
    public int decoderReinitState;
    /**
     * Set once a sample has been queued since the decoder was created or flushed; decides whether
     * a format change can rebuild the decoder at once or must drain first.
     */
    public boolean hasQueuedInput;
    public long positionUs;
    /**
     * When set, the next sink position is taken as is instead of being kept from going backwards,
     * so a seek can move the position earlier.
     */
    public boolean positionResetPending;
    public boolean streamEndReported;
    public boolean inputEnded;
    public boolean outputEnded;
    public SessionRef pendingDrmSession;
    public SessionRef currentDrmSession;
    /**
     * When set, drainOutput configures the sink from the decoder's actual output before handing it
     * the next buffer.
     */
    public boolean formatChangePending;
    /**
     * -9223372036854775807L is the unset marker; onStreamChanged sets the start directly only
     * while this holds that value.
     */
    public long streamStartUs;
    public int pendingStreamOffsets;
    /**
     * First-in, first-out queue of up to 10 start positions for streams that follow the current
     * one, with pendingStreamOffsets entries in use from index 0.
     */
    public final long[] streamOffsets;
    /**
     * Cleared on each stream change so feedInput tags the next sample with flag 134217728, which
     * drainOutput uses to move to the next queued offset.
     */
    public boolean firstBufferFlagSent;
    /**
     * Timestamps of the newest queued sample and of the last sample known to end the stream;
     * releaseDecoder resets both to the unset marker.
     */
    public long lastInputTimestampUs;
    public long lastBufferTimeUs;

    /**
     * Registers a SinkListener bound to this renderer on the sink, so sink callbacks reach this
     * instance.
     */
    public MpegAudioRenderer(Handler handler, AudioSink audioEventListener, TranslateTask audioSink) {
        super(1);
        this.eventDispatcher = new SessionController(handler, audioEventListener, 0);
        this.audioSink = audioSink;
        audioSink.listener = new SinkListener(this);
        this.noDataBuffer = new DecoderInputBuffer(0);
        this.decoderReinitState = 0;
        this.formatChangePending = true;
        setStartPositionUs(-9223372036854775807L);
        this.streamOffsets = new long[10];
        this.lastInputTimestampUs = -9223372036854775807L;
        this.lastBufferTimeUs = -9223372036854775807L;
    }

    @Override
    public final int supportsFormat(TrackFormat format) {
        int support;
        if (!MimeTypeUtil.isAudio(format.sampleMimeType)) {
            return createCapabilities(0, 0, 0, 0);
        }
        String mimeType = format.sampleMimeType;
        boolean isMpeg = "audio/mpeg-L1".equals(mimeType) || "audio/mpeg-L2".equals(mimeType);
        if (isMpeg) {
            if (format.cryptoType == 0) {
                TrackFormatBuilder pcmBuilder = new TrackFormatBuilder();
                pcmBuilder.sampleMimeType = MimeTypeUtil.normalize("audio/raw");
                // Unknown rate or channel count is checked as 48000 Hz stereo, so a format that
                // omits them is still judged against the sink.
                pcmBuilder.sampleRate = format.sampleRate > 0 ? format.sampleRate : 48000;
                pcmBuilder.channelCount = format.channelCount > 0 ? format.channelCount : 2;
                pcmBuilder.pcmEncoding = 2;
                TrackFormat pcmFormat = new TrackFormat(pcmBuilder);
                support = this.audioSink.supportsFormat(pcmFormat) ? 4 : 1;
            } else {
                support = 2;
            }
        } else {
            support = 0;
        }
        // Levels up to 2 go through createCapabilities; level 4 is returned directly as 4 | 168,
        // which is 172.
        return support <= 2 ? createCapabilities(support, 0, 0, 0) : support | 168;
    }

    @Override
    public final Renderer getMediaClock() {
        return this;
    }

    @Override
    public final String getName() {
        return "GoldMpegLayerAudio";
    }

    @Override
    public final PlaybackParameters getPlaybackParameters() {
        return this.audioSink.playbackParameters;
    }

    /**
     * Starts new counters and posts them, brings the sink's tunneling flag in line with the
     * configuration, and gives the sink the resource holder and timeline.
     */
    @Override
    public final void onEnabled(boolean offloadSchedulingEnabled, boolean isRebuffering) {
        this.decoderCounters = new BufferStats();
        SessionController dispatcher = this.eventDispatcher;
        Handler handler = dispatcher.handler;
        if (handler != null) {
            handler.post(new EventTask(dispatcher, this.decoderCounters, 4));
        }
        RendererConfiguration configuration = this.configuration;
        // getClass() on a null field throws NullPointerException here, so a missing configuration,
        // holder or timeline fails at once.
        configuration.getClass();
        boolean tunneling = configuration.tunneling;
        TranslateTask sink = this.audioSink;
        // The sink is flushed only when its tunneling flag actually changes; tunneling also
        // requires an external audio session id, checked by Logger2.checkState.
        if (tunneling) {
            Logger2.checkState(sink.externalSessionId);
            if (!sink.tunneling) {
                sink.tunneling = true;
                sink.flush();
            }
        } else if (sink.tunneling) {
            sink.tunneling = false;
            sink.flush();
        }
        ResourceHolder playbackListener = this.resourceHolder;
        playbackListener.getClass();
        sink.resourceHolder = playbackListener;
        TimelineSource timeline = this.timelineSource;
        timeline.getClass();
        sink.positionTracker.timelineSource = timeline;
    }

    /**
     * Flushes the sink and clears end and silence flags; positionResetPending lets the next
     * position read jump back to the new point.
     */
    @Override
    public final void onPositionReset(long positionUs, boolean wasReset) {
        this.audioSink.flush();
        this.positionUs = positionUs;
        this.streamEndReported = false;
        this.positionResetPending = true;
        this.inputEnded = false;
        this.outputEnded = false;
        if (this.audioDecoder != null) {
            // A staged rebuild was in progress, so the old decoder is thrown away and a new one
            // built for the new format instead of flushed.
            if (this.decoderReinitState != 0) {
                releaseDecoder();
                createDecoder();
                return;
            }
            this.pendingInputBuffer = null;
            DecoderOutputBuffer mpegOutput = this.outputBuffer;
            if (mpegOutput != null) {
                mpegOutput.release();
                this.outputBuffer = null;
            }
            AudioDecoderAdapter mpegDecoder = this.audioDecoder;
            mpegDecoder.getClass();
            mpegDecoder.flush();
            AudioDecoderAdapter mpegDecoder2 = this.audioDecoder;
            // The flushed decoder is told where output should start, using the base class's last
            // reset position.
            mpegDecoder2.setOutputStartTimeUs(this.lastResetPositionUs);
            this.hasQueuedInput = false;
        }
    }

    @Override
    public final void onStarted() {
        this.audioSink.play();
    }

    @Override
    public final void onStopped() {
        updatePosition();
        this.audioSink.pause();
    }

    /**
     * Once output has ended only the sink is drained; otherwise a format is read if needed, the
     * decoder is created, and output is drained before input is fed so decoder buffers free up.
     * Sink and decoder errors become renderer exceptions with error codes 4003, 5001 or 5002.
     */
    @Override
    public final void render(long positionUs, long elapsedRealtimeUs2) {
        try {
        if (this.outputEnded) {
            try {
                this.audioSink.playToEndOfStream();
                return;
            } catch (SinkWriteException exception) {
                throw createRendererException(exception, exception.format, exception.isRecoverable, 5002);
            }
        }
        if (this.inputFormat == null) {
            FormatHolder formatInput = this.formatHolder;
            formatInput.clear();
            this.noDataBuffer.clear();
            // -5 means a format was read and -4 means a buffer was read, which before any format
            // must be end of stream; any other result means nothing is available yet.
            int formatResult = readSource(formatInput, this.noDataBuffer, 2);
            if (formatResult == -5) {
                onInputFormatRead(formatInput);
            } else if (formatResult == -4) {
                Logger2.checkState(this.noDataBuffer.hasFlag(4));
                this.inputEnded = true;
                try {
                    this.outputEnded = true;
                    this.audioSink.playToEndOfStream();
                    return;
                } catch (SinkWriteException exception2) {
                    throw createRendererException(exception2, null, false, 5002);
                }
            } else {
                return;
            }
        }
        createDecoder();
        if (this.audioDecoder != null) {
            try {
                Trace.beginSection("drainAndFeed");
                // drainOutput returns true only when a whole buffer went to the sink, so this loop
                // stops when the decoder has nothing ready or the sink is full.
                do {
                } while (drainOutput());
                // feedInput returns true while it queued a sample or read a new format, so this
                // keeps feeding until the source or decoder has no room.
                while (feedInput()) {
                }
                Trace.endSection();
                synchronized (this.decoderCounters) {
                }
            } catch (DecoderException exception3) {
                Logger2.error("Audio codec error", exception3);
                SessionController dispatcher = this.eventDispatcher;
                Handler handler = dispatcher.handler;
                if (handler != null) {
                    handler.post(new EventTask(dispatcher, exception3, 0));
                }
                throw createRendererException(exception3, this.inputFormat, false, 4003);
            } catch (SinkConfigException exception4) {
                throw createRendererException(exception4, exception4.format, false, 5001);
            } catch (SinkInitException exception5) {
                throw createRendererException(exception5, exception5.format, exception5.isRecoverable, 5001);
            } catch (SinkWriteException exception6) {
                throw createRendererException(exception6, exception6.format, exception6.isRecoverable, 5002);
            }
        }
        } catch (Throwable th) {
            // Checked exceptions from the body pass through unchanged as though unchecked.
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Stores the start position for the current stream; the unset marker means no stream has
     * started.
     */
    public final void setStartPositionUs(long positionUs) {
        this.streamStartUs = positionUs;
        if (positionUs != -9223372036854775807L) {
            this.audioSink.getClass();
        }
    }

    /**
     * Queues at most one sample per call and returns true when the caller may try again. It stops
     * with false when there is no decoder, a rebuild is waiting for end of stream, input has
     * ended, the decoder has no free buffer or the source has no data. A buffer that could not be
     * filled stays in pendingInputBuffer for the next call.
     */
    public final boolean feedInput() {
        AudioDecoderAdapter mpegDecoder = this.audioDecoder;
        if (mpegDecoder != null && this.decoderReinitState != 2 && !this.inputEnded) {
            if (this.pendingInputBuffer == null) {
                this.pendingInputBuffer = mpegDecoder.dequeueInputBuffer();
                if (this.pendingInputBuffer == null) {
                    return false;
                }
            }
            // Staged rebuild: the free buffer is sent with flags set to 4 only, marking end of
            // stream, so the decoder emits everything queued before the new format is applied.
            if (this.decoderReinitState == 1) {
                DecoderInputBuffer eosBuffer = this.pendingInputBuffer;
                eosBuffer.flags = 4;
                AudioDecoderAdapter mpegDecoder2 = this.audioDecoder;
                mpegDecoder2.getClass();
                mpegDecoder2.queueInputBuffer(eosBuffer);
                this.pendingInputBuffer = null;
                this.decoderReinitState = 2;
                return false;
            }
            FormatHolder formatInput = this.formatHolder;
            formatInput.clear();
            int readResult = readSource(formatInput, this.pendingInputBuffer, 0);
            // A new format returns true so the caller tries again, now with the updated format.
            if (readResult == -5) {
                onInputFormatRead(formatInput);
                return true;
            }
            if (readResult == -4) {
                // End of stream is passed to the decoder so its last output carries flag 4, which
                // makes drainOutput end playback.
                if (this.pendingInputBuffer.hasFlag(4)) {
                    this.inputEnded = true;
                    this.lastBufferTimeUs = this.lastInputTimestampUs;
                    AudioDecoderAdapter mpegDecoder3 = this.audioDecoder;
                    DecoderInputBuffer finalBuffer = this.pendingInputBuffer;
                    mpegDecoder3.getClass();
                    mpegDecoder3.queueInputBuffer(finalBuffer);
                    this.pendingInputBuffer = null;
                    return false;
                }
                // Only the first sample after a stream change gets flag 134217728.
                if (!this.firstBufferFlagSent) {
                    this.firstBufferFlagSent = true;
                    this.pendingInputBuffer.addFlag(134217728);
                }
                long bufferTimeUs = this.pendingInputBuffer.timeUs;
                this.lastInputTimestampUs = bufferTimeUs;
                // When the source has been read to its end, or the sample has flag 536870912, this
                // sample's time is recorded as the last one.
                if (hasReadStreamToEnd() || this.pendingInputBuffer.hasFlag(536870912)) {
                    this.lastBufferTimeUs = bufferTimeUs;
                }
                this.pendingInputBuffer.flip();
                DecoderInputBuffer inputBuffer = this.pendingInputBuffer;
                inputBuffer.format = this.inputFormat;
                AudioDecoderAdapter mpegDecoder4 = this.audioDecoder;
                mpegDecoder4.getClass();
                mpegDecoder4.queueInputBuffer(inputBuffer);
                this.hasQueuedInput = true;
                this.decoderCounters.queuedInputBufferCount++;
                this.pendingInputBuffer = null;
                return true;
            }
            // -3 means no data now; if the source is already read to its end, the last queued
            // sample's time becomes the final one.
            if (readResult == -3) {
                if (hasReadStreamToEnd()) {
                    this.lastBufferTimeUs = this.lastInputTimestampUs;
                }
                return false;
            }
            throw new IllegalStateException();
        }
        return false;
    }

    /**
     * Moves at most one decoded buffer into the sink per call and returns true only if it was
     * fully accepted. A buffer the sink refuses stays in outputBuffer and is offered again on the
     * next call without dequeuing a new one. End-of-stream output either completes a staged
     * rebuild or ends playback.
     */
    public final boolean drainOutput() throws UnsupportedFormatException, SinkConfigException, SinkInitException, SinkWriteException, DecoderException {
        DecoderOutputBuffer mpegOutput = this.outputBuffer;
        TranslateTask sink = this.audioSink;
        if (mpegOutput == null) {
            DecoderOutputBuffer dequeuedOutput = this.audioDecoder.dequeueOutputBuffer();
            this.outputBuffer = dequeuedOutput;
            if (dequeuedOutput == null) {
                return false;
            }
            int dropped = dequeuedOutput.skippedOutputBufferCount;
            // Output the decoder skipped is counted and marks a discontinuity in the sink.
            if (dropped > 0) {
                this.decoderCounters.skippedOutputBufferCount += dropped;
                sink.discontinuityPending = true;
            }
            // Output that starts a new stream moves on to the next queued stream offset.
            if (this.outputBuffer.hasFlag(134217728)) {
                sink.discontinuityPending = true;
                if (this.pendingStreamOffsets != 0) {
                    long nextOffset = this.streamOffsets[0];
                    setStartPositionUs(nextOffset);
                    int remaining = this.pendingStreamOffsets - 1;
                    this.pendingStreamOffsets = remaining;
                    // Shifts the queue left by one; for example with three offsets a, b, c, a
                    // becomes the start, the count drops to 2 and the array begins b, c.
                    System.arraycopy(this.streamOffsets, 1, this.streamOffsets, 0, remaining);
                }
            }
        }
        if (this.outputBuffer.hasFlag(4)) {
            // The end of stream came from a staged rebuild, so the decoder is rebuilt for the new
            // format and the sink is reconfigured before the next output.
            if (this.decoderReinitState == 2) {
                releaseDecoder();
                createDecoder();
                this.formatChangePending = true;
                return false;
            }
            this.outputBuffer.release();
            this.outputBuffer = null;
            try {
                this.outputEnded = true;
                sink.playToEndOfStream();
                return false;
            } catch (SinkWriteException exception2) {
                throw createRendererException(exception2, exception2.format, exception2.isRecoverable, 5002);
            }
        }
        // The sink format uses the rate and channel count the decoder last decoded, not the
        // container's values, with delay, padding and labels copied from the input format.
        if (this.formatChangePending) {
            AudioDecoderAdapter mpegDecoder = this.audioDecoder;
            TrackFormatBuilder pcmBuilder = new TrackFormatBuilder();
            pcmBuilder.sampleMimeType = MimeTypeUtil.normalize("audio/raw");
            pcmBuilder.sampleRate = mpegDecoder.sampleDecoder.sampleRate;
            pcmBuilder.channelCount = mpegDecoder.sampleDecoder.channelCount;
            pcmBuilder.pcmEncoding = 2;
            TrackFormatBuilder outBuilder = new TrackFormat(pcmBuilder).buildUpon();
            outBuilder.encoderDelay = this.encoderDelay;
            outBuilder.encoderPadding = this.encoderPadding;
            outBuilder.metadata = this.inputFormat.metadata;
            outBuilder.id = this.inputFormat.id;
            outBuilder.label = this.inputFormat.label;
            outBuilder.labels = FileAgeKeyExtractor.copyOf(this.inputFormat.labels);
            outBuilder.language = this.inputFormat.language;
            outBuilder.selectionFlags = this.inputFormat.selectionFlags;
            outBuilder.roleFlags = this.inputFormat.roleFlags;
            sink.configure(new TrackFormat(outBuilder), null);
            this.formatChangePending = false;
        }
        DecoderOutputBuffer mpegOutput2 = this.outputBuffer;
        // false means the sink cannot take the data now.
        if (sink.handleBuffer(mpegOutput2.data, mpegOutput2.timeUs, 1)) {
            this.decoderCounters.renderedOutputBufferCount++;
            this.outputBuffer.release();
            this.outputBuffer = null;
            return true;
        }
        long timeUs = this.outputBuffer.timeUs;
        return false;
    }

    /**
     * Does nothing when a decoder exists. Otherwise it moves the pending DRM session into current
     * and builds a decoder only when there is no session, the session has a crypto config, or the
     * session has reported an error; in other cases it returns without a decoder and render skips
     * decoding until a later call.
     */
    public final void createDecoder() {
        try {
        SessionController dispatcher = this.eventDispatcher;
        if (this.audioDecoder == null) {
            SessionRef drmSession = this.pendingDrmSession;
            SessionRef.replace(this.currentDrmSession, drmSession);
            this.currentDrmSession = drmSession;
            // The decoder is only created once the session is usable or has reported an error.
            if (drmSession == null || drmSession.getCryptoConfig() != null || this.currentDrmSession.getError() != null) {
                try {
                    // Wall-clock times around creation are posted with the decoder name as an
                    // initialization event.
                    long createStartMs = SystemClock.elapsedRealtime();
                    Trace.beginSection("createAudioDecoder");
                    this.audioDecoder = new AudioDecoderAdapter(this.inputFormat);
                    this.audioDecoder.setOutputStartTimeUs(this.lastResetPositionUs);
                    Trace.endSection();
                    long createElapsedMs = SystemClock.elapsedRealtime();
                    this.audioDecoder.getClass();
                    long createDurationMs = createElapsedMs - createStartMs;
                    Handler handler = dispatcher.handler;
                    if (handler != null) {
                        handler.post(new EventTask(dispatcher, "jlayer-mpeg-layer12", createElapsedMs, createDurationMs));
                    }
                    this.decoderCounters.decoderInitCount++;
                    return;
                } catch (DecoderException exception) {
                    Logger2.error("Audio codec error", exception);
                    Handler handler = dispatcher.handler;
                    if (handler != null) {
                        handler.post(new EventTask(dispatcher, exception, 0));
                    }
                    throw createRendererException(exception, this.inputFormat, false, 4001);
                } catch (OutOfMemoryError error) {
                    throw createRendererException(error, this.inputFormat, false, 4001);
                }
            }
        }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Drops buffers and staged-rebuild state, resets timestamps to unset, releases the decoder
     * with a release event, and lets go of the current DRM session. The pending session is kept,
     * so the next createDecoder picks it up.
     */
    public final void releaseDecoder() {
        this.pendingInputBuffer = null;
        this.outputBuffer = null;
        this.decoderReinitState = 0;
        this.hasQueuedInput = false;
        this.lastInputTimestampUs = -9223372036854775807L;
        this.lastBufferTimeUs = -9223372036854775807L;
        if (this.audioDecoder != null) {
            this.decoderCounters.decoderReleaseCount++;
            this.audioDecoder.release();
            this.audioDecoder.getClass();
            SessionController dispatcher = this.eventDispatcher;
            Handler handler = dispatcher.handler;
            if (handler != null) {
                handler.post(new EventTask(dispatcher, "jlayer-mpeg-layer12", 3));
            }
            this.audioDecoder = null;
        }
        // SessionRef.replace is given the old and new session, here dropping the current one.
        SessionRef.replace(this.currentDrmSession, null);
        this.currentDrmSession = null;
    }

    /**
     * Stores the new format, its DRM session and its encoder delay and padding, then creates the
     * decoder if none exists or decides whether the existing one must be rebuilt. Each path posts
     * a format event to the dispatcher.
     */
    public final void onInputFormatRead(FormatHolder formatHolder) {
        TrackFormat newFormat = formatHolder.format;
        newFormat.getClass();
        SessionRef drmSession = (SessionRef) formatHolder.drmSession;
        SessionRef.replace(this.pendingDrmSession, drmSession);
        this.pendingDrmSession = drmSession;
        TrackFormat oldFormat = this.inputFormat;
        this.inputFormat = newFormat;
        this.encoderDelay = newFormat.encoderDelay;
        this.encoderPadding = this.inputFormat.encoderPadding;
        SessionController dispatcher = this.eventDispatcher;
        // With no decoder yet the format event carries no DecoderInfo.
        if (this.audioDecoder == null) {
            createDecoder();
            TrackFormat logFormat = this.inputFormat;
            Handler handler = dispatcher.handler;
            if (handler != null) {
                handler.post(new TaggedRunnable(1, dispatcher, logFormat, null));
                return;
            }
            return;
        }
        // The last DecoderInfo argument is 1 when the DRM session is unchanged and 128 when it
        // differs.
        DecoderInfo decoderInfo = (this.currentDrmSession == drmSession) ? new DecoderInfo("jlayer-mpeg-layer12", oldFormat, newFormat, 0, 1) : new DecoderInfo("jlayer-mpeg-layer12", oldFormat, newFormat, 0, 128);
        // A result of 0 means the decoder is not reused; with nothing queued it is rebuilt at
        // once, otherwise decoderReinitState 1 starts the staged rebuild through feedInput and
        // drainOutput.
        if (decoderInfo.result == 0) {
            if (!this.hasQueuedInput) {
                releaseDecoder();
                createDecoder();
                this.formatChangePending = true;
            } else {
                this.decoderReinitState = 1;
            }
        }
        TrackFormat logFormat2 = this.inputFormat;
        Handler handler = dispatcher.handler;
        if (handler != null) {
            handler.post(new TaggedRunnable(1, dispatcher, logFormat2, decoderInfo));
        }
    }

    /**
     * Ready when the sink still holds data, or when a format is known and either the source can
     * supply more or a decoded buffer waits for the sink.
     */
    @Override
    public final boolean isReady() {
        if (!this.audioSink.hasPendingData()) {
            if (this.inputFormat != null) {
                // After the stream has been read to its end, readiness follows streamIsFinal
                // instead of the stream.
                boolean isSourceReady = hasReadStreamToEnd() ? this.streamIsFinal : this.stream.isReady();
                return isSourceReady || this.outputBuffer != null;
            }
            return false;
        }
        return true;
    }

    /**
     * Clears the format and start position, drops both DRM sessions, releases the decoder and
     * resets the sink.
     */
    @Override
    public final void onDisabled() {
        SessionController dispatcher = this.eventDispatcher;
        this.inputFormat = null;
        this.formatChangePending = true;
        setStartPositionUs(-9223372036854775807L);
        this.streamEndReported = false;
        try {
            SessionRef.replace(this.pendingDrmSession, null);
            this.pendingDrmSession = null;
            releaseDecoder();
            this.audioSink.reset();
        } finally {
            dispatcher.disabled(this.decoderCounters);
        }
    }

    /**
     * Ended only after output end of stream, and once the sink was never initialized or has
     * handled end of stream with nothing left to play.
     */
    @Override
    public final boolean isEnded() {
        if (this.outputEnded) {
            TranslateTask sink = this.audioSink;
            if (!sink.isInitialized() || (sink.handledEndOfStream && !sink.hasPendingData())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The position is refreshed from the sink only while state is 2; otherwise the last stored
     * value is returned.
     */
    @Override
    public final long getPositionUs() {
        if (this.state == 2) {
            updatePosition();
        }
        return this.positionUs;
    }

    @Override
    public final void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.audioSink.setPlaybackParameters(playbackParameters);
    }

    /**
     * Long.MIN_VALUE from the sink means no position is available and the stored one is kept.
     */
    public final void updatePosition() {
        isEnded();
        long audioTrackPositionUs = this.audioSink.getCurrentPositionUs();
        if (audioTrackPositionUs != Long.MIN_VALUE) {
            // Outside a reset the position never goes back: stored 1000000 with the sink at 990000
            // stays 1000000; just after a reset the sink value is taken as is.
            this.positionUs = !this.positionResetPending ? Math.max(this.positionUs, audioTrackPositionUs) : audioTrackPositionUs;
            this.positionResetPending = false;
        }
    }

    /**
     * The first stream sets the start position directly; later starts are queued until drainOutput
     * sees that stream's first output.
     */
    @Override
    public final void onStreamChanged(TrackFormat[] formats, long offsetUs, long startPositionUs, MediaPeriodId mediaPeriodId) {
        this.firstBufferFlagSent = false;
        if (this.streamStartUs == -9223372036854775807L) {
            setStartPositionUs(startPositionUs);
            return;
        }
        // With all 10 slots in use the last one is overwritten and its old value logged, so the
        // queue never exceeds its array.
        if (this.pendingStreamOffsets == this.streamOffsets.length) {
            Logger2.warn("Too many stream changes, so dropping offset: " + this.streamOffsets[this.pendingStreamOffsets - 1]);
        } else {
            this.pendingStreamOffsets++;
        }
        this.streamOffsets[this.pendingStreamOffsets - 1] = startPositionUs;
    }

    /**
     * Read-and-clear: returns the flag and resets it, so each set value is reported once.
     */
    @Override
    public final boolean hasSkippedSilenceSinceLastCall() {
        boolean hasEnded = this.streamEndReported;
        this.streamEndReported = false;
        return hasEnded;
    }

    /**
     * Message 2 sets volume, 3 an aux effect, 6 audio attributes, 9 skip silence, 10 the audio
     * session id and 12 the preferred output device; other ids are ignored.
     */
    @Override
    public final void handleMessage(int messageId, Object objectValue) {
        TranslateTask sink = this.audioSink;
        if (messageId == 2) {
            float volume = (Float) objectValue;
            // The AudioTrack is updated only when the volume changed and the sink is initialized;
            // otherwise the stored value is used later.
            if (sink.volume != volume) {
                sink.volume = volume;
                if (sink.isInitialized()) {
                    sink.audioTrack.setVolume(sink.volume);
                }
            }
        } else if (messageId == 3) {
            sink.setAuxEffect((AuxEffect) objectValue);
        } else if (messageId == 6) {
            sink.setAudioAttributes((AudioAttributesValue) objectValue);
        } else if (messageId != 9) {
            if (messageId != 10) {
                if (messageId != 12) {
                    return;
                }
                // Preferred-device routing runs only on SDK 23 or later; null clears the
                // preference on the sink, its device callback and any AudioTrack.
                if (AudioUtils.SDK_INT >= 23) {
                    SessionRef audioDeviceInfo;
                    if (objectValue == null) {
                        audioDeviceInfo = null;
                    } else {
                        sink.getClass();
                        audioDeviceInfo = new SessionRef((AudioDeviceInfo) objectValue);
                    }
                    sink.preferredDevice = audioDeviceInfo;
                    DeviceCallback deviceCallback = sink.deviceCallback;
                    if (deviceCallback != null) {
                        deviceCallback.setPreferredDevice((AudioDeviceInfo) objectValue);
                    }
                    AudioTrack audioTrack2 = sink.audioTrack;
                    if (audioTrack2 != null) {
                        AudioTrack audioTrack3 = sink.audioTrack;
                        SessionRef audioDevice = sink.preferredDevice;
                        audioTrack3.setPreferredDevice(audioDevice == null ? null : audioDevice.value);
                        return;
                    }
                    return;
                }
                return;
            }
            // A new session id flushes the sink; any non-zero id counts as external, which
            // onEnabled requires for tunneling.
            int audioSessionId = (Integer) objectValue;
            if (sink.audioSessionId != audioSessionId) {
                sink.audioSessionId = audioSessionId;
                sink.externalSessionId = audioSessionId != 0;
                sink.flush();
            }
        } else {
            sink.skipSilenceEnabled = (Boolean) objectValue;
            PlaybackParameters playbackParameters = sink.useTrackPlaybackParameters() ? PlaybackParameters.DEFAULT : sink.playbackParameters;
            // The skip-silence change is queued as an entry with unset times: after the current
            // drain if the sink is initialized, otherwise as the starting entry.
            TimedEntry syncPosition = new TimedEntry(playbackParameters, -9223372036854775807L, -9223372036854775807L);
            if (sink.isInitialized()) {
                sink.afterDrainEntry = syncPosition;
            } else {
                sink.positionEntry = syncPosition;
            }
        }
    }

    /**
     * Generic erasure lets the throwable be rethrown without a checked-exception declaration; the
     * return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
