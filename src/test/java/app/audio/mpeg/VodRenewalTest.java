/*
 * Starts the local IPTV server and the main activity under Robolectric, plays a film URL from that
 * server, and checks that playback runs through a VOD session holding that URL and through a
 * VodDataSource.
 */
package app.audio.mpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui.Channel;

import host.AndroidKeyStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pe.allerix.iptv.MainActivity;
import server.IptvServer;

/** Job 4: a film plays through the app's VOD session and its renewing data source. */
@RunWith(RobolectricTestRunner.class)
public class VodRenewalTest {
    @Test
    public void filmPlaysThroughItsVodSession() throws Exception {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        IptvServer server = new IptvServer(0).start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            String url = server.getBaseUrl() + "/movie/demo/demo123/201.ts";
            Channel film = new Channel("Night Chase", url);
            // The channel is marked as a movie before playUrl, the case in which the VOD session
            // is expected.
            film.type = "movie";
            main.currentChannel = film;
            main.playUrl(url);
            LiveGateTest.waitReady(main);
            assertEquals(url, main.vodSession.originalUrl);
            assertTrue(main.streamDataSource() instanceof VodDataSource);
        } finally {
            // Runs in finally so the server stops even when an assertion fails.
            server.stop();
        }
    }
}
