/*
 * Stands in front of another SampleWriter and refines MPEG audio formats from the first frame
 * header in the sample data. An unencrypted audio/mpeg format is held back until four sample bytes
 * arrive; they are parsed, and the delegate receives the format with the header's MIME type,
 * sample rate and channel count, or the original if parsing fails. Once a header has been parsed,
 * later audio/mpeg formats are rewritten at once from the stored result. Sample metadata before
 * four bytes arrive releases the held format unchanged, and any other format clears the stored
 * result.
 */
package app.audio.mpeg;

import app.dispatch.ParsableBytes;

import app.format.DataInput;
import app.format.MimeTypeUtil;
import app.format.TrackFormat;
import app.format.TrackFormatBuilder;

import app.extractor.MpegHeaderInfo;
import app.extractor.SampleCrypto;
import app.extractor.SampleWriter;

import java.io.EOFException;

public final class MpegMimeDetectingOutput implements SampleWriter {
    public TrackFormat pendingFormat;
    public final byte[] headerBuffer = new byte[4];
    public String headerMimeType;
    public MpegHeaderInfo headerInfo;
    public int headerBytesRead;
    public final SampleWriter delegateOutput;

    public MpegMimeDetectingOutput(SampleWriter delegateOutput) {
        this.delegateOutput = delegateOutput;
    }

    @Override
    public final int sampleDataFromInput(DataInput input, int length, boolean allowEndOfInput) {
        try {
        SampleWriter delegate = this.delegateOutput;
        if (this.pendingFormat != null) {
            if (length == 0) {
                return 0;
            }
            int maxReadSize = Math.min(4 - this.headerBytesRead, length);
            byte[] headerBytes = new byte[maxReadSize];
            int bytesRead = input.read(headerBytes, 0, maxReadSize);
            if (bytesRead == -1) {
                if (!allowEndOfInput) {
                    throw new EOFException();
                }
                return -1;
            }
            if (bytesRead > 0) {
                parseMpegHeader(headerBytes, 0, bytesRead);
                delegate.sampleData(new ParsableBytes(headerBytes), bytesRead, 0);
            }
            return bytesRead;
        }
        return delegate.sampleDataFromInput(input, length, allowEndOfInput);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public final void sampleData(ParsableBytes data, int length, int flags) {
        // Only data written with flags 0 is treated as header bytes.
        if (flags == 0) {
            parseMpegHeader(data.data, data.position, length);
        }
        this.delegateOutput.sampleData(data, length, flags);
    }

    @Override
    public final void sampleMetadata(long timeUs, int flags, int size, int offset, SampleCrypto cryptoData) {
        // The held format must reach the delegate before any sample metadata.
        if (this.pendingFormat != null) {
            this.delegateOutput.format(this.pendingFormat);
            this.pendingFormat = null;
        }
        this.delegateOutput.sampleMetadata(timeUs, flags, size, offset, cryptoData);
    }

    @Override
    public final void format(TrackFormat format) {
        String mimeType = format.sampleMimeType;
        boolean isAudioMpeg = "audio/mpeg".equals(mimeType);
        SampleWriter delegate = this.delegateOutput;
        if (isAudioMpeg && format.drmInitData == null) {
            // A header parsed earlier is reused; otherwise the format is held and header
            // collection starts from zero.
            if (this.headerMimeType != null) {
                TrackFormat format2 = withMimeType(format, this.headerMimeType, this.headerInfo);
                delegate.format(format2);
                return;
            }
            this.pendingFormat = format;
            this.headerBytesRead = 0;
            return;
        }
        this.pendingFormat = null;
        this.headerMimeType = null;
        this.headerInfo = null;
        delegate.format(format);
    }

    @Override
    public final void setFirstSampleTimestamp(long firstSampleTimestamp) {
        this.delegateOutput.setFirstSampleTimestamp(firstSampleTimestamp);
    }

    /**
     * Returns the same object when the MIME type already matches; otherwise clears codecs and
     * takes rate and channels from the header when one is given.
     */
    public static TrackFormat withMimeType(TrackFormat format, String mimeType, MpegHeaderInfo headerInfo) {
        String oldMimeType = format.sampleMimeType;
        if (mimeType.equals(oldMimeType)) {
            return format;
        }
        TrackFormatBuilder formatBuilder = format.buildUpon();
        formatBuilder.sampleMimeType = MimeTypeUtil.normalize(mimeType);
        formatBuilder.codecs = null;
        if (headerInfo != null) {
            formatBuilder.sampleRate = headerInfo.sampleRate;
            formatBuilder.channelCount = headerInfo.channelCount;
        }
        return new TrackFormat(formatBuilder);
    }

    // Collects the first four sample bytes and replaces the pending format with one matching that frame header.
    public final void parseMpegHeader(byte[] data, int offset, int length) {
        if (this.pendingFormat != null && this.headerBytesRead < 4) {
            // Copies only what completes four bytes; for example 2 bytes now and 3 later copy 2
            // then 2.
            int startOffset = Math.min(4 - this.headerBytesRead, length);
            int dataOffset = this.headerBytesRead;
            System.arraycopy(data, offset, this.headerBuffer, dataOffset, startOffset);
            this.headerBytesRead += startOffset;
            if (this.headerBytesRead == 4) {
                byte[] headerBytes = this.headerBuffer;
                // The four bytes form a big-endian integer, first byte highest.
                int headerValue = ((headerBytes[3] & 255) << 0) | ((headerBytes[1] & 255) << 16) | ((headerBytes[2] & 255) << 8) | ((headerBytes[0] & 255) << 24);
                MpegHeaderInfo headerInfo = new MpegHeaderInfo();
                boolean parsed = headerInfo.parseHeader(headerValue);
                SampleWriter delegate = this.delegateOutput;
                if (parsed) {
                    this.headerMimeType = (String) headerInfo.mimeType;
                    // A copy of the parsed fields is kept so later audio/mpeg formats can be
                    // rewritten without another header.
                    MpegHeaderInfo cloneInfo = new MpegHeaderInfo();
                    cloneInfo.version = headerInfo.version;
                    cloneInfo.mimeType = this.headerMimeType;
                    cloneInfo.frameSize = headerInfo.frameSize;
                    cloneInfo.sampleRate = headerInfo.sampleRate;
                    cloneInfo.channelCount = headerInfo.channelCount;
                    cloneInfo.bitrate = headerInfo.bitrate;
                    cloneInfo.samplesPerFrame = headerInfo.samplesPerFrame;
                    this.headerInfo = cloneInfo;
                    TrackFormat newFormat = withMimeType(this.pendingFormat, (String) headerInfo.mimeType, headerInfo);
                    delegate.format(newFormat);
                } else {
                    delegate.format(this.pendingFormat);
                }
                this.pendingFormat = null;
            }
        }
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
