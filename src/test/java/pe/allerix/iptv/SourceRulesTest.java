/*
 * Checks, mostly without the screens, the rules that loading a source rests on: reading M3U text
 * and refusing other text, finding the portal token inside nested answers, and turning Retry-After
 * values and a 403 into host pauses or blocked codes. It also checks that the device profile is
 * chosen per source for stream and portal headers, that a queued source waits out its pause, and
 * that an Xtream load resumes after its cached pages. The last two tests cover which end state a
 * refresh with one failing list reaches, and how load errors map to statuses. Tests that touch
 * stored settings first call AndroidKeyStoreStandIn.install() and clear the process-wide
 * EncryptedPreferences instance, so each starts from fresh settings. The two tests that need
 * network answers run a local server on a free port and stop it in finally.
 */
package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.background.net.BackgroundManager;
import app.background.net.BackupManager;
import app.portal.PortalAuth;
import app.ui.Channel;
import host.AndroidKeyStoreStandIn;

/** The rules that loading a source rests on: list and portal answers, pauses, load statuses. */
@RunWith(RobolectricTestRunner.class)
public class SourceRulesTest {
    @Test
    public void m3uGroupsAndNamesAreReadAndOtherTextIsRefused() throws Exception {
        // The text opens with a byte-order mark before the header, so the parser must still accept
        // the header there; the first title keeps its own comma, so only the comma that ends the
        // attributes splits the title from the attributes.
        ArrayList<Channel> channels = MainActivity.parseM3u("\uFEFF#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"a.ba\" group-title=\"Vijesti\",Prvi, HD\nhttp://h/live/1.ts\n"
                + "#EXTINF:-1,Drugi\n#EXTGRP:Sport\nhttp://h/movie/2.mp4\n");
        assertEquals("Prvi, HD", channels.get(0).name);
        assertEquals("Vijesti", channels.get(0).group);
        assertEquals("a.ba", channels.get(0).epgId);
        // The second entry has no group-title, so its group must come from the following #EXTGRP
        // line, and the assertion expects its type to be movie for a /movie/ address.
        assertEquals("Sport", channels.get(1).group);
        assertEquals("movie", channels.get(1).type);
        try {
            // Text without the list header must raise IOException with exactly this message rather
            // than return an empty list.
            MainActivity.parseM3u("<html>404</html>");
            fail("not a list");
        } catch (IOException refused) {
            assertEquals("Odgovor nije M3U lista", refused.getMessage());
        }
    }

    @Test
    public void theHandshakeTokenIsFoundInsideEnvelopesAndEmptyValuesAreSkipped() {
        // The token sits two levels down, under js and then data, and carries a Bearer prefix; the
        // top-level token value "0" must be passed over, since the expected result is the inner
        // value without the prefix.
        java.util.Map<String, Object> js = new java.util.LinkedHashMap<>();
        js.put("token", "0");
        js.put("data", PortalAuth.mapOf("access_token", "Bearer abc123"));
        // A map with no token-like key yields an empty string, not null.
        assertEquals("", PortalAuth.findTokenValue(PortalAuth.mapOf("status", "ok", "x", "1")));
        assertEquals("abc123", PortalAuth.findTokenValue(java.util.Collections.singletonMap("js", js)));
        // Lists are searched too, and the text null counts as no value, so the result is again
        // empty.
        assertEquals("", PortalAuth.findTokenValue(Arrays.asList(PortalAuth.mapOf("token", "null"))));
        // Only checks that the handshake carries more than one parameter.
        assertTrue(PortalAuth.buildHandshakeParams().size() > 1);
    }

    @Test
    public void retryAfterPausesTheHostAndA403WithoutItBlocksTheType() throws Exception {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        long now = System.currentTimeMillis();
        // A number is read as seconds, so 120 gives 120000 ms; zero is raised to a 1000 ms floor,
        // and text that is neither a number nor a date falls back to 60000 ms.
        assertEquals(120_000L, BackupManager.parseRetryDelay(now, "120"));
        assertEquals(1_000L, BackupManager.parseRetryDelay(now, "0"));
        assertEquals(60_000L, BackupManager.parseRetryDelay(now, "soon"));
        // An HTTP-date five minutes ahead needs GMT and US day and month names; the format drops
        // milliseconds and time passes before parsing, hence the two-second lower margin.
        java.text.SimpleDateFormat http = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", java.util.Locale.US);
        http.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        long delay = BackupManager.parseRetryDelay(now, http.format(new java.util.Date(now + 300_000L)));
        assertTrue(delay > 298_000L && delay <= 300_000L);

        BackgroundManager manager = BackgroundManager.getInstance(RuntimeEnvironment.getApplication());
        // A 429 with Retry-After 30 pauses the host about 30 seconds ahead; the 40-second bound
        // leaves slack for slow test runs.
        manager.recordResponse(new URL("http://busy.example/portal.php"), 1, 429, "30");
        long until = manager.getRetryUntilFor("http://busy.example/portal.php");
        assertTrue(until >= now + 30_000L && until < now + 40_000L);
        URL refused = new URL("http://other.example/load.php");
        // A 403 with no Retry-After sets no pause, so the lookup gives 0, but the host record
        // found by hostKey gets a nonzero blockedCodes.
        manager.recordResponse(refused, 1, 403, null);
        assertEquals(0L, manager.getRetryUntilFor(refused.toString()));
        assertTrue(manager.getHostRecord(BackgroundManager.hostKey(refused)).blockedCodes != 0);
    }

    @Test
    public void theServersDeviceProfileNamesTheBoxInStreamAndPortalRequests() throws Exception {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        // A fully set-up activity with one saved portal source made active and a box profile
        // stored under profileKey for its id.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.saveSources(new org.json.JSONArray("[{\"id\":\"p1\",\"type\":\"mac\",\"name\":\"Portal\",\"mac_portal\":\"http://portal.example\"}]"));
        main.prefs.edit().putString("active_source_id", "p1").putString(MainActivity.profileKey("p1"), "MAG254").apply();
        // With a box profile the stream User-Agent contains the profile name followed by stbapp,
        // and the portal client sends the model line in X-User-Agent.
        assertTrue(((String) main.buildRequestHeaders().get("User-Agent")).contains("MAG254 stbapp"));
        assertEquals("Model: MAG254; Link: Ethernet", main.stalkerClient("http://portal.example", "00:1A:79:00:00:01", false).requestHeaders().get("X-User-Agent"));
        java.util.HashMap<String, String> portal = new java.util.HashMap<>();
        // A session cached under the portal address plus a trailing separator makes
        // addSessionHeaders write the same X-User-Agent into the map it is given.
        main.portalSessions.put("http://portal.example|", new String[] {"http://portal.example/c/", "t"});
        main.addSessionHeaders(portal);
        assertEquals("Model: MAG254; Link: Ethernet", portal.get("X-User-Agent"));
        // An HTTP media profile names the player of stream requests; the portal keeps its box.
        main.prefs.edit().putString(MainActivity.profileKey("p1"), "TIVIMATE").apply();
        assertEquals("TiviMate/5.0.4 (Linux; Android 12)", main.buildRequestHeaders().get("User-Agent"));
        // The portal client's User-Agent then falls back to StalkerClient.DEFAULT_USER_AGENT
        // rather than taking the media player string.
        assertEquals(app.portal.StalkerClient.DEFAULT_USER_AGENT, main.stalkerClient("http://portal.example", "00:1A:79:00:00:01", false).requestHeaders().get("User-Agent"));
    }

    @Test
    public void aQueuedPausedSourceIsRefreshedOnlyOnceThePauseEnds() throws Exception {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.saveSources(new org.json.JSONArray("[{\"id\":\"m1\",\"type\":\"m3u\",\"name\":\"Lista\",\"m3u_url\":\"http://127.0.0.1:1/get.php\"}]"));
        // The pause ends five minutes ahead and the id is queued in the pending set; both are
        // written before the main looper runs any loader.
        main.prefs.edit().putString("active_source_id", "m1").putLong("smart_source_pause_v145_m1", System.currentTimeMillis() + 300_000L)
                .putStringSet("smart_pending_sources_v145", java.util.Collections.singleton("m1")).apply();
        // Two seconds of looper time let the scheduled loader run; while the pause holds, it
        // records no status and keeps the id queued.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(main.sourceStatus.get("m1") == null && main.prefs.getStringSet("smart_pending_sources_v145", null).contains("m1"));
        // Once the pause has ended the queued source is refreshed again.
        main.prefs.edit().putLong("smart_source_pause_v145_m1", System.currentTimeMillis() - 1L).apply();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The queue is then empty and a status exists; the list address is a closed local port, so
        // only the presence of the status is checked, not its outcome.
        assertTrue(main.prefs.getStringSet("smart_pending_sources_v145", null).isEmpty());
        assertTrue(main.sourceStatus.get("m1") != null);
    }

    @Test
    public void anXtreamLoadThatStoppedPartWayGoesOnAfterItsCachedPages() throws Exception {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        server.IptvServer server = new server.IptvServer(0).start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            org.json.JSONObject source = new org.json.JSONObject().put("id", "x1").put("type", "xtream")
                    .put("xt_server", server.getBaseUrl()).put("xt_user", "demo").put("xt_pass", "demo123");
            // A full first load fills all with every channel and writes the catalogue cache for
            // x1.
            ArrayList<Channel> all = main.loadXtreamChannels(source);
            try (app.background.net.CatalogueCache cache = new app.background.net.CatalogueCache(main.catalogueCacheFile("x1"), "x1")) {
                // Only the live page was cached before the load stopped.
                cache.reset();
                // Only live channels are renamed with a Cached prefix and written back, so
                // channels read from the cache can be told apart from channels fetched again.
                ArrayList<String> identities = new ArrayList<>();
                ArrayList<String> lines = new ArrayList<>();
                for (Channel channel : all) {
                    if ("live".equals(channel.type)) {
                        channel.name = "Cached " + channel.name;
                        identities.add(MainActivity.identityOf(channel));
                        lines.add(MainActivity.channelLine(channel));
                    }
                }
                // Page 1 is stored with the hashed player_api address of this account and -1 as
                // the last argument.
                cache.appendPage(1, identities, lines, MainActivity.hashFileName(server.getBaseUrl()
                        + "/player_api.php?username=demo&password=demo123"), -1L);
            }
            ArrayList<Channel> resumed = main.loadXtreamChannels(source);
            assertEquals(all.size(), resumed.size());
            // The first channel comes from the cache and the last was fetched, so the load went on
            // after the cached page instead of starting over; the sizes match, so nothing was
            // doubled.
            assertTrue(resumed.get(0).name.startsWith("Cached ") && !resumed.get(all.size() - 1).name.startsWith("Cached "));
            try (app.background.net.CatalogueCache cache = new app.background.net.CatalogueCache(main.catalogueCacheFile("x1"), "x1")) {
                // After resuming, the cache again ends at page 3, marked complete, with the full
                // count.
                assertTrue(cache.page == 3 && cache.complete && cache.count == all.size());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void aRefreshWhoseOneListFailsEndsPartialOnlyWhenPartialIsAccepted() throws Exception {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        // A panel whose film list fails while its login and live list answer.
        com.sun.net.httpserver.HttpServer panel = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        panel.createContext("/player_api.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // A request with no action gets a valid login answer, the live action gets one
            // channel, and every other action gets an empty array.
            String body = !query.contains("action=") ? "{\"user_info\":{\"auth\":1}}"
                    : query.contains("get_live_streams") ? "[{\"name\":\"Prvi\",\"stream_id\":1}]" : "[]";
            byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // Only the film list answers status 500, so exactly one list of the refresh fails.
            exchange.sendResponseHeaders(query.contains("get_vod_streams") ? 500 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        panel.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            org.json.JSONObject source = new org.json.JSONObject().put("id", "x1").put("type", "xtream")
                    .put("xt_server", "http://127.0.0.1:" + panel.getAddress().getPort()).put("xt_user", "demo").put("xt_pass", "demo123");
            // run() is called on the test thread, so the refresh state is stored before the
            // assertions read it; with a partial list accepted, the one live channel is kept and
            // the state is PARTIAL.
            new app.ui.CatalogueRefreshTask(main, source, "", 0, "", false, true, "xtream", "x1").run();
            assertEquals("PARTIAL", main.prefs.getString("list_refresh_state_523_x1", ""));
            assertEquals(1, main.channelsOf("x1").size());
            // A forced refresh accepts no partial list.
            new app.ui.CatalogueRefreshTask(main, source, "", 0, "", true, true, "xtream", "x1").run();
            // The same failing list under the forced run ends UNAVAILABLE instead.
            assertEquals("UNAVAILABLE", main.prefs.getString("list_refresh_state_523_x1", ""));
        } finally {
            panel.stop(0);
        }
    }

    @Test
    public void aFailedLoadIsClassifiedForItsStatus() {
        // The activity is only built, not set up, so the classifier needs no started lifecycle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // A refused connection means UNAVAILABLE, an interrupted read CHANGED, and a JSON parse
        // failure ERROR.
        assertEquals("UNAVAILABLE", main.classifyLoadError(new java.net.ConnectException("refused")));
        assertEquals("CHANGED", main.classifyLoadError(new java.io.InterruptedIOException()));
        assertEquals("ERROR", main.classifyLoadError(new org.json.JSONException("bad")));
    }
}
