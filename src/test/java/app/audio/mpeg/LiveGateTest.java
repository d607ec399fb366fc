package app.audio.mpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.decoder.DecoderInputBuffer;
import app.format.FormatHolder;
import app.source.SampleStream;
import app.ui.Channel;

import host.AndroidKeyStoreStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pe.allerix.iptv.MainActivity;
import server.IptvServer;

/** Job 2: the app's player gates live MPEG-TS channels (and reads them through the reconnecting source);
 *  a gated stream ends instead of waiting for data. */
@RunWith(RobolectricTestRunner.class)
public class LiveGateTest {
    /** A live stream whose next data has not arrived. */
    static final class Starved implements SampleStream {
        @Override public boolean isReady() { return false; }
        @Override public void maybeThrowError() { throw new IllegalStateException("connection lost"); }
        @Override public int readData(FormatHolder holder, DecoderInputBuffer buffer, int flags) { return -3; }
        @Override public int skipData(long positionUs) { return 0; }
    }

    /** Plays url as the live channel of that name and waits until the player reads it. */
    static void play(MainActivity main, String name, String url) throws InterruptedException {
        main.currentChannel = new Channel(name, url);
        main.playUrl(url);
        waitReady(main);
    }

    static void waitReady(MainActivity main) throws InterruptedException {
        for (int i = 0; i < 200 && main.player.getPlaybackState() != 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(3, main.player.getPlaybackState());
    }

    @Test
    public void liveChannelIsGatedAndAGatedStreamEndsInsteadOfWaiting() throws Exception {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        IptvServer server = new IptvServer(0).start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            play(main, "News One", server.getBaseUrl() + "/live/demo/demo123/101.ts");
            GatedMediaSource gate = (GatedMediaSource) main.gatedSources.get("gg-live-" + main.playbackSession);
            assertTrue(main.streamDataSource() instanceof TsResilientDataSource);   // reconnects (job 5)

            GatedSampleStream stream = new GatedSampleStream(gate, new Starved());
            DecoderInputBuffer buffer = new DecoderInputBuffer(0);
            assertFalse(stream.isReady());
            assertEquals(-3, stream.readData(new FormatHolder(), buffer, 0));
            gate.sourceEnabled = true;   // StreamErrorListener/TimerStartTask close the gate
            assertTrue(stream.isReady());
            stream.maybeThrowError();
            assertEquals(-4, stream.readData(new FormatHolder(), buffer, 0));
            assertTrue(buffer.hasFlag(4));

            play(main, "News One HLS", server.getBaseUrl() + "/live/demo/demo123/101.m3u8");
            assertEquals(1, main.gatedSources.size());   // HLS is not gated; it renews its playlist (job 3)
            assertTrue(main.streamDataSource() instanceof RenewingDataSource);
        } finally {
            server.stop();
        }
    }
}
