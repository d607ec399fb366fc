/*
 * Robolectric tests that drive MainActivity through the texts on its screens. Each test starts a
 * fresh activity with the app language stored as Croatian. It then clicks the text views found in
 * the window's view tree and idles the main looper so the posted work runs. Finally it checks the
 * screen reached, the stored preferences or the activity's fields. The helpers all read the main
 * field, so a test that rebuilds the activity must reassign it before clicking again.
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.AndroidKeyStoreStandIn;

/** The home menu, settings and navigation, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSettingsTest {
    /**
     * The activity under test. The theme test replaces it with a rebuilt one, and later clicks
     * then search the new window.
     */
    private MainActivity main;

    @Before
    public void start() {
        // Installed before any preferences are read. Clearing the cached EncryptedPreferences
        // instance makes getInstance build a new one instead of reusing one from an earlier test.
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        // A Croatian app language keeps the label translator off the network.
        app.ui.EncryptedPreferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("app_language", "hr").apply();
        // The language is stored before the activity is built, so its labels come up in Croatian;
        // the texts clicked below, such as NEDAVNO and POSTAVKE, rely on that.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() only carries the activity to resumed; idling runs what it posted to the main
        // looper, so the home menu can be clicked.
        idle();
    }

    /**
     * Runs every task now due on the paused main looper; clicks and back presses take effect only
     * after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for a shown TextView whose text contains text, or null. Children are
     * walked from last to first, so when several match, a view added later to a group, such as one
     * laid over the menu, wins.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private TextView shown(String text) {
        return find(main.getWindow().getDecorView(), text);
    }

    /**
     * Fails with the text named when no shown view carries it; performClick is true only when a
     * click listener ran.
     */
    private void click(String text) {
        TextView view = shown(text);
        assertNotNull("a view shows " + text, view);
        assertTrue(view.performClick());
        idle();
    }

    @Test
    public void theStartRunsTheDeferredStartupAndItsMigrations() throws Exception {
        // The startup preload shows home again and, 1.2 s later, starts the deferred work.
        for (int i = 0; i < 60 && !main.prefs.getBoolean("global_shared_storage_migrated_v4109", false); i++) {
            // The deferred work finishes off the main thread, so each round sleeps 50 ms in real
            // time and advances the looper 100 ms. 60 rounds allow about 3 s of wall time and 6 s
            // of looper time.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(main.prefs.getBoolean("global_shared_storage_migrated_v4109", false));
        assertEquals("home", main.currentScreen);
        assertNotNull(main.updateChecker);
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        // NEDAVNO without history shows its empty message, TV without a source asks for a
        // playlist, and IZLAZ finishes the activity.
        click("NEDAVNO");
        assertNotNull(shown("Još nema nedavno gledanog sadržaja."));
        click("TV");
        assertNotNull(shown("Dodajte listu u PLEJLISTE"));
        click("IZLAZ");
        assertTrue(main.isFinishing());
    }

    @Test
    public void aChosenThemeIsStoredAndShownAfterARestart() {
        click("POSTAVKE");
        click("Izgled");
        click("Cyber Blue");
        // The theme is stored under ui_theme as soon as its entry is clicked.
        assertEquals("blue", main.prefs.getString("ui_theme", ""));

        // A new activity reads the same preferences; the check mark before the name shows the
        // stored theme is the selected one.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        click("POSTAVKE");
        click("Izgled");
        assertNotNull(shown("✓  Cyber Blue"));
    }

    @Test
    public void backReturnsToThePreviousScreenAndMenuListsTheSections() {
        click("POSTAVKE");
        click("Izgled");
        // Back steps one level at a time: from Izgled to the settings list, recognised by its
        // Daljinski entry, then to home.
        main.onBackPressed();
        idle();
        assertNotNull("back from Izgled shows the settings list", shown("Daljinski"));
        main.onBackPressed();
        idle();
        assertEquals("home", main.currentScreen);

        click("POSTAVKE");
        // MENU on the settings screen opens a dialog whose list adapter holds 14 section rows.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals(14, menu.getListView().getAdapter().getCount());
    }
}
