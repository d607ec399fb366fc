/*
 * Robolectric tests that play live TV, catch-up and films from a local IptvServer, which is
 * started afresh for each test. A test adds an Xtream, M3U or mac portal source through addSource
 * and waits until sourceStatus marks it loaded. It then clicks through the Croatian labels of the
 * home menu, groups and channels, sends remote keys, and checks the URL the player was given
 * through playing(). Catalogue loads, stream resolution and playback finish on other threads and
 * post their results, so waitFor alternates advancing the main looper with real sleeps. After each
 * test FilmsTest.endWork runs on the activity before the server stops.
 */
package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.AndroidKeyStoreStandIn;
import server.IptvServer;

/** Live TV from the home menu against the local replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
    /**
     * Answers the catalogue, guide, stream and portal requests; its base URL is the prefix the
     * played URLs are checked against.
     */
    private IptvServer server;
    /**
     * Kept so a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        // Port 0 lets the server take any free port; getBaseUrl then tells the address the sources
        // must use.
        server = new IptvServer(0).start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void stop() throws Exception {
        FilmsTest.endWork(main);
        server.stop();
    }

    /**
     * Polls done for up to 20 s of wall time. Each round advances the looper 50 ms so posted
     * callbacks run, then sleeps 20 ms so background threads can progress. On timeout it throws an
     * AssertionError naming what.
     */
    private void waitFor(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** An Xtream account added as the add-source form does, loaded and active. */
    private JSONObject addXtream() throws Exception {
        // addSource sets the id read below. The second entry of the source's status array becomes
        // "1" once its catalogue has loaded.
        JSONObject source = new JSONObject().put("type", "xtream").put("xt_server", server.getBaseUrl())
                .put("xt_user", "demo").put("xt_pass", "demo123");
        main.addSource(source);
        String id = source.getString("id");
        waitFor("the catalogue", () -> {
            String[] status = main.sourceStatus.get(id);
            return status != null && "1".equals(status[1]);
        });
        return source;
    }

    /** The clickable view showing text (after its icon), else the first whose text contains it. */
    private static View find(View view, String text, boolean exact) {
        if (view instanceof TextView && view.isShown() && view.isClickable()) {
            String shown = ((TextView) view).getText().toString();
            // Exact mode accepts the whole text, or text after the three-space gap that follows a
            // row's icon. For example, "X   Sport" matches "Sport" exactly, while "Sport Arena"
            // matches it only in contains mode.
            if (exact ? shown.equals(text) || shown.endsWith("   " + text) : shown.contains(text)) return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order, so the first match in the tree is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row showing text once it is shown (lists load in the background). */
    private void click(String text) throws Exception {
        View[] view = new View[1];
        waitFor("a row showing " + text, () -> {
            View root = main.getWindow().getDecorView();
            // The exact pass goes first so that "Sport" picks the group row rather than the "Sport
            // Arena" channel. The contains pass is the fallback for rows with extra text.
            view[0] = find(root, text, true);
            if (view[0] == null) view[0] = find(root, text, false);
            return view[0] != null;
        });
        // performClick is false when the view has no click listener, which fails the test with the
        // text named.
        assertTrue(text + " is clickable", view[0].performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(String text) {
        View view = main.getWindow().getDecorView();
        return shows(view, text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private String playing() {
        // Null when there is no player, no current item or no stream in it; the waits read null as
        // nothing playing yet.
        media.LoadResult item = main.player == null ? null : main.player.getCurrentMediaItem();
        return item == null || item.stream == null ? null : item.stream.uri.toString();
    }

    @Test
    public void aChannelPickedFromItsGroupPlaysItsStream() throws Exception {
        addXtream();
        main.showHome();
        click("TV");
        click("Sport");
        click("Sport Arena");
        waitFor("the stream", () -> playing() != null);
        // Sport Arena is stream 103 of the demo account, so its live URL starts with
        // base/live/demo/demo123/103.
        assertTrue(playing(), playing().startsWith(server.getBaseUrl() + "/live/demo/demo123/103"));
        assertEquals("Sport Arena", main.currentChannel.name);
        assertTrue("the player shows the channel", main.isFullscreen && shows("Sport Arena"));

        // The controls: the options of the channel, then play/pause.
        main.showControls();
        click("Opcije");
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Audio jezik"));
        ShadowDialog.getLatestDialog().dismiss();
        // The toggle is pressed only after the player reports playing, so the click below must
        // pause it.
        waitFor("the picture", () -> main.player.isPlaying());
        main.showControls();
        click("⏯");
        assertTrue("paused", !main.player.getPlayWhenReady());

        // Closing the app releases the player and stops its workers.
        controller.pause().stop().destroy();
        assertTrue("the player is released", main.player.isReleased());
        assertTrue(main.subtitleExecutor.isShutdown() && main.imageExecutor.isShutdown() && main.pageExecutor.isShutdown());
    }

    @Test
    public void aChannelOpenedThroughItsStreamIsTheOneLiveStartupPlaysNextTime() throws Exception {
        String id = addXtream().getString("id");
        app.ui.Channel arena = null;
        // The channel is looked up by name among the loaded source's channels; if it is missing,
        // arena stays null and the next line throws.
        for (app.ui.Channel channel : main.channelsOf(id)) {
            if ("Sport Arena".equals(channel.name)) arena = channel;
        }
        // Passes the channel's own URL straight to PlayerCallback.onValue, with no clicks through
        // the menu.
        new app.ui.PlayerCallback(0, main, arena).onValue(arena.url);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();

        // A new activity over the same preferences starts playing on its own; nothing is clicked
        // before the wait.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the last channel", () -> playing() != null);
        assertEquals("Sport Arena", main.currentChannel.name);
    }

    @Test
    public void channelUpPlaysTheNextChannelAndARefusedStreamTakesTheNextRoute() throws Exception {
        addXtream();
        main.showHome();
        click("TV");
        click("Sport");
        click("Sport Arena");
        waitFor("the stream", () -> playing() != null);
        // Both the down and the up event are sent, as a remote does. The switch has already
        // happened when they return, since the assert does not wait.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_UP));
        assertEquals("Goal TV", main.currentChannel.name);
        // Both forms of Goal TV are refused: the recovery takes the other Xtream route and restarts it.
        waitFor("the next route", () -> main.usingXtreamRoute);
        // playbackSession grows with each restart; the wait compares it with the value read here.
        int session = main.playbackSession;
        waitFor("the restart", () -> main.playbackSession > session);
        assertEquals("Goal TV", main.currentChannel.name);
        // Goal TV is stream 104; after the route change it still plays under /live/ with some
        // extension after the dot.
        assertTrue(playing(), playing().startsWith(server.getBaseUrl() + "/live/demo/demo123/104."));
        // The routes spent, the app's message shows and the restarts stop.
        waitFor("the app's message", () -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("Reprodukcija nije uspjela"));
        // Once the failure message shows, 30 s of looper time must bring neither a new session nor
        // a new recovery time.
        int stopped = main.playbackSession;
        long recovered = main.lastRecoveryTime;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(stopped, main.playbackSession);
        assertEquals("no stall recovery of the stopped player", recovered, main.lastRecoveryTime);
    }

    @Test
    public void afterABackgroundReloadTheChannelKeysStepThroughTheGroupAndOkAndMenuActOnTheChannel() throws Exception {
        JSONObject source = addXtream();
        main.showHome();
        click("TV");
        click("News");
        click("News One");
        waitFor("the stream", () -> playing() != null);
        String id = main.getActiveSourceId();
        // Reloads the source while News One plays; the channel keys below must still step through
        // the reloaded group.
        main.loadSourceInBackground(source);
        waitFor("the reload", () -> "1".equals(main.sourceStatus.get(id)[1]));
        // In News, CHANNEL_UP goes from News One to World Report and CHANNEL_DOWN comes back, both
        // applied at once without idling.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        assertEquals("World Report", main.currentChannel.name);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        assertEquals("News One", main.currentChannel.name);
        // OK brings the hidden controls back; MENU opens the channel's options.
        main.controlsBar.setVisibility(View.GONE);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, main.controlsBar.getVisibility());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Audio jezik"));
        // "TV unazad" of an Xtream channel opens its archive screen; the programme picked plays in
        // the full-screen player, and BACK returns to the screen.
        pick(2);
        waitFor("the archive screen", () -> shows("TV UNAZAD • News One"));
        click("Night News");
        // Xtream catch-up URLs contain /timeshift/, which tells the recording apart from the live
        // stream.
        waitFor("the recording", () -> playing() != null && playing().contains("/timeshift/"));
        assertTrue(main.isFullscreen && !shows("TV UNAZAD"));
        // Back from the full-screen recording returns to the archive screen, checked without
        // idling.
        main.onBackPressed();
        assertTrue(shows("TV UNAZAD • News One"));
    }

    @Test
    public void onAChannelListTheDpadMovesAlongTheRowsAndChannelDownPlaysThePreviousOne() throws Exception {
        addXtream();
        main.showHome();
        click("TV");
        click("News");
        waitFor("the channel list", () -> shows("World Report"));
        // Touch-mode focus on News One's row; DPAD_DOWN then moves focus to the next row, which
        // lastFocusedView records.
        find(main.getWindow().getDecorView(), "News One", false).requestFocusFromTouch();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        TextView focused = (TextView) main.lastFocusedView;
        // endsWith allows the icon before the name in the row text.
        assertTrue(focused.isFocused() && focused.getText().toString().endsWith("World Report"));
        // CHANNEL_DOWN from the focused World Report row plays the row before it, News One, stream
        // 101.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_DOWN));
        waitFor("the stream", () -> playing() != null);
        assertEquals("News One", main.currentChannel.name);
        assertTrue(playing(), playing().startsWith(server.getBaseUrl() + "/live/demo/demo123/101"));
    }

    @Test
    public void withAskEveryTimeAChannelOpensInTheExternalPlayerPicked() throws Exception {
        addXtream();
        // VANJSKI PLAYER in the settings: "Pitaj svaki put".
        new app.ui.SettingsSelectListener(main, 2).onItemSelected(null, null, 1, 1);
        main.showHome();
        click("TV");
        click("Sport");
        click("Sport Arena");
        // The channel click opens a dialog; its item 1 leads to an ACTION_CHOOSER intent that
        // wraps a view intent for the stream URL.
        pick(1);
        waitFor("the chooser", () -> shadowOf(main).peekNextStartedActivity() != null);
        android.content.Intent chooser = shadowOf(main).getNextStartedActivity();
        android.content.Intent view = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(view.getDataString(), view.getDataString().startsWith(server.getBaseUrl() + "/live/demo/demo123/103"));
        // The stream went to another app, so the app's own player has no current item.
        assertTrue("the own player stays idle", playing() == null);
    }

    @Test
    public void aPlayingChannelTakesAtMostTwoOtherRoutes() throws Exception {
        addXtream();
        main.showHome();
        click("TV");
        click("Sport");
        click("Sport Arena");
        waitFor("the stream", () -> playing() != null);
        // tryNextRoute is true while a route is left: two calls succeed and the third returns
        // false.
        assertTrue(main.tryNextRoute());
        assertTrue(main.tryNextRoute());
        assertTrue("no third route", !main.tryNextRoute());
    }

    @Test
    public void theEpgShowsWhatIsOnNow() throws Exception {
        addXtream();
        main.showHome();
        click("EPG");
        // The status line counts the channels that have a guide out of all channels, here 8 of 8.
        waitFor("the guide", () -> shows("EPG osvježen • 8 / 8 kanala"));
        String[] newsOne = {"Night News", "Morning Desk", "Midday Report", "Evening News"};
        int hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // News One's guide has four 6-hour slots per UTC day, so hour / 6 picks the title. For
        // example, at 14:00 UTC, 14 / 6 = 2 gives Midday Report.
        waitFor("News One's programme", () -> shows(newsOne[hour / 6]));
        // The D-pad selects World Report: the panel above the list tells its programme now.
        main.channelListView.requestFocus();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        shadowOf(Looper.getMainLooper()).idle();
        // World Report's programme changes at 12:00 UTC: World Tonight before, World Today after.
        // The panel separates its parts with three spaces.
        String now = hour < 12 ? "World Tonight" : "World Today";
        assertTrue(now, shows("World Report   •   ") && shows("   " + now) && shows("Reports from abroad."));
        // The channel keys step through the list's rows, not through the channels played.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        // After one DPAD_DOWN, CHANNEL_DOWN moves the list's selection one row further, to
        // position 2.
        assertEquals(2, main.channelListView.getSelectedItemPosition());
    }

    /** Whether a shown text matches regex (programme times). */
    private static boolean showsMatch(View view, String regex) {
        // matches needs the whole text to fit the regex, unlike the contains checks in shows.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().matches(regex)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsMatch(((ViewGroup) view).getChildAt(i), regex)) return true;
        }
        return false;
    }

    @Test
    public void theEpgStarAddsTheChannelToMyListAndTheArchiveMarkFollowsTheArchiveDays() throws Exception {
        addXtream();
        main.showHome();
        click("EPG");
        waitFor("the guide", () -> shows("EPG osvježen • 8 / 8 kanala"));
        // News One keeps 3 days, World Report none.
        assertTrue(shows("Sport Arena  ◷") && shows("World Report") && !shows("World Report  ◷"));
        // Takes the first unfilled star in the tree. Its content description is the fixed prefix
        // plus the channel name, which is recovered by stripping the prefix.
        View star = find(main.getWindow().getDecorView(), "☆", true);
        String name = star.getContentDescription().toString().replace("Dodaj u favorite: ", "");
        assertTrue(star.performClick());
        main.showHome();
        click("MOJ POPIS");
        assertTrue(name, shows(name));
        main.showHome();
        click("TV");
        click("News");
        waitFor("the channel list", () -> shows("News One"));
        // PROG_RED sent to the row itself opens that channel's archive window; "do 3 dana" is News
        // One's 3-day span.
        find(main.getWindow().getDecorView(), "News One", false).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED));
        waitFor("the archive window", () -> shows("do 3 dana"));
        // The catch-up rows tell their programmes' clock times.
        waitFor("the programmes", () -> showsMatch(main.getWindow().getDecorView(), "\\d\\d:\\d\\d–\\d\\d:\\d\\d   .*"));
    }

    @Test
    public void aPortalChannelPlaysOnItsCatchUpReconnectsToTheArchiveAndItsGuideShows() throws Exception {
        // A portal source is given by its base URL ending in /c/ and a MAC address.
        addAndLoad(new JSONObject().put("type", "mac").put("mac_portal", server.getBaseUrl() + "/c/")
                .put("mac_address", "00:1A:79:12:34:56"));
        main.showHome();
        click("TV");
        click("Sport");
        click("Sport Arena");
        // Waits for the first frame of the current playback generation, so the 20 s idle starts
        // from a playing stream and any restart would raise playbackSession.
        waitFor("the first frame", () -> playing() != null && main.firstFrameGeneration == main.playbackGeneration);
        int session = main.playbackSession;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("no restart", session, main.playbackSession);
        // The archive reconnects to the archive, not to the live channel.
        catchUpYesterdayAt1030("/play/archive.php");
        // Two reconnects in a row must both return to the archive link; 4 s of looper time lets
        // their posted work run.
        main.reconnect("test");
        main.reconnect("test again");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(playing(), playing().contains("/play/archive.php"));
        main.showHome();
        click("EPG");
        waitFor("the guide", () -> shows("EPG osvježen • 8 / 8 kanala"));
        int hour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // The portal's guide uses 8-hour UTC slots, so hour / 8 picks the title. For example, at
        // 17:00 UTC, 17 / 8 = 2 gives Live Match.
        waitFor("Sport Arena's programme", () -> shows(new String[] {"Replay Night", "Sport Morning", "Live Match"}[hour / 8]));
        assertTrue(shows("Sport Arena  ◷") && !shows("World Report  ◷"));
    }

    /** Picks an item of the dialog on top. */
    private void pick(int index) {
        // Clicks the item at index, counted from 0, in the latest dialog's list, then idles so the
        // work its handler posted runs.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** TV UNAZAD of Sport Arena from its row (RED), yesterday 10:30 picked without the guide; the URL played. */
    private String catchUpYesterdayAt1030(String path) throws Exception {
        main.showHome();
        click("TV");
        click("Sport");
        waitFor("the channel list", () -> shows("Sport Arena"));
        View row = find(main.getWindow().getDecorView(), "Sport Arena", false);
        // The RED key on the row opens TV UNAZAD directly, without going through the guide.
        row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED));
        // Three dialogs follow: item 1 of the days, item 10 of the hours and item 30 of the
        // minutes. The callers' checks expect these to mean yesterday at 10:30.
        click("Odaberi datum i vrijeme");
        pick(1);
        pick(10);
        pick(30);
        waitFor("the archive", () -> playing() != null && playing().contains(path));
        return playing();
    }

    private static String yesterdayAt1030() {
        java.util.Calendar time = java.util.Calendar.getInstance();
        time.add(java.util.Calendar.DAY_OF_YEAR, -1);
        // Gives year-month-day, a colon, then 10-30, with month and day zero-padded; Locale.US
        // keeps the digits ASCII.
        return String.format(java.util.Locale.US, "%1$tY-%1$tm-%1$td:10-30", time);
    }

    @Test
    public void catchUpPlaysTheArchiveFromThePickedDayHourAndMinute() throws Exception {
        addXtream();
        String url = catchUpYesterdayAt1030("/timeshift/");
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/timeshift/demo/demo123/"));
        // Only the ends of the URL are fixed: the account prefix, and a tail of the start time
        // plus stream 103 with .ts.
        assertTrue(url, url.endsWith("/" + yesterdayAt1030() + "/103.ts"));
        // A recovery of the archive resolves its channel's stream again.
        int session = main.playbackSession;
        // Recovery does not stay on the archive: the restart plays stream 103's live URL.
        assertTrue(main.tryNextRoute());
        waitFor("the restart", () -> main.playbackSession > session);
        assertTrue(playing(), playing().startsWith(server.getBaseUrl() + "/live/demo/demo123/103"));
    }

    @Test
    public void anM3uChannelsCatchUpFillsItsTemplate() throws Exception {
        JSONObject m3u = new JSONObject().put("type", "m3u")
                .put("m3u_url", server.getBaseUrl() + "/get.php?username=demo&password=demo123&type=m3u_plus");
        main.addSource(m3u);
        waitFor("the catalogue", () -> {
            String[] status = main.sourceStatus.get(m3u.optString("id"));
            return status != null && "1".equals(status[1]);
        });
        String url = catchUpYesterdayAt1030("/timeshift/");
        // {duration} is the programme's length in seconds, from the picked time until now.
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.getBaseUrl() + "/timeshift/demo/demo123/")
                + "\\d+/" + yesterdayAt1030() + "/103.ts"));
        // "TV unazad (sat ranije)" in a playing channel's options fills it from an hour ago.
        main.showHome();
        click("TV");
        click("News");
        click("News One");
        waitFor("the stream", () -> playing() != null && playing().contains("/101."));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Formatted only up to the hour and its dash, so any minute in the played URL matches.
        String hourAgo = String.format(java.util.Locale.US, "%1$tY-%1$tm-%1$td:%1$tH-", System.currentTimeMillis() - 3600000L);
        // Index 2 of the playing channel's options is the entry named in the comment above.
        pick(2);
        waitFor("the recording", () -> main.player.getPlaybackState() == 3 && playing().contains("/timeshift/"));
        assertTrue(playing(), playing().contains("/" + hourAgo) && playing().endsWith("/101.ts"));
    }

    @Test
    public void aStarredChannelIsInMyListAndAWatchedOneInRecent() throws Exception {
        addXtream();
        main.showHome();
        click("TV");
        click("Sport");
        waitFor("the channel list", () -> shows("Goal TV"));
        // A long click on Goal TV's row stars it. Sport Arena is only played, so My List shows
        // Goal TV alone while Recent holds Sport Arena.
        assertTrue(find(main.getWindow().getDecorView(), "Goal TV", false).performLongClick());
        click("Sport Arena");
        waitFor("the stream", () -> playing() != null);

        main.showHome();
        click("MOJ POPIS");
        assertTrue(shows("Goal TV"));
        assertTrue(!shows("Sport Arena"));
        main.showHome();
        click("NEDAVNO");
        // Stops and empties the player, so the wait below can pass only through the click on the
        // NEDAVNO row.
        main.player.stop();
        main.player.clearMediaItems();
        click("Sport Arena");
        waitFor("the stream again", () -> playing() != null && playing().contains("/103."));
    }

    @Test
    public void channelsSortByNumberWithUnnumberedOnesLast() {
        java.util.ArrayList<app.ui.Channel> list = new java.util.ArrayList<>();
        // Rows give name, number text and id. C (5) and B (12) come first in number order, which
        // as plain text would be reversed since "12" sorts before "5". The unnumbered D and A
        // follow, ending the order CBDA.
        for (String[] row : new String[][] {{"A", null, "3"}, {"B", "12", "1"}, {"C", "5", "2"}, {"D", null, "1"}}) {
            app.ui.Channel channel = new app.ui.Channel(row[0], "http://x/" + row[0]);
            channel.numberText = row[1];
            channel.id = row[2];
            list.add(channel);
        }
        java.util.Collections.sort(list, new app.ui.ChannelComparator(main, 0));
        StringBuilder order = new StringBuilder();
        for (app.ui.Channel channel : list) order.append(channel.name);
        assertEquals("CBDA", order.toString());
    }

    /** The stream URL that resolveStream hands on for url, or "error: ..." when it gives up. */
    private String resolve(String url) throws Exception {
        app.ui.Channel channel = new app.ui.Channel("C", url);
        channel.id = url;
        String[] answer = new String[1];
        // The answer is written by whichever callback fires, and the poll below reads it.
        main.resolveStream(channel, main.requestGeneration, "play", new app.ui.StringCallback() {
            @Override
            public void onValue(String value) {
                answer[0] = value;
            }

            @Override
            public void onError(String message) {
                answer[0] = "error: " + message;
            }
        });
        waitFor("the resolution of " + url, () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void aStreamResolvesToItselfThenToItsOtherFormThenFails() throws Exception {
        String live = server.getBaseUrl() + "/live/demo/demo123/";
        // A stream the server serves comes back unchanged.
        assertEquals(live + "103.ts", resolve(live + "103.ts"));
        // Goal TV's .ts is refused: its .m3u8 form is tried next.
        assertEquals(live + "104.m3u8", resolve(live + "104.ts"));
        // A stream with no other form and no answer ends in the app's message.
        assertEquals("error: Stream nije dostupan", resolve(server.getBaseUrl() + "/nothing/here.mp4"));
    }

    @Test
    public void aPortalChannelPlaysTheLinkThePortalCreates() throws Exception {
        JSONObject mac = new JSONObject().put("type", "mac").put("mac_portal", server.getBaseUrl() + "/c/")
                .put("mac_address", "00:1A:79:12:34:56");
        main.addSource(mac);
        waitFor("the catalogue", () -> {
            String[] status = main.sourceStatus.get(mac.optString("id"));
            return status != null && "1".equals(status[1]);
        });
        main.showHome();
        click("TV");
        click("Sport");
        click("Sport Arena");
        waitFor("the stream", () -> playing() != null);
        // The portal's create_link answers with the stream the player gets.
        assertTrue(playing(), playing().startsWith(server.getBaseUrl() + "/play/live.php?") && playing().contains("stream=103"));
    }

    private static android.widget.ListView list(View view) {
        if (view instanceof android.widget.ListView && view.isShown()) return (android.widget.ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aPortalFilmListTakesChannelKeysAndRightGoesToTheDetailsButton() throws Exception {
        addAndLoad(new JSONObject().put("type", "mac").put("mac_portal", server.getBaseUrl() + "/c/")
                .put("mac_address", "00:1A:79:12:34:56"));
        main.showHome();
        click("FILMOVI");
        click("Action");
        waitFor("the films", () -> list(main.getWindow().getDecorView()) != null);
        android.widget.ListView films = list(main.getWindow().getDecorView());
        films.requestFocusFromTouch();
        films.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        shadowOf(Looper.getMainLooper()).idle();
        // CHANNEL_DOWN on the film list moves the selection from row 0 to row 1, as on channel
        // lists.
        assertEquals(1, films.getSelectedItemPosition());
        // The title is reached through the row's layout: the row's second child, then that child's
        // first child.
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) films.getChildAt(1)).getChildAt(1)).getChildAt(0);
        // A focused row's title is black; once focus leaves the list, it returns to white.
        assertEquals("the focused row is highlighted", android.graphics.Color.BLACK, title.getCurrentTextColor());
        // DPAD right leaves the list for the details panel's button; the row loses its highlight.
        films.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("▶ Pokreni", ((TextView) main.getWindow().getDecorView().findFocus()).getText().toString());
        assertEquals(android.graphics.Color.WHITE, title.getCurrentTextColor());
    }

    @Test
    public void aPortalChannelsCatchUpPlaysTheArchiveLinkThePortalCreates() throws Exception {
        addAndLoad(new JSONObject().put("type", "mac").put("mac_portal", server.getBaseUrl() + "/c/")
                .put("mac_address", "00:1A:79:12:34:56"));
        // The programme running yesterday at 10:30 (the portal's guide: 8-hour slots) through tv_archive/create_link.
        String url = catchUpYesterdayAt1030("/play/archive.php");
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_YEAR, -1);
        day.set(java.util.Calendar.HOUR_OF_DAY, 10);
        day.set(java.util.Calendar.MINUTE, 30);
        // Rounds the epoch second down to a multiple of 28800 s (8 h), the start of the portal's
        // slot. For example, 100000 s gives 100000 / 28800 = 3, and 3 × 28800 = 86400.
        long start = day.getTimeInMillis() / 1000L / 28800L * 28800L;
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/play/archive.php?") && url.contains("program=103_" + start + "&"));
    }

    @Test
    public void aRefusedStreamIsRetriedForTwentySecondsAtMostFourTimes() throws Exception {
        addXtream();
        main.showHome();
        click("TV");
        click("Sport");
        click("Sport Arena");
        waitFor("the picture", () -> playing() != null && main.player.isPlaying());
        // The server goes away and the player opens the stream again: the connection is refused.
        server.stop();
        int session = main.playbackSession;
        main.player.stop();
        main.player.prepare();
        long first = android.os.SystemClock.elapsedRealtime();
        // Up to 600 rounds of 100 ms looper time wait for four new sessions. Under Robolectric,
        // elapsedRealtime follows the looper clock, so the gap measures the retries' clock time
        // and must stay under 24 s.
        for (int i = 0; i < 600 && main.playbackSession < session + 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(android.os.SystemClock.elapsedRealtime() - first < 24000L);
        // A further 30 s with no new session shows the retries stop after the fourth.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("four retries, then given up", session + 4, main.playbackSession);
    }

    /** A source added as the add-source form does, loaded and active. */
    private void addAndLoad(JSONObject source) throws Exception {
        main.addSource(source);
        // Waits, with the 20 s bound of waitFor, until the second status entry of the new source's
        // id is "1".
        waitFor("the catalogue", () -> {
            String[] status = main.sourceStatus.get(source.optString("id"));
            return status != null && "1".equals(status[1]);
        });
    }
}
