/*
 * Drives the app's screens as a user would, under Robolectric, against a local IptvServer. It adds
 * M3U, Xtream and portal sources through their forms, then edits, profiles and deletes them,
 * switches the active source from TV and film rows, and refreshes sources and reads their
 * statuses. It also covers restarts with the server down and hiding groups. Each test starts with
 * fresh settings, a server on a free port and a set-up activity; afterwards, work for the activity
 * is ended before the server stops. The helpers find views by shown text or field hint, tap the
 * nearest clickable ancestor, and advance the main looper in 50 ms steps, polling up to 20 seconds
 * until text appears.
 */
package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AndroidKeyStoreStandIn;
import server.IptvServer;

/** Sources added, managed, refreshed and filtered through the screens, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SourcesTest {
    /**
     * Reassigned in the test that restarts the server on its old port.
     */
    private IptvServer server;
    /**
     * Reassigned when a test rebuilds the activity to simulate a restart, so the helpers always
     * read the current window.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        // Each test is a fresh install: the process-wide settings instance starts anew.
        app.ui.EncryptedPreferences.instance = null;
        // Port 0 lets the server pick a free port, read back through getBaseUrl or getPort.
        server = new IptvServer(0).start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets start-up work posted to the main looper run before the first click.
        idle();
    }

    @After
    public void stop() throws Exception {
        // Work for the activity is ended while the server still answers, then the server stops.
        FilmsTest.endWork(main);
        server.stop();
    }

    private static void idle() {
        // Only 50 ms of looper time, so tasks due soon run while long delays, such as a one-minute
        // tick, stay pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private View root() {
        return main.getWindow().getDecorView();
    }

    /** The shown view whose text is text, else the first whose text contains it; null when none. */
    private static View find(View view, String text, boolean exact) {
        // Only views currently shown count, so text on hidden screens or in folded rows is never
        // matched.
        if (view instanceof TextView && view.isShown()) {
            String shown = ((TextView) view).getText().toString();
            // The search is depth-first in child order, so when a text appears twice the earlier
            // view wins.
            if (exact ? shown.equals(text) : shown.contains(text)) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean shows(String text) {
        return find(root(), text, false) != null;
    }

    private void click(String text) {
        View view = find(root(), text, true);
        // Fallbacks after an exact match: a label indented by three spaces, as non-active source
        // rows show it, then any text containing the words.
        if (view == null) view = find(root(), "   " + text, false);
        if (view == null) view = find(root(), text, false);
        assertNotNull("a view shows " + text, view);
        // A label inside a clickable row: the tap lands on the row.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        // performClick runs the listener at once; the idle after it lets the screen changes it
        // posts take place.
        view.performClick();
        idle();
    }

    /** Types into the form field with this hint. */
    private void type(String hint, String text) {
        EditText field = field(root(), hint);
        assertNotNull("a field for " + hint, field);
        // The text is set directly, without focus or key events.
        field.setText(text);
    }

    private static EditText field(View view, String hint) {
        // String.valueOf turns a missing hint into the text null, so fields without a hint are
        // skipped rather than throwing.
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void waitFor(String text) throws InterruptedException {
        // Background loads run on other threads, so the looper must keep being advanced for their
        // results to reach the screen; 20 seconds of real time is the limit.
        long end = System.currentTimeMillis() + 20000;
        while (!shows(text)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the screen never shows " + text);
            idle();
            // A short real sleep lets worker threads progress between looper advances.
            Thread.sleep(20);
        }
    }

    private void addM3u() throws Exception {
        click("PLEJLISTE");
        click("+ M3U lista");
        type("Naziv liste", "Moja M3U");
        // The address field is found by its example hint; the address asks the local server for a
        // list with its demo account.
        type("http://.../lista.m3u", server.getBaseUrl() + "/get.php?username=demo&password=demo123&type=m3u_plus");
        click("Dodaj URL i učitaj");
        // A Sport row followed by a count means the list loaded and its groups are on screen.
        waitFor("Sport  (");
    }

    private void addXtream() throws Exception {
        main.showHome();
        click("PLEJLISTE");
        click("+ Xtream nalog");
        type("Naziv liste", "Xtream");
        type("server.com:port", server.getBaseUrl());
        type("Korisničko ime", "demo");
        type("Lozinka", "demo123");
        click("Dodaj i učitaj");
        // An Entertainment row with its count shows that the Xtream catalogue loaded.
        waitFor("Entertainment  (");
    }

    @Test
    public void eachTypeIsAddedThroughItsFormAndShowsItsGroups() throws Exception {
        addM3u();
        assertTrue(shows("News  ("));
        // BACK returns to PLEJLISTE, which shows the list now added.
        for (int i = 0; i < 3 && !"playlists".equals(main.currentScreen); i++) main.onBackPressed();
        assertTrue(shows("Moja M3U") && !shows("Još nema dodanih lista."));

        addXtream();

        main.showHome();
        click("PLEJLISTE");
        click("+ MAC / Stalker portal");
        type("Naziv liste", "Portal");
        type("server.com:port", server.getBaseUrl());
        // A full MAC in lower case; the wait ends when the portal's item count appears.
        type("MAC obavezan • XX:XX:XX:XX:XX:XX", "00:1a:79:12:34:56");
        click("Dodaj i provjeri portal");
        waitFor("8 stavki");

        main.showHome();
        click("PLEJLISTE");
        // The check mark marks the active source, here the portal added last.
        assertTrue(shows("✓  Portal"));
        assertTrue(shows("Xtream"));
    }

    @Test
    public void anM3uFilePickedInTheFormIsSavedAndShowsItsGroups() throws Exception {
        click("PLEJLISTE");
        click("+ M3U lista");
        type("Naziv liste", "Iz fajla");
        click("📁 ODABERI FAJL");
        android.net.Uri picked = android.net.Uri.parse("content://docs/lista.m3u");
        // The picked address gets its content registered before the picker result arrives, so
        // reading it succeeds.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(
                "#EXTM3U\n#EXTINF:-1 group-title=\"Dokumentarci\",Priroda\nhttp://127.0.0.1:1/1.ts\n".getBytes("UTF-8")));
        // The file button must have started an ACTION_OPEN_DOCUMENT request; its result is then
        // fed back with the picked address.
        android.content.Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT, started.getAction());
        shadowOf(main).receiveResult(started, android.app.Activity.RESULT_OK, new android.content.Intent().setData(picked));
        waitFor("Dokumentarci  (1)");
        assertTrue(shows("Iz fajla"));
    }

    @Test
    public void badInputIsRefusedAndAWrongAccountIsUnavailable() throws Exception {
        click("PLEJLISTE");
        click("+ M3U lista");
        // A scheme other than http or https is refused by a toast before anything loads.
        type("http://.../lista.m3u", "ftp:/nothing");
        click("Dodaj URL i učitaj");
        assertEquals("Unesite ispravan http/https URL", ShadowToast.getTextOfLatestToast());

        main.showHome();
        click("PLEJLISTE");
        click("+ MAC / Stalker portal");
        type("server.com:port", server.getBaseUrl());
        // A MAC with too few parts is refused, and no source has been saved.
        type("MAC obavezan • XX:XX:XX:XX:XX:XX", "00:1A:79:12");
        click("Dodaj i provjeri portal");
        assertEquals("Unesite puni MAC format XX:XX:XX:XX:XX:XX", ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.loadSavedSources().length());
        // A well-formed MAC that the server does not know passes the form check, and its load ends
        // UNAVAILABLE.
        type("MAC obavezan • XX:XX:XX:XX:XX:XX", "00:1A:79:99:99:99");
        click("Dodaj i provjeri portal");
        waitFor("Lista nije učitana (UNAVAILABLE)");

        main.showHome();
        click("PLEJLISTE");
        click("+ Xtream nalog");
        type("server.com:port", server.getBaseUrl());
        type("Korisničko ime", "demo");
        // A wrong password ends UNAVAILABLE with the credentials message beside the status.
        type("Lozinka", "nope");
        click("Dodaj i učitaj");
        waitFor("Lista nije učitana (UNAVAILABLE) Pogrešno korisničko ime ili lozinka");
    }

    @Test
    public void aHalfFilledAddFormStaysWhileAListLoads() throws Exception {
        addXtream();
        main.showHome();
        click("PLEJLISTE");
        String id = main.getActiveSourceId();
        // A second load of the active source is started by hand just before the add form is opened
        // and partly filled.
        main.loadSourceInBackground(main.loadSavedSources().getJSONObject(0));
        click("+ M3U lista");
        type("Naziv liste", "Pola");
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 seconds for the second field of the source status to read 1, then checks
        // that the typed name survived the screen updates of the load.
        while (!"1".equals(main.sourceStatus.get(id)[1]) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertEquals("Pola", field(root(), "Naziv liste").getText().toString());
    }

    @Test
    public void aSavedSourceIsEditedReloadedAndDeletedAfterConfirming() throws Exception {
        addM3u();
        main.showHome();
        click("PLEJLISTE");
        // Edit opens the form filled from the saved source.
        click("Uredi");
        EditText name = field(root(), "Naziv liste");
        assertEquals("Moja M3U", name.getText().toString());
        name.setText("Sportska");
        click("Spremi i ponovo učitaj");
        // The new name and CATALOGUE_OK show once the reload ends.
        waitFor("Sportska  • CATALOGUE_OK");

        click("Profil uređaja");
        // Item 1 of the dialog is expected to save profiles entry 0, so the dialog's list is
        // offset by one entry from StreamProfiles.profiles.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("Profil spremljen za ovaj server", ShadowToast.getTextOfLatestToast());
        String id = main.getActiveSourceId();
        assertEquals(((app.ui.ChannelEntry) app.ui.StreamProfiles.profiles.get(0)).name,
                main.prefs.getString(MainActivity.profileKey(id), ""));

        // Delete asks for confirmation first; afterwards the list is empty and no source is
        // active.
        click("Obriši");
        confirm();
        assertTrue(shows("Još nema dodanih lista."));
        assertEquals("", main.prefs.getString("active_source_id", ""));
    }

    @Test
    public void theTvSourceRowsSwitchTheActiveSourceAndOpenItsGroups() throws Exception {
        addM3u();
        addXtream();

        main.showHome();
        click("TV");
        // The source added last is active; tapping another row makes that row active without
        // opening it, and tapping the active row opens its groups.
        assertTrue(shows("✓  Xtream"));
        click("Moja M3U");
        assertTrue(shows("✓  Moja M3U"));
        click("✓  Moja M3U");
        waitFor("Sport  (");
        assertTrue(shows("Sport  (") && main.currentScreen.equals("source_groups:" + main.getActiveSourceId()));
        // All channels opens the live list, whose channel count is shown.
        click("Svi kanali  (");
        assertEquals("live_channels", main.currentScreen);
        assertTrue(main.currentLiveChannels.size() > 1 && shows(main.currentLiveChannels.size() + " kanala"));
    }

    @Test
    public void anExpandedTvSourceRowListsItsGroupsAndAGroupRowOpensItsChannels() throws Exception {
        addM3u();
        addXtream();
        String xtream = main.getActiveSourceId();
        main.showHome();
        click("TV");
        click("Moja M3U");
        // After the Xtream row is tapped, its groups appear beneath it indented by four spaces;
        // tapping its checked row then folds and unfolds them.
        click("Xtream");
        waitFor("    Entertainment");
        click("✓  Xtream");
        assertFalse("a second click folds the groups away", shows("    Entertainment"));
        click("✓  Xtream");
        View row = find(root(), "    Entertainment", true);
        // Group rows sit in a ListView, so the tap goes through performItemClick rather than a
        // listener on the row.
        android.widget.ListView groups = (android.widget.ListView) row.getParent();
        groups.performItemClick(row, groups.getPositionForView(row), 0);
        idle();
        assertEquals(xtream, main.getActiveSourceId());
        assertEquals("live_channels", main.currentScreen);
        assertTrue(shows(main.currentLiveChannels.size() + " kanala") && !main.currentLiveChannels.isEmpty());
    }

    @Test
    public void theFilmBrowsersServerRowsSwitchTheActiveSourceAndShowItsFilms() throws Exception {
        addM3u();
        String m3u = main.getActiveSourceId();
        addXtream();
        main.showHome();
        click("FILMOVI");
        // The film browser opens on the active Xtream source's films.
        waitFor("Night Chase");
        assertTrue(shows("✓  Xtream"));
        click("Moja M3U");
        waitFor("✓  Moja M3U");
        assertEquals(m3u, main.getActiveSourceId());
        assertEquals("media_browser_movie", main.currentScreen);
        // After switching, the film still shows and Xtream remains listed as an indented
        // non-active row.
        assertTrue(shows("Night Chase") && shows("   Xtream"));
    }

    @Test
    public void refreshesReportTheirStatusAndAfterARestartAFailedRefreshKeepsTheCachedGroups() throws Exception {
        addM3u();
        main.showHome();
        click("POSTAVKE");
        click("Osvježi sve liste");
        long end = System.currentTimeMillis() + 20000;
        // Polls for the toast that ends the refresh of every list.
        while (!"Provjera lista završena. Status je prikazan uz svaku listu.".equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue("the refresh of every list ends", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        assertTrue(shows("Moja M3U  • CATALOGUE_OK"));
        // The two single refreshes that follow are expected to report CATALOGUE_OK and then
        // NO_CHANGES.
        for (String status : new String[] {"CATALOGUE_OK", "NO_CHANGES"}) {
            main.showHome();
            click("POSTAVKE");
            click("Osvježi liste");
            click("PLEJLISTE");
            waitFor("Moja M3U  • " + status);
            // The refresh ends before the next is asked for.
            FilmsTest.endWork(main);
        }
        // With the server stopped, a rebuilt activity must show the groups from what was saved
        // earlier.
        server.stop();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        click("TV");
        click("✓  Moja M3U");
        assertTrue(shows("Sport  ("));

        main.showHome();
        click("POSTAVKE");
        click("Osvježi liste");
        assertEquals("Osvježavam listu: Moja M3U", ShadowToast.getTextOfLatestToast());
        click("PLEJLISTE");
        waitFor("Moja M3U  • UNAVAILABLE");
        // The failed refresh keeps the old list active, and the third status field reports its 18
        // items.
        assertEquals("stara lista ostaje aktivna • 18 stavki", main.sourceStatus.get(main.getActiveSourceId())[2]);
        main.showHome();
        click("TV");
        click("✓  Moja M3U");
        assertTrue(shows("Sport  ("));
    }

    @Test
    public void anActiveListThatNeverLoadedIsLoadedWhenTvOpensAfterARestartOrShowsTheError() throws Exception {
        // The port is kept so the server can return at the same address the source saved.
        int port = server.getPort();
        String url = server.getBaseUrl() + "/get.php?username=demo&password=demo123&type=m3u_plus";
        server.stop();
        click("PLEJLISTE");
        click("+ M3U lista");
        type("http://.../lista.m3u", url);
        click("Dodaj URL i učitaj");
        waitFor("Lista nije učitana");
        // Started again with the server still down: the load is tried three times, then the error shows.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        click("TV");
        // With the server still down, TV shows the load error after its attempts.
        waitFor("Greška: ");
        server = new IptvServer(port).start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        click("TV");
        // With the server back on the same port, a fresh activity loads the list when TV opens and
        // shows its groups.
        waitFor("Sport  (");
        assertEquals("source_groups:" + main.getActiveSourceId(), main.currentScreen);
    }

    @Test
    public void anXtreamCatalogueIsCachedPageByPageAndShownWhileTheServerIsDown() throws Exception {
        addXtream();
        String id = main.getActiveSourceId();
        int loaded = main.channelsOf(id).size();
        try (app.background.net.CatalogueCache cache = new app.background.net.CatalogueCache(main.catalogueCacheFile(id), id)) {
            // A complete Xtream load leaves three cached pages, marked complete, holding every
            // loaded channel.
            assertTrue(cache.page == 3 && cache.complete && cache.count == loaded);
        }
        server.stop();
        main.finish();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The storage tick a minute after the start-up work reloads the list, never refreshed on schedule.
        long end = System.currentTimeMillis() + 20000;
        // Polls in real time until the start-up loader is active, before advancing the looper past
        // the one-minute tick.
        while (!main.smartLoaderActive && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // Sixty-one seconds of looper time fire the tick; its reload fails against the stopped
        // server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        main.showHome();
        click("PLEJLISTE");
        waitFor("Xtream  • UNAVAILABLE");
        // A reload drops the saved list; the cached pages stay shown while the server is down.
        click("Osvježi");
        waitFor("Xtream  • UNAVAILABLE");
        main.showHome();
        click("TV");
        click("✓  Xtream");
        // The groups and the full channel count come back from the cached pages.
        assertTrue(shows("Entertainment  (") && main.channelsOf(id).size() == loaded);
    }

    @Test
    public void aThrottledRefreshPausesTheSourceBeforeItsNextRefresh() throws Exception {
        addM3u();
        // The server now answers busy for 120 seconds, so this refresh ends UNAVAILABLE and leaves
        // a pause on the source.
        server.busySeconds = 120;
        main.showHome();
        click("POSTAVKE");
        click("Osvježi liste");
        click("PLEJLISTE");
        waitFor("Moja M3U  • UNAVAILABLE");
        // The first refresh ends (its message shown) before the lists are refreshed again.
        FilmsTest.endWork(main);
        main.showHome();
        click("POSTAVKE");
        click("Osvježi liste");
        // The next refresh is refused with a toast giving the end of the pause; the toast text
        // doubles as the assertion's failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Server traži pauzu do "));
    }

    @Test
    public void aHiddenGroupLeavesTheListUntilItIsRestored() throws Exception {
        addM3u();
        main.showHome();
        click("POSTAVKE");
        click("Uređivanje grupa");
        click("LIVE grupe");
        click("Izbriši označene");
        // With nothing ticked, the delete is refused by a toast.
        assertEquals("Nijedna grupa nije označena", ShadowToast.getTextOfLatestToast());
        ((CheckBox) find(root(), "Sport", true)).setChecked(true);
        click("Izbriši označene");
        confirm();
        assertEquals("Obrisano grupa: 1", ShadowToast.getTextOfLatestToast());
        assertTrue(shows("skriveno: 1"));
        // The hidden group leaves both the editor and the TV groups, while News stays.
        assertFalse(shows("Sport"));
        main.showHome();
        click("TV");
        click("✓  Moja M3U");
        assertFalse(shows("Sport  ("));
        assertTrue(shows("News  ("));

        main.showHome();
        click("POSTAVKE");
        click("Uređivanje grupa");
        click("LIVE grupe");
        // After confirmation, restoring brings every hidden group back and the hidden count
        // returns to 0.
        click("Vrati grupe");
        confirm();
        assertTrue(shows("skriveno: 0"));
        assertTrue(shows("Sport"));
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
