package app.audio.mpeg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.AndroidKeyStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pe.allerix.iptv.MainActivity;
import session.SessionState;

/** Job 8: the live player's bandwidth samples drive automatic quality. */
@RunWith(RobolectricTestRunner.class)
public class AdaptiveQualityTest {
    static void transfer(long bytes) {
        SessionState.instance.onTransfer(bytes, 1000);   // bytes in one second
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void threeSlowSamplesLowerTheQualityAndSmallTransfersDoNotCount() {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.ensurePlayer();
        transfer(256 * 1024);   // 2 Mbit/s
        transfer(256 * 1024);
        transfer(32 * 1024);    // under 64 KiB: no sample
        assertEquals(0, main.autoQualityStep);
        transfer(256 * 1024);
        assertEquals(1, main.autoQualityStep);
        assertEquals(1, main.recentSwitchCount);
    }
}
