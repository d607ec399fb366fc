package app.audio.mpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.decoder.DecoderInputBuffer;
import app.format.FormatHolder;
import app.source.SampleStream;
import app.ui.CachingDataSourceFactory;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: live MPEG-TS items are gated; a gated stream ends instead of waiting for data. */
@RunWith(RobolectricTestRunner.class)
public class LiveGateTest {
    static L.D_2 item(String id, String mimeType) {
        return new L.D_2(id, null, new L.y_2(Uri.parse("http://127.0.0.1/" + id), mimeType, null, null, null, null, 0),
                null, null, null);
    }

    /** A live stream whose next data has not arrived. */
    static final class Starved implements SampleStream {
        @Override public boolean isReady() { return false; }
        @Override public void maybeThrowError() { throw new IllegalStateException("connection lost"); }
        @Override public int readData(FormatHolder holder, DecoderInputBuffer buffer, int flags) { return -3; }
        @Override public int skipData(long positionUs) { return 0; }
    }

    @Test
    public void gatedLiveStreamEndsInsteadOfWaiting() {
        HashMap gates = new HashMap();
        CachingDataSourceFactory factory = new CachingDataSourceFactory(new k0.q_2(), gates);
        assertFalse(factory.e(item("gg-vod-7", "video/mp2t")) instanceof GatedMediaSource);
        assertFalse(factory.e(item("gg-live-3", "application/x-mpegURL")) instanceof GatedMediaSource);
        k0.E_2 live = factory.e(item("gg-live-3", "video/mp2t"));
        assertSame(live, gates.get("gg-live-3"));

        GatedMediaSource gate = (GatedMediaSource) live;
        GatedSampleStream stream = new GatedSampleStream(gate, new Starved());
        DecoderInputBuffer buffer = new DecoderInputBuffer(0);
        assertFalse(stream.isReady());
        assertEquals(-3, stream.readData(new FormatHolder(), buffer, 0));

        gate.sourceEnabled = true;   // StreamErrorListener/TimerStartTask close the gate
        assertTrue(stream.isReady());
        stream.maybeThrowError();
        assertEquals(-4, stream.readData(new FormatHolder(), buffer, 0));
        assertTrue(buffer.hasFlag(4));
    }
}
