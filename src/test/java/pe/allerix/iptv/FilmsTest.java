/*
 * Drives MainActivity's film and series screens under Robolectric against a local IptvServer that
 * serves both an Xtream account and a MAC portal. Each test adds a source with addSource and waits
 * until sourceStatus marks it done, then walks the screens by clicking visible text that shown and
 * click find while pumping the main looper. Playback is checked on main.player: the URI of its
 * current item, its position, state, track parameters and the selector's overrides. Some tests
 * stop the server or rewrite the disk caches and build a new activity to see what is read back.
 * endWork is shared with AssistantTest to drain background loads between tests.
 */
package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AndroidKeyStoreStandIn;
import server.IptvServer;

/** Films and series of the active source, as a user opens them from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class FilmsTest {
    /**
     * A new server on a free port for each test; stop shuts it down after endWork.
     */
    private IptvServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        // The network gate of an earlier test may still be paused by the film it left playing.
        app.background.net.BackgroundManager.instance = null;
        server = new IptvServer(0).start();
        // setup() runs create, start and resume, so the home menu exists before any helper
        // searches it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        endWork(main);
        server.stop();
    }

    /**
     * What a test left running would report into the next test: a stream left playing stops, and a
     * list load still running ends here (the pool stays open, since a thread of this test may still
     * hand it work after the test).
     */
    public static void endWork(MainActivity main) throws InterruptedException {
        if (main.player != null) {
            main.player.release();
        }
        // The cast requires backgroundExecutor to be a ThreadPoolExecutor. The loop runs up to 200
        // rounds, each advancing the looper 50 ms and sleeping 20 ms, until no task is active and
        // the queue is empty. If work still remains after the last round it returns without
        // failing.
        java.util.concurrent.ThreadPoolExecutor loads = (java.util.concurrent.ThreadPoolExecutor) main.backgroundExecutor;
        for (int i = 0; i < 200 && (loads.getActiveCount() > 0 || !loads.getQueue().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Adds an Xtream account as the form does, waits for its catalogue and goes back home. */
    private void addXtream() throws Exception {
        // The JSON has no id; addSource must put one on this same object, because getString on the
        // next step throws when the key is absent.
        JSONObject source = new JSONObject().put("type", "xtream").put("xt_server", server.getBaseUrl())
                .put("xt_user", "demo").put("xt_pass", "demo123");
        main.addSource(source);
        String id = source.getString("id");
        // sourceStatus maps the id to a String array: index 1 becomes "1" once loading ends, and
        // index 0 holds the outcome, which must be CATALOGUE_OK.
        waitFor(() -> main.sourceStatus.get(id) != null && "1".equals(main.sourceStatus.get(id)[1]));
        assertEquals("CATALOGUE_OK", main.sourceStatus.get(id)[0]);
        // Returning home puts the FILMOVI and SERIJE tiles on screen for the test's next click.
        main.showHome();
    }

    /** Adds a MAC portal as the form does, waits for its catalogue and opens its "Action" film tile. */
    private void openPortalActionFilms() throws Exception {
        JSONObject mac = new JSONObject().put("type", "mac").put("mac_portal", server.getBaseUrl() + "/c/")
                .put("mac_address", "00:1A:79:12:34:56");
        main.addSource(mac);
        // optString avoids a throw while the id is not yet set, and the entry may stay null until
        // loading starts.
        waitFor(() -> main.sourceStatus.get(mac.optString("id")) != null && "1".equals(main.sourceStatus.get(mac.optString("id"))[1]));
        main.showHome();
        click("FILMOVI");
        click("Action");
    }

    /**
     * Unlike AssistantTest.await, the looper advances before each check and the limit is 20 s; on
     * timeout the error lists every visible text, which shows where navigation stopped.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out; screen: " + texts(main.getWindow().getDecorView(), new StringBuilder()));
    }

    /**
     * Appends each shown TextView's text followed by " | " in tree order; hidden views are skipped
     * so the dump matches what a user sees.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * First ListView in depth-first order, or null; the loop's type test ends at once for a view
     * that is not a ViewGroup.
     */
    private static android.widget.ListView list(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Only shown TextViews count, matched by substring, so text left on a hidden earlier screen is
     * ignored; the first match in depth-first order wins.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A spinner is identified by the label of its third item, index 2, and one with fewer than
     * three items is skipped; for the quality spinner that item is "720p HD".
     */
    private static android.widget.Spinner spinnerWith(View view, String label) {
        if (view instanceof android.widget.Spinner && ((android.widget.Spinner) view).getAdapter().getCount() > 2
                && label.equals(((android.widget.Spinner) view).getAdapter().getItem(2))) return (android.widget.Spinner) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.Spinner found = spinnerWith(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private View shown(String text) throws Exception {
        View[] found = new View[1];
        // The one-element array carries the found view out of the lambda.
        waitFor(() -> (found[0] = find(main.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    private void click(String text) throws Exception {
        // performClick returns true only when a click listener ran, so a label that shows but does
        // nothing fails here; idle then runs what the click posted.
        assertTrue(shown(text).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String playing() throws Exception {
        waitFor(() -> main.player != null && main.player.getCurrentMediaItem() != null);
        // Returned as text so callers can compare it with the URL the source should build.
        return main.player.getCurrentMediaItem().stream.uri.toString();
    }

    @Test
    public void aFilmOfAnXtreamCategoryPlaysFromItsDetails() throws Exception {
        addXtream();
        click("FILMOVI");
        shown("Action");
        click("Night Chase");
        assertNotNull(shown("Godina: 2021"));
        shown("A courier races");
        click("Pokreni");
        // Xtream film URLs take the form /movie/user/password/id.ts on the account's server.
        assertEquals(server.getBaseUrl() + "/movie/demo/demo123/201.ts", playing());
        // The film's title shows over the picture and clears 4 s later.
        assertEquals("Night Chase", main.titleView.getText().toString());
        // Five seconds of looper time passes the 4 s that the title stays up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, main.titleView.getVisibility());
        // Frames 40 ms apart: the display is asked for 25 Hz, the film's frame rate.
        for (int i = 0; i < 40; i++) main.player.videoFrameMetadataListener.a(i * 40000L, 0L, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // With 40 ms between frames, 1000 / 40 = 25 frames a second, the rate the window must
        // prefer; 0.01 allows for float rounding.
        assertEquals(25f, main.getWindow().getAttributes().preferredRefreshRate, 0.01f);
    }

    @Test
    public void aFilmPlaysAtTheChosenQualityAndItsPlayerTakesTouchKeysAndTheMenu() throws Exception {
        addXtream();
        // POSTAVKE > Reprodukcija: KVALITETA SLIKE 720p HD.
        click("POSTAVKE");
        click("Reprodukcija");
        android.widget.Spinner quality = spinnerWith(main.getWindow().getDecorView(), "720p HD");
        // The listener is called directly with position and id 2, the 720p HD entry found above.
        quality.getOnItemSelectedListener().onItemSelected(quality, null, 2, 2);
        main.showHome();
        click("FILMOVI");
        click("Night Chase");
        click("Pokreni");
        playing();
        // The chosen quality shows up as a cap of 4 000 000 bit/s on the player's video bitrate.
        assertEquals(4000000, main.player.getTrackParams().maxVideoBitrate);
        waitFor(() -> main.player.getPlaybackState() == app.player.Player.STATE_READY);
        // Seven seconds without input hides the controls bar, and a touch on the player view
        // brings it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, main.controlsBar.getVisibility());
        main.playerView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, main.controlsBar.getVisibility());
        // A control used keeps them up for its full time from that use.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Used 3 s after the touch; 4 s later, 7 s after the touch, the bar is still up, so the
        // hide timer restarted at the click.
        click("+1 min");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, main.controlsBar.getVisibility());
        // D-pad over the controls: → moves to the next one, ↑ goes back to the picture.
        main.controlViews.get(0).requestFocus();
        main.controlViews.get(0).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(main.controlViews.get(1).isFocused());
        main.controlViews.get(1).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(main.playerContainer.isFocused());

        // MENU in the player opens the film's actions; "+10 s" moves the film on.
        long before = main.player.getCurrentPosition();
        main.playerContainer.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Night Chase", shadowOf(menu).getTitle().toString());
        // Item 2 of the menu is the +10 s action; >= allows for playback having moved on
        // meanwhile.
        shadowOf(menu).clickOnItem(2);
        assertTrue(main.player.getCurrentPosition() >= before + 10000L);
        // "AI titlovi" turns the AI subtitles on; "Informacije" shows the film's details.
        main.playerContainer.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        // Each MENU press opens a new dialog, so the latest one is fetched every time.
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(3);
        assertTrue(main.aiSubtitlesEnabled);
        main.playerContainer.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(5);
        android.app.AlertDialog info = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(info).getMessage().toString().contains("Grupa: "));
        // Dragging the progress bar to its middle seeks to the middle of the film.
        main.player.durationMs = 100 * 60000L;
        main.seekBar.setProgress(500);
        // The seek follows the release of the drag, so that callback is invoked after setProgress.
        shadowOf(main.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(main.seekBar);
        assertEquals(50 * 60000L, main.player.getCurrentPosition(), 1000L);
    }

    @Test
    public void aFilmResumesFromFifteenSecondsAndOtherwiseStartsOver() throws Exception {
        addXtream();
        String url = server.getBaseUrl() + "/movie/demo/demo123/201.ts";
        // The resume key is resume_ plus hashFileName of the stream URL; 16 s is past the 15 s
        // threshold, so Nastavi od is offered and playback resumes at or past 16000 ms.
        main.prefs.edit().putLong("resume_" + MainActivity.hashFileName(url), 16000L).apply();
        click("FILMOVI");
        click("Night Chase");
        click("Nastavi od");
        assertEquals(url, playing());
        waitFor(() -> main.player.getCurrentPosition() >= 16000L);

        // BACK leaves the full-screen player, then the player, for the film list.
        for (int i = 0; i < 3 && !main.currentScreen.startsWith("media_browser_"); i++) {
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 14 s is under the threshold, so Pokreni starts over, seen as a position below 14000.
        main.prefs.edit().putLong("resume_" + MainActivity.hashFileName(url), 14000L).apply();
        click("Night Chase");
        click("Pokreni");
        waitFor(() -> main.player.getCurrentPosition() < 14000L);
    }

    @Test
    public void aFilmLeftAfterAMinuteGoesOnThereAndTheDpadSeeksEachTime() throws Exception {
        addXtream();
        click("FILMOVI");
        click("Night Chase");
        click("Pokreni");
        playing();
        waitFor(() -> main.player.getPlaybackState() == app.player.Player.STATE_READY);
        // Each ← / → press moves the film 5 s.
        for (int i = 1; i <= 2; i++) {
            long before = main.player.getCurrentPosition();
            for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
                main.playerContainer.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
            }
            // Down and up events are both sent for each press, and each of the two presses must
            // move the film 5 s, within 500 ms.
            assertEquals(before + 5000L, main.player.getCurrentPosition(), 500L);
        }
        // Sixty seconds of looper time carry playback past the one-minute mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The once-a-second tick moves the time label; the film's length is known before it is loaded.
        assertTrue(main.seekTimeLabel.getText().toString(), main.seekTimeLabel.getText().toString().matches("1:\\d\\d / 2:59"));
        // BACK: the details under the player are built again with the film's place, the player small on them.
        main.onBackPressed();
        // After BACK, the resume button carries the place reached, 1:xx, while playback stays
        // active in the small player.
        shown("Nastavi od 1:");
        assertTrue(main.isPlayerVisible() && main.hasActivePlayback());
        // A minute on, then BACK to the film list: the film stops, and reopened it goes on where it was left.
        main.showControls();
        click("+1 min");
        // Taken after +1 min, so about 2:xx; the reopened film must come back to within 1 s of it.
        long left = main.player.getCurrentPosition();
        main.onBackPressed();
        assertTrue(main.currentScreen, main.currentScreen.startsWith("media_browser_") && !main.hasActivePlayback());
        click("Night Chase");
        click("Nastavi od 2:");
        waitFor(() -> main.player.getCurrentPosition() >= left - 1000L);
    }

    @Test
    public void theFilmBrowserFollowsTheChosenOrderAndFilter() throws Exception {
        addXtream();
        click("FILMOVI");
        // The order button is labelled with the current order; item 1 of its dialog is A–Z, and
        // the button then reads A–Z.
        click("Izvorni redoslijed");
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(1);
        shown("A–Z");
        // Rows are compared by their index in the parent that holds the Night Chase row, so
        // Harbour Lights must come first alphabetically.
        ViewGroup rows = (ViewGroup) find(main.getWindow().getDecorView(), "Night Chase").getParent();
        assertTrue(rows.indexOfChild(find(rows, "Harbour Lights")) < rows.indexOfChild(find(rows, "Night Chase")));
        click("Sve");
        // Item 2 of the filter dialog is Pogledano: the Action tile's count becomes 2 and Night
        // Chase is no longer shown.
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(2);
        shown("Pogledano");
        shown("Action (2)");
        assertTrue(find(main.getWindow().getDecorView(), "Night Chase") == null);
        // The paged category list follows them too.
        click("Pogledano");
        // Item 0 of the filter dialog is picked before the category opens; its paged list numbers
        // Harbour Lights first, keeping the A–Z order.
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(0);
        click("Action (2)");
        shown("1   Harbour Lights");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-port")
    public void onAPhoneHeldUprightTheSearchFieldTakesTextAndFinds() throws Exception {
        addXtream();
        click("PRETRAGA");
        // The search field is found by its view tag.
        android.widget.EditText input = (android.widget.EditText) main.getWindow().getDecorView().findViewWithTag("global_search_input_v147");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(input.getWidth() > 0 && input.requestFocus());
        input.setText("night");
        // IME_ACTION_SEARCH runs the search the same way the TRAŽI button does; results carry a
        // type tag followed by two spaces.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shown("[MOVIE]  Night Chase");
    }

    @Test
    public void favouriteAndWatchedToggleOnTheDetails() throws Exception {
        addXtream();
        click("FILMOVI");
        click("Harbour Lights");
        click("Dodaj u favorite");
        shown("Ukloni iz favorita");
        click("Označi kao pogledano");
        shown("Pogledano — poništi");
        // Leaving and reopening the details must show both toggles still set, so the state is
        // stored, not held by the screen.
        main.onBackPressed();
        click("Harbour Lights");
        shown("Ukloni iz favorita");
        shown("Pogledano — poništi");
    }

    @Test
    public void aSeriesOpensItsSeasonsAndAnEpisodePlays() throws Exception {
        addXtream();
        click("SERIJE");
        click("The Lighthouse Keepers");
        click("Sezone");
        // The series details report its season count before a season is opened.
        shown("2 sezona");
        click("Sezona 1");
        click("Storm Season");
        assertEquals(server.getBaseUrl() + "/series/demo/demo123/3012.ts", playing());
    }

    @Test
    public void anEpisodeThatEndsOffersTheNextOfItsSeason() throws Exception {
        addXtream();
        click("SERIJE");
        click("The Lighthouse Keepers");
        click("Sezone");
        click("Sezona 1");
        click("The New Keeper");
        assertEquals(server.getBaseUrl() + "/series/demo/demo123/3011.ts", playing());
        // The episode's length comes from its last timestamp; played near its end, it ends.
        waitFor(() -> main.player.getDuration() > 0);
        // Seeks to 500 ms before the end, then waits for state 4 together with a dialog on screen.
        main.player.seekTo(main.player.getDuration() - 500);
        waitFor(() -> main.player.getPlaybackState() == 4 && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.AlertDialog prompt = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Sljedeća epizoda", shadowOf(prompt).getTitle().toString());
        assertEquals("Storm Season", shadowOf(prompt).getMessage().toString());
        // Accepting the prompt must switch playback to the next episode, 3012.
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.player.getCurrentMediaItem().stream.uri.toString().endsWith("/3012.ts"));
    }

    @Test
    public void aSeriesWhoseEpisodesCannotLoadSaysSo() throws Exception {
        addXtream();
        click("SERIJE");
        click("Wild Rivers");
        // The server stops only after the series is open, so just the episode load fails.
        server.stop();
        click("Sezone");
        shown("Ne mogu učitati epizode");
    }

    @Test
    public void searchFindsFilmsAndRefusesShortQueries() throws Exception {
        addXtream();
        click("PRETRAGA");
        android.widget.EditText input = (android.widget.EditText) main.getWindow().getDecorView().findViewWithTag("global_search_input_v147");
        // A single letter is refused with the two-character hint, "zzzz" finds nothing, and
        // "harbour" matches Harbour Lights regardless of case and excludes Night Chase.
        input.setText("n");
        click("TRAŽI");
        shown("Upiši najmanje 2 znaka.");
        input.setText("zzzz");
        click("TRAŽI");
        shown("Nema rezultata.");
        input.setText("harbour");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shown("[MOVIE]  Harbour Lights");
        assertTrue(find(main.getWindow().getDecorView(), "Night Chase") == null);
    }

    @Test
    public void theDetailsShowThePosterAndKeepItOnDisk() throws Exception {
        addXtream();
        click("FILMOVI");
        click("Night Chase");
        // The poster is taken as the content view's first child; once its drawable is set, exactly
        // one non-empty file must sit in the posters cache directory.
        android.widget.ImageView poster = (android.widget.ImageView) ((ViewGroup) main.content).getChildAt(0);
        waitFor(() -> poster.getDrawable() != null);
        java.io.File[] cached = new java.io.File(main.getCacheDir(), "posters").listFiles();
        assertEquals(1, cached.length);
        assertTrue(cached[0].length() > 0);
    }

    @Test
    public void aPortalFilmCategoryTileLoadsItsFilmsAndKeepsThemOnDisk() throws Exception {
        openPortalActionFilms();
        shown("Harbour Lights");
        shown("Night Chase");
        android.widget.ListView films = list(main.getWindow().getDecorView());
        // Position 0 is Night Chase in the portal's own order; clicking its row plays a link the
        // portal built, through movie.php with the film's stream name.
        assertEquals("Night Chase", ((app.ui.Channel) films.getItemAtPosition(0)).name);
        films.performItemClick(films.getChildAt(0), 0, 0);
        assertTrue(playing(), playing().contains("movie.php") && playing().contains("stream=film-201.ts"));
        // A favourite film of this source is listed under "Omiljeni filmovi" beside the tiles.
        main.toggleFavorite((app.ui.Channel) films.getItemAtPosition(1));
        main.showHome();
        click("FILMOVI");
        click("Omiljeni filmovi");
        assertEquals("Harbour Lights", ((app.ui.Channel) list(main.getWindow().getDecorView()).getItemAtPosition(0)).name);

        // The next start opens the tile and its films from the disk cache while the portal is gone.
        server.stop();
        // The new activity replaces main, so stop's endWork acts on it; the tile and its films
        // must come from the disk cache, because the server is down.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click("FILMOVI");
        click("Action");
        shown("Harbour Lights");
    }

    @Test
    public void aPortalFilmsLinkIsRenewedBeforeItExpires() throws Exception {
        openPortalActionFilms();
        shown("Night Chase");
        android.widget.ListView films = list(main.getWindow().getDecorView());
        films.performItemClick(films.getChildAt(0), 0, 0);
        String link = playing();
        // The portal's link holds 40 s: within its last 30 s the progress tick has the portal make a new one.
        waitFor(() -> main.vodSession != null && !main.vodSession.currentEndpoint.url.equals(link));
        // The renewed link still names the same stream and now carries an expires parameter.
        assertTrue(main.vodSession.currentEndpoint.url, main.vodSession.currentEndpoint.url.contains("stream=film-201.ts&expires="));
    }

    @Test
    public void aLongPortalCategoryOnDiskOpensInPagesOfTwoHundred() throws Exception {
        openPortalActionFilms();
        shown("Harbour Lights");
        java.io.File dir = new java.io.File(main.getFilesDir(), "vod_categories");
        // One cached category file is expected once the Action films are loaded; its contents are
        // then replaced.
        waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1);
        server.stop();
        StringBuilder rows = new StringBuilder();
        // 450 films are written one line each with channelLine, the same format the cache is read
        // back in.
        for (int i = 1; i <= 450; i++) {
            app.ui.Channel film = new app.ui.Channel(String.format("Film %03d", i), server.getBaseUrl() + "/movie/" + i + ".ts");
            film.type = "movie";
            rows.append(MainActivity.channelLine(film)).append('\n');
        }
        java.nio.file.Files.write(dir.listFiles()[0].toPath(), rows.toString().getBytes("UTF-8"));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click("FILMOVI");
        click("Action");
        // Pages of 200 split 450 into 1–200, 201–400 and 401–450; the last page has no next-page
        // button, and going back returns to 201–400.
        shown("1–200 / 450");
        click("Sljedeća stranica");
        shown("201–400 / 450");
        assertEquals("Film 201", ((app.ui.Channel) list(main.getWindow().getDecorView()).getItemAtPosition(0)).name);
        click("Sljedeća stranica");
        shown("401–450 / 450");
        assertTrue(find(main.getWindow().getDecorView(), "Sljedeća stranica") == null);
        click("Prethodna stranica");
        shown("201–400 / 450");
    }

    @Test
    public void aFilmGroupOpensAsAPagedListThatPlaysAndIsKeptOnDisk() throws Exception {
        addXtream();
        click("FILMOVI");
        click("Action (");
        // Two films in the group are reported loaded, and the first focused film's plot shows in
        // the preview.
        shown("Učitano 2 stavki");
        // The preview of the focused film shows its plot.
        shown("A courier races");
        click("Night Chase");
        assertEquals(server.getBaseUrl() + "/movie/demo/demo123/201.ts", playing());
        // The cache file is written by a background load, so pendingLoads must be empty before the
        // vod_cache directory is counted.
        waitFor(() -> main.pendingLoads.isEmpty());
        assertEquals(1, new java.io.File(main.getFilesDir(), "vod_cache").listFiles().length);
    }

    @Test
    public void theNextHundredFollowAndAFailedLoadWaitsThirtySeconds() throws Exception {
        addXtream();
        String id = main.getActiveSourceId();
        // A copy of the source's channels plus 150 films in the Bulk group is put into
        // channelCache, so openVodCategory reads them from memory.
        java.util.ArrayList<app.ui.Channel> bulk = new java.util.ArrayList<>(main.channelsOf(id));
        for (int i = 1; i <= 150; i++) {
            app.ui.Channel film = new app.ui.Channel("Bulk film " + i, server.getBaseUrl() + "/movie/demo/demo123/201.ts");
            film.title = film.name;
            film.group = "Bulk";
            film.type = "movie";
            bulk.add(film);
        }
        main.channelCache.put(id, bulk);
        main.openVodCategory("movie", "Bulk");
        // The first page shows 100 of the 150; loading the next 100 adds the remaining 50 for a
        // total of 150, and the button then disappears.
        shown("Učitano 100 stavki");
        click("Učitaj još 100");
        shown("Učitano 150 stavki");
        assertTrue(find(main.getWindow().getDecorView(), "Učitaj još 100") == null);

        // A group with nothing to store is not loaded again for 30 seconds.
        main.openVodCategory("movie", "Nothing");
        shown("Učitano 0 stavki");
        // Cooldowns are keyed by source id, type and group joined with "|", and each holds the
        // time until which the group is not loaded again.
        waitFor(() -> main.loadCooldowns.containsKey(id + "|movie|Nothing"));
        long until = main.loadCooldowns.get(id + "|movie|Nothing");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Reopened 5 s later, still inside the 30 s window, the group is not loaded again, which
        // shows as the same stored deadline.
        main.openVodCategory("movie", "Nothing");
        shown("Učitano 0 stavki");
        assertEquals(until, (long) main.loadCooldowns.get(id + "|movie|Nothing"));
    }

    @Test
    public void aFilmStartedFromTheListWithASavedPositionAsksWhetherToGoOn() throws Exception {
        addXtream();
        String url = server.getBaseUrl() + "/movie/demo/demo123/201.ts";
        // Ninety seconds are saved for the film, so starting it from the group list opens
        // resumeDialog instead of playing at once.
        main.prefs.edit().putLong("resume_" + MainActivity.hashFileName(url), 90000L).apply();
        click("FILMOVI");
        click("Action (");
        click("Night Chase");
        waitFor(() -> main.resumeDialog != null && main.resumeDialog.isShowing());
        android.app.AlertDialog prompt = main.resumeDialog;
        assertTrue(shadowOf(prompt).getTitle().toString().contains("Nastaviti gledanje?"));
        // The accept button's label uses formatDuration for the saved 90000 ms; the negative
        // button starts over, seen as a position under 15 s.
        assertEquals("▶ Nastavi od " + MainActivity.formatDuration(90000L), prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> main.player.getCurrentPosition() < 15000L);
    }

    /** Tracks as Media3 reports them: audio "hr" and "en" (selected is the index of the selected one) and a text track. */
    private static L.e0_2 tracks(int selected) {
        java.util.List<media.TrackGroup2> groups = new java.util.ArrayList<>();
        String[] languages = {"hr", "en"};
        for (int i = 0; i < 2; i++) {
            app.format.TrackFormatBuilder audio = new app.format.TrackFormatBuilder();
            audio.id = "a" + i;
            audio.language = languages[i];
            audio.sampleMimeType = "audio/mp4a-latm";
            groups.add(new L.d0_2(new L.Y_2("a" + i, audio.build()), false, new int[] {4}, new boolean[] {i == selected}));
        }
        app.format.TrackFormatBuilder text = new app.format.TrackFormatBuilder();
        text.language = "en";
        text.sampleMimeType = "text/vtt";
        groups.add(new L.d0_2(new L.Y_2("t", text.build()), false, new int[] {4}, new boolean[] {false}));
        return new L.e0_2(groups);
    }

    /** Hands the player's tracks to the app's own listener on the player, as Media3 does. */
    private void reportTracks(L.e0_2 tracks) throws Exception {
        // The stream's own tracks come in first (by the time it plays); these stand in for them.
        waitFor(() -> main.player.getPlaybackState() == app.player.Player.STATE_READY);
        // currentTracks is set first so anything reading it back sees the tracks it was handed;
        // only listeners of type app.ui.PlayerListener are called.
        main.player.currentTracks = tracks;
        for (Object listener : main.player.listeners) {
            if (listener instanceof app.ui.PlayerListener) ((app.ui.PlayerListener) listener).onTracksChanged(tracks);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playAgain(String film) throws Exception {
        // Up to three BACK presses reach the film list, then the film restarts from its details
        // with Pokreni.
        for (int i = 0; i < 3 && !main.currentScreen.startsWith("media_browser_"); i++) {
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(film);
        click("Pokreni");
        playing();
    }

    /** The language of the track chosen for a type (1 audio, 3 text). */
    private String override(int type) {
        // Returns the language of the first chosen track of the first override of the given type,
        // or null when none is set.
        for (Object o : main.trackSelector.d().overrides.values()) {
            L.Z_2 override = (L.Z_2) o;
            if (override.getType() == type) return override.mediaTrackGroup.getFormat(override.trackIndices.get(0)).language;
        }
        return null;
    }

    @Test
    public void aFilmPlaysInEnglishAndAnAudioLanguageChosenIsKeptForTheTitle() throws Exception {
        addXtream();
        click("FILMOVI");
        click("Night Chase");
        click("Pokreni");
        playing();
        reportTracks(tracks(0));
        // The stream reports hr as selected, yet an English audio override is set.
        assertEquals("en", override(1));
        // "Audio" lists both languages; picking Croatian selects it and keeps it for the film.
        main.controlViews.get(1).performClick();
        android.app.AlertDialog audio = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The audio dialog lists the two audio tracks; the text track is not among them.
        assertEquals(2, audio.getListView().getAdapter().getCount());
        shadowOf(audio).clickOnItem(0);
        assertEquals("hr", override(1));
        // "Titl" lists the text track after "off"; picking it turns the subtitles on in its language.
        main.controlViews.get(2).performClick();
        android.app.AlertDialog titles = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The subtitle dialog lists "off" first, followed by the single text track at index 1.
        assertEquals(2, titles.getListView().getAdapter().getCount());
        shadowOf(titles).clickOnItem(1);
        assertTrue(main.subtitlesEnabled);
        assertEquals("en", override(3));
        // Another film keeps English; this one is played in Croatian again.
        playAgain("Harbour Lights");
        reportTracks(tracks(0));
        // Harbour Lights, reported with hr selected, still gets English; Night Chase, reported
        // with en selected, gets Croatian back, so the choice is stored for that film.
        assertEquals("en", override(1));
        playAgain("Night Chase");
        reportTracks(tracks(1));
        assertEquals("hr", override(1));
    }
}
