package app.audio.mpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import app.codec.AudioDecoderAdapter;
import app.decoder.DecoderInputBuffer;
import app.decoder.DecoderOutputBuffer;
import app.dispatch.ParsableBytes;
import app.extractor.SampleCrypto;
import app.extractor.SampleWriter;
import app.format.DataInput;
import app.format.TrackFormat;
import app.format.TrackFormatBuilder;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pe.allerix.iptv.LocalMediaActivity;

/** Job 1: the app's player has the MPEG audio renderer; a generic audio/mpeg track is re-typed from its first frame and decoded to PCM. */
@RunWith(RobolectricTestRunner.class)
public class MpegAudioPathTest {
    /** One MPEG-1 Layer II frame, 48 kHz, 32 kbit/s, mono, 96 bytes; subband 0 gets 3 levels. */
    static byte[] layer2Frame() {
        byte[] frame = new byte[96];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFD;
        frame[2] = (byte) 0x14;
        frame[3] = (byte) 0xC0;
        frame[4] = (byte) 0x10;
        return frame;
    }

    static final class Recorder implements SampleWriter {
        final ArrayList<TrackFormat> formats = new ArrayList<>();
        final ArrayList<byte[]> data = new ArrayList<>();

        @Override public void format(TrackFormat format) { formats.add(format); }
        @Override public int sampleDataFromInput(DataInput input, int length, boolean allowEndOfInput) { return 0; }
        @Override public void sampleData(ParsableBytes bytes, int length, int flags) {
            data.add(Arrays.copyOfRange(bytes.data, bytes.position, bytes.position + length));
        }
        @Override public void sampleMetadata(long timeUs, int flags, int size, int offset, SampleCrypto crypto) { }
    }

    static DecoderInputBuffer queue(AudioDecoderAdapter decoder, byte[] sample, long timeUs, int flags) {
        DecoderInputBuffer input = decoder.dequeueInputBuffer();
        input.ensureSpaceForWrite(sample.length);
        input.data.put(sample);
        input.timeUs = timeUs;
        input.flags = flags;
        input.flip();
        decoder.queueInputBuffer(input);
        return input;
    }

    @Test
    public void genericMpegTrackIsRetypedAndDecodedToPcm() throws Exception {
        Recorder track = new Recorder();
        MpegMimeDetectingOutput output = new MpegMimeDetectingOutput(track);
        TrackFormatBuilder generic = new TrackFormatBuilder();
        generic.sampleMimeType = "audio/mpeg";
        output.format(new TrackFormat(generic));
        assertTrue(track.formats.isEmpty());
        byte[] frame = layer2Frame();
        output.sampleData(new ParsableBytes(frame), frame.length, 0);
        TrackFormat detected = track.formats.get(0);
        assertEquals("audio/mpeg-L2", detected.sampleMimeType);
        assertEquals(48000, detected.sampleRate);
        assertEquals(1, detected.channelCount);

        // The local player (a file opened from the folder browser) carries the renderer, last.
        File clip = File.createTempFile("clip", ".mp2");
        Files.write(clip.toPath(), frame);
        Intent open = new Intent().setData(Uri.fromFile(clip)).putExtra("name", "clip.mp2");
        app.player.Player local = Robolectric.buildActivity(LocalMediaActivity.class, open).setup().get().player;
        assertTrue(((k0.q_2) local.mediaSourceFactory).extractorsFactory instanceof app.ui.MediaSourceAdapter);
        Object[] renderers = local.renderers;
        MpegAudioRenderer renderer = (MpegAudioRenderer) renderers[renderers.length - 1];
        assertEquals(4, renderer.supportsFormat(detected) & 7);
        assertEquals(0, renderer.supportsFormat(new TrackFormat(generic)) & 7);

        AudioDecoderAdapter decoder = new AudioDecoderAdapter(detected);
        decoder.setOutputStartTimeUs(24_000);
        queue(decoder, frame, 0, 134217728);                 // before the start time: dropped
        queue(decoder, new byte[] {1, 2, 3, 4, 5}, 24_000, 0); // damaged: dropped
        queue(decoder, track.data.get(0), 48_000, 0);
        DecoderOutputBuffer pcm = decoder.dequeueOutputBuffer();
        assertEquals(48_000, pcm.timeUs);
        assertEquals(2, pcm.skippedOutputBufferCount);
        assertTrue(pcm.hasFlag(134217728));
        assertEquals(1152 * 2, pcm.data.remaining());
        assertEquals(48000, decoder.sampleDecoder.sampleRate);
        short[] samples = new short[1152];
        pcm.data.order(ByteOrder.nativeOrder()).asShortBuffer().get(samples);
        boolean sound = false;
        for (short s : samples) sound |= s != 0;
        assertTrue(sound);
        pcm.release();

        queue(decoder, new byte[0], 72_000, 4);
        assertTrue(decoder.dequeueOutputBuffer().hasFlag(4));
        assertNull(decoder.dequeueOutputBuffer());
    }
}
