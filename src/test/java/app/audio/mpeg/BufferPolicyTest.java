/*
 * Exercises ThrottledLoadControl as the local media activity and the live player build it, and
 * also as a bare instance with a byte cap. Each check builds a LoadParams with buffered and asks
 * shouldContinueLoading or shouldStartPlayback. The order of calls matters: the control remembers
 * between calls whether it is loading, and the live test moves the shadow clock between checks.
 */
package app.audio.mpeg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;


import app.player.LoadParams;
import app.source.Patterns;

import host.AndroidKeyStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

import pe.allerix.iptv.LocalMediaActivity;
import pe.allerix.iptv.MainActivity;

/** Job 6: the load control LocalMediaActivity and the live player build. */
@RunWith(RobolectricTestRunner.class)
public class BufferPolicyTest {
    static final Patterns PERIOD = new Patterns("live", 0);

    /**
     * Converts whole seconds into the buffered duration in microseconds, e.g. 18 becomes
     * 18,000,000; positionUs and the rebuffering flag pass through unchanged.
     */
    static LoadParams buffered(long seconds, long positionUs, boolean rebuffering) {
        return new LoadParams(PERIOD, positionUs, seconds * 1_000_000L, 1f, true, rebuffering, -9223372036854775807L);
    }

    @Test
    public void localPlayerStopsLoadingAtHighWatermarkAndResumesBelowLow() throws Exception {
        Intent open = new Intent().setData(Uri.fromFile(File.createTempFile("film", ".mp4"))).putExtra("name", "film.mp4");
        ThrottledLoadControl control = (ThrottledLoadControl) Robolectric.buildActivity(LocalMediaActivity.class, open)
                .setup().get().player.loadControl;
        assertTrue(control.shouldContinueLoading(buffered(5, 0, false)));
        assertTrue(control.shouldContinueLoading(buffered(18, 0, false)));
        assertFalse(control.shouldContinueLoading(buffered(24, 0, false)));
        // This is the same 18 s that returned true two checks earlier, but now it returns false:
        // loading stopped at 24 s and stays stopped until the buffer falls further, as the 11 s
        // check shows. The two limits therefore form a band rather than a single threshold.
        assertFalse(control.shouldContinueLoading(buffered(18, 0, false)));
        assertTrue(control.shouldContinueLoading(buffered(11, 0, false)));
    }

    @Test
    public void byteCapStopsLoadingWhateverIsBuffered() {
        ThrottledLoadControl control = new ThrottledLoadControl(new IndexState(), true, true, 100);
        for (int i = 0; i < 12 * 16; i++) control.allocator.allocate();   // 12 MiB in 64 KiB chunks
        // With the allocator full, even 1 s buffered stops loading, yet the next line shows that
        // playback may still start with nothing buffered.
        assertFalse(control.shouldContinueLoading(buffered(1, 0, false)));
        assertTrue(control.shouldStartPlayback(buffered(0, 0, false)));
    }

    @Test
    public void livePlayerAfterRepeatedRebuffersNeedsTwentySeconds() {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.ensurePlayer();
        ThrottledLoadControl control = main.loadControls.get(main.player);
        main.bufferPolicy.state = 15;           // PlayerListener after repeated rebuffers
        assertTrue(control.shouldContinueLoading(buffered(19, 0, false)));    // low watermark 20 s
        assertFalse(control.shouldContinueLoading(buffered(23, 0, false)));   // high 23 s

        // Right after the rebuffer state is raised, 5 s is enough to start. Thirty seconds later 5
        // s no longer is but 20 s is, and after a further 61 s 5 s is enough again.
        assertTrue(control.shouldStartPlayback(buffered(5, 1_000_000, true)));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        assertFalse(control.shouldStartPlayback(buffered(5, 9_000_000, true)));
        assertTrue(control.shouldStartPlayback(buffered(20, 9_000_000, true)));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertTrue(control.shouldStartPlayback(buffered(5, 30_000_000, true)));
    }
}
