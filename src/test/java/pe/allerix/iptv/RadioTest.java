/*
 * Exercises RADIO from the home menu against a local IptvServer. The server's base URL replaces
 * the radio directory address in the app's preferences, and the language is set to "hr", so the
 * asserted texts are Croatian. Views are found by tags such as "radio_tile:BA:1" and
 * "radio_station:N". Each click idles the main looper, and waitFor polls while background
 * downloads post their station lists. The player is built by hand from the intent MainActivity
 * starts, and back passes the player's result to MainActivity as the system would, so tests can
 * check how the list and cache react.
 */
package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AndroidKeyStoreStandIn;
import server.HostRouting;
import server.IptvServer;

/** RADIO from the home menu against the local radio directory, and the floating radio player. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private IptvServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        server = new IptvServer(0).start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // apply updates the in-memory preferences at once, so the click that follows already sees
        // the server URL and the language.
        main.prefs.edit().putString("radio_api_base", server.getBaseUrl()).putString("app_language", "hr").apply();
        click("home:RADIO");
    }

    @After
    public void stop() throws Exception {
        FilmsTest.endWork(main);
        server.stop();
    }

    private void click(String tag) {
        View view = main.getWindow().getDecorView().findViewWithTag(tag);
        // The view must exist and be visible; a hidden one fails the test instead of being
        // clicked.
        assertTrue("shown: " + tag, view != null && view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, BooleanSupplier done) throws Exception {
        // Gives up after 20 seconds. Each turn advances the looper clock 50 ms so delayed posts
        // run, then sleeps 20 ms of real time for network threads.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("waited for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Text of the station row at index, "" when none is shown. */
    private String station(int index) {
        View row = main.getWindow().getDecorView().findViewWithTag("radio_station:" + index);
        // A missing or hidden row gives "", which the tests use to assert that a list ends or a
        // station was removed.
        return row instanceof TextView && row.isShown() ? ((TextView) row).getText().toString() : "";
    }

    private boolean shows(String text) {
        return shows(main.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Counts a match only if the view is shown, so text on a screen that was left does not
        // match.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Picks station index of the list shown; returns the player it starts, playing. */
    private RadioPlayerActivity openStation(int index) throws Exception {
        click("radio_station:" + index);
        // The station row starts the player for a result, and the player is built from that
        // recorded intent.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class, started).setup().get();
        // Takes the same start off the plain started-activity queue too, so it is not left there
        // for a later check.
        shadowOf(main).getNextStartedActivity();
        return player;
    }

    private String status(RadioPlayerActivity player) {
        return player.statusView.getText().toString();
    }

    /** BACK in the player; its answer goes to MainActivity as the system hands it on. */
    private Intent back(RadioPlayerActivity player) {
        player.onBackPressed();
        assertTrue(player.isFinishing());
        Intent answer = shadowOf(player).getResultIntent();
        Intent request = new Intent(main, RadioPlayerActivity.class);
        // A bare intent for RadioPlayerActivity matches the earlier request, because intent
        // matching ignores extras.
        shadowOf(main).receiveResult(request, shadowOf(player).getResultCode(), answer);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void aCountryAndGenreTileListsItsStationsAndAStationStartsThePlayerWithTheList() throws Exception {
        click("radio_tile:BA:1");
        waitFor("the BiH pop stations", () -> station(0).contains("Radio Sarajevo Test"));
        assertTrue(shows("RADIO • BiH • Pop"));
        // Only one BiH pop station exists, so the second row is empty.
        assertEquals("", station(1));

        click("menu:RADIO");
        click("radio_tile:genre:0");
        waitFor("the pop stations of every country", () -> !station(2).isEmpty());
        assertTrue(station(0).contains("Radio Sarajevo Test"));
        assertTrue(station(1).contains("Radio Podgorica"));
        assertTrue(station(2).contains("Wien Balkan Hits"));
        // Three pop stations show; the broken fourth one is filtered out.
        assertEquals("the broken station is hidden", "", station(3));

        click("radio_station:1");
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RadioPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The player gets the whole list of 3 URLs plus the clicked index, which is what lets it
        // step through stations.
        assertEquals(3, started.getStringArrayListExtra("station_urls").size());
        assertEquals(1, started.getIntExtra("station_index", -1));
        assertEquals("Radio Podgorica", started.getStringExtra("name"));
        assertEquals(server.getBaseUrl() + "/radio/5.mp3", started.getStringExtra("url"));
    }

    @Test
    public void diasporaAndSpecialTilesSearchTheDirectoryByStationNames() throws Exception {
        click("radio_tile:special:1");
        assertTrue(shows("RADIO • Dijaspora"));
        // The first child of the content area is the all-stations choice; clicking it starts the
        // search.
        View allStyles = ((android.view.ViewGroup) main.content).getChildAt(0);
        allStyles.performClick();
        waitFor("the diaspora search", () -> station(0).contains("Radio Sarajevo Test"));
        assertTrue(shows("RADIO • Dijaspora • Sve stanice"));

        // Krajina lists its fixed station; the directory knows none of its names.
        click("menu:RADIO");
        click("radio_tile:special:0");
        waitFor("the Krajina search", () -> station(0).contains("Radio Velkaton"));
        // Krajina's search finds nothing in the directory, leaving only its fixed station.
        assertEquals("only the fixed station", "", station(1));
    }

    @Test
    public void thePlayerStepsThroughTheListAndReturnsTheStationPlayedLast() throws Exception {
        click("radio_tile:genre:0");
        waitFor("the pop stations", () -> !station(2).isEmpty());
        RadioPlayerActivity player = openStation(0);
        waitFor("the first station playing", () -> player.player.isPlaying());
        // The status reads name, a bullet between two spaces on each side, then the state.
        assertTrue(status(player), status(player).contains("Radio Sarajevo Test  •  SVIRA"));

        player.nextButton.performClick();
        waitFor("the next station playing", () -> status(player).contains("Radio Podgorica  •  SVIRA"));
        player.playPauseButton.performClick();
        waitFor("the pause", () -> status(player).contains("PAUZA"));
        assertEquals("▶", player.playPauseButton.getText().toString());
        player.skinButton.performClick();
        // One press moves the skin to the second of seven, and the stored position is zero-based:
        // 1.
        assertEquals("✦ 2/7", player.skinButton.getText().toString());
        assertEquals(1, player.getSharedPreferences("radio_ui_4043", 0).getInt("skin_pos", 0));

        Intent answer = back(player);
        assertEquals(server.getBaseUrl() + "/radio/5.mp3", answer.getStringExtra("radio_station_url"));
        assertFalse(answer.getBooleanExtra("radio_link_dead", true));
        assertEquals("pop", answer.getStringExtra("radio_tag"));
        // The answer keeps main's 3 stations and moves its index to the station played last.
        assertEquals("the list keeps its stations", 3, main.radioStations.size());
        assertEquals("and marks the one played last", 1, main.radioStationIndex);
    }

    @Test
    public void theFixedStationsPlayFromTheirOwnServersAndTheBackupFromItsSetting() throws Exception {
        // Sends these hosts to the local server. The finally block clears the routing so other
        // tests are unaffected.
        HostRouting.install();
        HostRouting.route("cmr-hosting.com", server.getBaseUrl());
        HostRouting.route("stream.leftor.com", server.getBaseUrl());
        // commit writes synchronously, so the backup URL is set before the fixed stations are
        // listed.
        main.prefs.edit().putString("radio_puls_backup_url", server.getBaseUrl() + "/8312/stream").commit();
        try {
            click("radio_tile:special:2");
            // The backup row shows because the backup setting is present.
            waitFor("the fixed stations", () -> station(1).contains("Radio Puls Luxembourg • backup"));
            RadioPlayerActivity player = openStation(0);
            waitFor("the station playing", () -> status(player).contains("Radio Puls Luxembourg  •  SVIRA"));
            player.nextButton.performClick();
            waitFor("the backup playing", () -> status(player).contains("Radio Puls Luxembourg • backup  •  SVIRA"));
            // The result names the backup's URL, since the backup was playing when BACK was
            // pressed.
            assertEquals(server.getBaseUrl() + "/8312/stream", back(player).getStringExtra("radio_station_url"));

            click("menu:RADIO");
            click("radio_tile:special:0");
            waitFor("the Krajina station", () -> station(0).contains("Radio Velkaton"));
            RadioPlayerActivity velkaton = openStation(0);
            waitFor("Radio Velkaton playing", () -> status(velkaton).contains("Radio Velkaton  •  SVIRA"));
        } finally {
            HostRouting.clear();
        }
    }

    @Test
    public void aRefusedStreamShowsLinkNeRadiAndLeavesTheCachedList() throws Exception {
        click("radio_tile:RS:0");
        waitFor("the Serbian stations", () -> station(0).contains("Beograd Rock"));
        // The downloaded list for RS is written to a cache, which the refusal below must edit.
        waitFor("the list cached", () -> !main.loadCachedStations("RS", "").isEmpty());
        RadioPlayerActivity player = openStation(0);
        waitFor("the refusal", () -> status(player).contains("LINK NE RADI"));

        Intent answer = back(player);
        assertTrue(answer.getBooleanExtra("radio_link_dead", false));
        assertEquals("RS", answer.getStringExtra("radio_country_code"));
        assertEquals("", station(0));
        // The dead station is dropped from both the shown list and the cached RS list.
        assertTrue(main.loadCachedStations("RS", "").isEmpty());
        // The list keeps its age: it is not downloaded again (with the station) before its week is up.
        assertTrue(System.currentTimeMillis() - main.stationCacheFile("RS", "").lastModified() < 604800000L);
        // Reopened, its country's list stays without it, though the stored ex-YU list still holds it.
        waitFor("the ex-YU list stored", () -> main.prefs.getLong("radio_exyu_refresh_v4063", 0L) > 0L);
        click("menu:RADIO");
        click("radio_tile:RS:0");
        assertTrue(shows("RADIO • Srbija"));
        assertEquals("", station(0));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-port")
    public void onAPhoneHeldUprightTheTilesHaveRoomAndOpen() throws Exception {
        View tile = main.getWindow().getDecorView().findViewWithTag("radio_tile:BA:1");
        shadowOf(Looper.getMainLooper()).idle();
        // On a narrow portrait screen each tile is still wider than 40 dp.
        assertTrue(tile.getWidth() > main.dp(40));
        click("radio_tile:BA:1");
        waitFor("the BiH pop stations", () -> station(0).contains("Radio Sarajevo Test"));
    }

    @Test
    public void theMimeTypeIsGuessedFromTheUrlAndTheIndexIsClamped() throws Exception {
        // Index 9 with two stations is clamped to the last one, index 1, "B".
        ArrayList<String> names = new ArrayList<>(java.util.Arrays.asList("A", "B"));
        ArrayList<String> urls = new ArrayList<>(java.util.Arrays.asList(server.getBaseUrl() + "/radio/1.mp3", server.getBaseUrl() + "/radio/4.mp3"));
        Intent intent = new Intent(main, RadioPlayerActivity.class).putStringArrayListExtra("station_names", names)
                .putStringArrayListExtra("station_urls", urls).putExtra("station_index", 9);
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class, intent).setup().get();
        assertEquals(1, player.stationIndex);
        assertEquals("B", player.stationName);
        // Each URL suffix and the value the player's current media item must hold for it. A query
        // after ".mp3" gives null, but "m3u8" still maps even with a query.
        String[][] cases = {{"/s.mp3", "audio/mpeg"}, {"/proxy/;stream.mp3", "audio/mpeg"}, {"/s.aac", "audio/mp4a-latm"},
                {"/live.m3u8?x=1", "application/x-mpegURL"}, {"/s.m4a", "audio/mp4"}, {"/s.opus", "audio/ogg"},
                {"/s.flac", "audio/flac"}, {"/s.mp3?x=1", null}};
        for (String[] c : cases) {
            player.playStation(server.getBaseUrl() + c[0], "X");
            assertEquals(c[0], c[1], ((L.D_2) player.player.getCurrentMediaItem()).b.b);
        }
    }

    @Test
    public void withoutACachedListTheStoredExYuListAnswersAndElseTheFailureShows() throws Exception {
        File stored = new File(main.getFilesDir(), "radio_exyu_v4063.json");
        waitFor("the ex-YU list stored", () -> main.prefs.getLong("radio_exyu_refresh_v4063", 0L) > 0L);
        assertTrue(stored.isFile());
        // With the server stopped, every later list must come from stored data or fail.
        server.stop();

        click("radio_tile:SI:0");
        // Shown without any wait: the stored ex-YU list answers for Slovenia, and its one station
        // is then cached.
        assertTrue(station(0).contains("Ljubljana Jazz"));
        assertEquals(1, main.loadCachedStations("SI", "").size());

        click("menu:RADIO");
        // This country is not in the stored list, so with no server the failure text shows.
        click("radio_tile:country:4");
        waitFor("the failure", () -> shows("Stanice nisu preuzete"));
        assertTrue(shows("RADIO • SAD"));

        // A search by names that finds nothing says so.
        click("menu:RADIO");
        click("radio_tile:special:1");
        ((android.view.ViewGroup) main.content).getChildAt(0).performClick();
        waitFor("the empty search", () -> shows("Nisu pronađene stanice."));
    }
}
