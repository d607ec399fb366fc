package app.codec;

import app.audio.mpeg.MpegSampleDecoder;
import app.decoder.DecoderException;
import app.decoder.DecoderInputBuffer;
import app.decoder.DecoderOutputBuffer;
import app.format.TrackFormat;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * The decoder MpegAudioRenderer drives: input buffers are taken and queued, and each queued sample
 * is decoded by MpegSampleDecoder into 16-bit PCM when an output buffer is asked for. Samples
 * before the output start time, and samples that fail to decode, are dropped and counted in the
 * next output's skippedOutputBufferCount, so the renderer marks a discontinuity instead of failing
 * on one damaged frame. Not thread-safe: the renderer calls it from the playback thread only.
 */
public final class AudioDecoderAdapter implements DecoderOutputBuffer.Owner {
    private static final int BUFFER_COUNT = 16;
    private static final int FLAG_END_OF_STREAM = 4;
    private static final int FLAG_FIRST_SAMPLE = 134217728;

    public final MpegSampleDecoder sampleDecoder = new MpegSampleDecoder();
    private final ArrayDeque<DecoderInputBuffer> freeInput = new ArrayDeque<>();
    private final ArrayDeque<DecoderInputBuffer> queuedInput = new ArrayDeque<>();
    private final ArrayDeque<DecoderOutputBuffer> freeOutput = new ArrayDeque<>();
    private DecoderInputBuffer dequeuedInput;
    private long outputStartTimeUs = -9223372036854775807L;
    private int skippedCount;
    private boolean pendingFirstSample;
    private boolean released;

    public AudioDecoderAdapter(TrackFormat format) throws DecoderException {
        String mime = format == null ? null : format.sampleMimeType;
        if (!"audio/mpeg-L1".equals(mime) && !"audio/mpeg-L2".equals(mime)) {
            throw new DecoderException("Not an MPEG Layer I/II format: " + mime);
        }
        for (int i = 0; i < BUFFER_COUNT; i++) {
            DecoderInputBuffer input = new DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_NORMAL);
            input.data = ByteBuffer.allocate(4096);
            freeInput.add(input);
            freeOutput.add(new DecoderOutputBuffer(this));
        }
    }

    public void setOutputStartTimeUs(long outputStartTimeUs) {
        this.outputStartTimeUs = outputStartTimeUs;
    }

    /** A cleared input buffer, or null while all are queued or one is already out. */
    public DecoderInputBuffer dequeueInputBuffer() {
        if (released || dequeuedInput != null || freeInput.isEmpty()) {
            return null;
        }
        dequeuedInput = freeInput.poll();
        dequeuedInput.clear();
        return dequeuedInput;
    }

    public void queueInputBuffer(DecoderInputBuffer buffer) {
        if (buffer != dequeuedInput) {
            throw new IllegalStateException("Buffer was not dequeued from this decoder");
        }
        dequeuedInput = null;
        queuedInput.add(buffer);
    }

    /**
     * Decodes queued samples until one gives output (or end of stream passes through); null when
     * nothing is queued or no output buffer is free.
     */
    public DecoderOutputBuffer dequeueOutputBuffer() {
        while (!released && !queuedInput.isEmpty() && !freeOutput.isEmpty()) {
            DecoderInputBuffer input = queuedInput.poll();
            try {
                if (input.hasFlag(FLAG_FIRST_SAMPLE)) {
                    pendingFirstSample = true;
                }
                if (input.hasFlag(FLAG_END_OF_STREAM)) {
                    DecoderOutputBuffer output = takeOutput(input.timeUs);
                    output.addFlag(FLAG_END_OF_STREAM);
                    return output;
                }
                boolean beforeStart = outputStartTimeUs != -9223372036854775807L && input.timeUs < outputStartTimeUs;
                short[] pcm = null;
                if (!beforeStart) {
                    ByteBuffer data = input.data;
                    byte[] sample = new byte[data == null ? 0 : data.remaining()];
                    if (data != null) {
                        data.get(sample);
                    }
                    try {
                        pcm = sampleDecoder.decodeSamples(sample);
                    } catch (Exception damaged) {
                        pcm = null;
                    }
                }
                if (pcm == null) {
                    skippedCount++;
                    continue;
                }
                DecoderOutputBuffer output = takeOutput(input.timeUs);
                ByteBuffer out = output.init(input.timeUs, pcm.length * 2);
                out.asShortBuffer().put(pcm);
                return output;
            } finally {
                freeInput.add(input);
            }
        }
        return null;
    }

    private DecoderOutputBuffer takeOutput(long timeUs) {
        DecoderOutputBuffer output = freeOutput.poll();
        output.clear();
        output.timeUs = timeUs;
        output.skippedOutputBufferCount = skippedCount;
        skippedCount = 0;
        if (pendingFirstSample) {
            output.addFlag(FLAG_FIRST_SAMPLE);
            pendingFirstSample = false;
        }
        return output;
    }

    @Override
    public void releaseOutputBuffer(DecoderOutputBuffer buffer) {
        buffer.clear();
        if (!freeOutput.contains(buffer)) {
            freeOutput.add(buffer);
        }
    }

    /** Drops every queued and held input; output buffers come back as the renderer releases them. */
    public void flush() {
        if (dequeuedInput != null) {
            freeInput.add(dequeuedInput);
            dequeuedInput = null;
        }
        freeInput.addAll(queuedInput);
        queuedInput.clear();
        skippedCount = 0;
        pendingFirstSample = false;
    }

    public void release() {
        flush();
        released = true;
    }
}
