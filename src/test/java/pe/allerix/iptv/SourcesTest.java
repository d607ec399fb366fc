package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AndroidKeyStoreStandIn;
import server.IptvServer;

/** Adding a source of each type against the local replacement server, and refusals. */
@RunWith(RobolectricTestRunner.class)
public class SourcesTest {
    private IptvServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = new IptvServer(0).start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Adds the source as a form does and waits for its load to end; returns the final status. */
    private String add(JSONObject source) throws Exception {
        main.addSource(source);
        String id = source.getString("id");
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String[] status = main.sourceStatus.get(id);
            if (status != null && "1".equals(status[1])) return status[0];
            Thread.sleep(20);
        }
        throw new AssertionError("the load did not end");
    }

    @Test
    public void xtreamAccountLoadsItsGroupsAndAWrongPasswordIsRefused() throws Exception {
        JSONObject good = new JSONObject().put("type", "xtream").put("xt_server", server.getBaseUrl())
                .put("xt_user", "demo").put("xt_pass", "demo123");
        assertEquals("CATALOGUE_OK", add(good));
        String goodId = good.getString("id");
        assertEquals(Arrays.asList("News", "Sport", "Entertainment"), main.filterGroups(goodId, main.loadGroups(goodId)));

        JSONObject wrong = new JSONObject().put("type", "xtream").put("xt_server", server.getBaseUrl())
                .put("xt_user", "demo").put("xt_pass", "nope");
        assertEquals("UNAVAILABLE", add(wrong));
        assertTrue(main.channelsOf(wrong.getString("id")).isEmpty());
    }

    @Test
    public void m3uPlaylistLoadsItsGroups() throws Exception {
        JSONObject m3u = new JSONObject().put("type", "m3u")
                .put("m3u_url", server.getBaseUrl() + "/get.php?username=demo&password=demo123&type=m3u_plus");
        assertEquals("CATALOGUE_OK", add(m3u));
        assertTrue(main.loadGroups(m3u.getString("id")).contains("Sport"));
    }

    @Test
    public void macPortalLoadsItsChannelsAndAnUnknownMacIsRefused() throws Exception {
        JSONObject mac = new JSONObject().put("type", "mac").put("mac_portal", server.getBaseUrl() + "/c/")
                .put("mac_address", "00:1A:79:12:34:56");
        assertEquals("CATALOGUE_OK", add(mac));
        assertEquals(6, main.channelsOf(mac.getString("id")).size());

        JSONObject unknown = new JSONObject().put("type", "mac").put("mac_portal", server.getBaseUrl() + "/c/")
                .put("mac_address", "00:1A:79:99:99:99");
        assertEquals("UNAVAILABLE", add(unknown));
    }
}
