package app.audio.mpeg;

import com.google.protobuf.X0_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public final class MpegSampleDecoder {
    /**
     * Reused by every call, limiting one sample's output to 32768 values.
     */
    public final short[] pcmBuffer = new short[32768];
    public final X0_2 sourceStream = new X0_2();
    public Bitstream bitstream;
    public Decoder decoder;
    public int sampleRate;
    public int channelCount;

    public MpegSampleDecoder() {
        this.sourceStream.b = new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Accepts 4 to 65536 bytes and throws IOException for a bad size or header, an unsupported
     * frame, more than 8 frames, output over the buffer, a rate or channel change inside the
     * sample, or no frames at all.
     */
    public final short[] decodeSamples(byte[] sampleData) throws IOException, BitstreamException, DecoderException {
        if (sampleData.length < 4 || sampleData.length > 65536) {
            throw new IOException("Invalid MPEG audio sample size");
        }
        int b0 = sampleData[0] & 255;
        int b1 = sampleData[1] & 255;
        int b2 = sampleData[2] & 255;
        int b3 = sampleData[3] & 255;
        int header = (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
        int layer = (header >>> 17) & 3;
        int bitrateIndex = (header >>> 12) & 15;
        // Requires the 11 sync bits, rejects version field 1, allows layer field 2 or 3 (Layer II
        // or I), and rejects bitrate index 0 or 15 and sample-rate index 3.
        if ((header & -2097152) != -2097152
                || ((header >>> 19) & 3) == 1
                || (layer != 2 && layer != 3)
                || bitrateIndex == 0
                || bitrateIndex == 15
                || ((header >>> 10) & 3) == 3) {
            throw new IOException("Invalid MPEG Layer I/II header");
        }

        this.sourceStream.b = new ByteArrayInputStream(sampleData);

        // The Bitstream and Decoder are built on the first call and kept for later samples.
        if (this.bitstream == null) {
            this.bitstream = new Bitstream(this.sourceStream);
            this.decoder = new Decoder();
        }

        int offset = 0;
        int frameCount = 0;
        while (true) {
            Header frameHeader = bitstream.readFrame();
            if (frameHeader == null) {
                break;
            }
            frameCount++;
            try {
                if (frameCount > 8 || frameHeader.layer() < 1 || frameHeader.layer() > 2) {
                    throw new IOException("Unsupported MPEG audio frame");
                }
                SampleBuffer output = (SampleBuffer) this.decoder.decodeFrame(frameHeader, this.bitstream);
                int frameSamples = output.getBufferLength();
                if (frameSamples <= 0 || offset + frameSamples > this.pcmBuffer.length) {
                    throw new IOException("MPEG audio output exceeds budget");
                }
                if (offset > 0
                        && (this.sampleRate != output.getSampleFrequency()
                                || this.channelCount != output.getChannelCount())) {
                    throw new IOException("MPEG audio format changed inside sample");
                }
                this.sampleRate = output.getSampleFrequency();
                this.channelCount = output.getChannelCount();
                System.arraycopy(
                        output.getBuffer(),
                        0,
                        this.pcmBuffer,
                        offset,
                        frameSamples);
                offset += frameSamples;
            } finally {
                // Each frame read is closed even when its decoding throws.
                this.bitstream.closeFrame();
            }
        }
        if (offset == 0) {
            throw new IOException("No MPEG audio frame");
        }
        double sumSquares = 0.0;
        for (int i = 0; i < offset; i++) {
            double v = pcmBuffer[i];
            sumSquares += v * v;
        }
        Math.sqrt(sumSquares / offset);
        System.nanoTime();
        // Returns a copy sized to the decoded count, as pcmBuffer is overwritten by the next call.
        short[] decodedSamples = Arrays.copyOf(this.pcmBuffer, offset);
        return decodedSamples;
    }
}
