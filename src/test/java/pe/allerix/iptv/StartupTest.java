/*
 * Drives the app the way a user starting it from the launcher would, under Robolectric: the intro
 * plays, the main screen shows its home entries, and Back asks before leaving. Both tests rely on
 * the setup method installing AndroidKeyStoreStandIn and clearing the shared
 * EncryptedPreferences.instance first. launcherIntent supplies the intent the intro is built from.
 * startMain checks which activity the intro started, builds it and runs pending main-looper work.
 * shows searches the visible view tree for a label.
 */
package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.AndroidKeyStoreStandIn;

/** Start-up and leaving, as a user meets them from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Before
    public void keyStore() {
        AndroidKeyStoreStandIn.install();
        // The static instance outlives a single test in the same process, so clearing it keeps one
        // test's preferences from leaking into the next.
        app.ui.EncryptedPreferences.instance = null;
    }

    private static Intent launcherIntent() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity in this package that answers MAIN with the LAUNCHER category;
        // if none is declared, get(0) throws and the test fails.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        // Makes the intent explicit while keeping the launcher's action and category.
        return launch.setClassName(RuntimeEnvironment.getApplication(), name);
    }

    private static boolean shows(View view, String text) {
        // Matches on contains, not equality, and only visible TextViews count, so a hidden label
        // does not satisfy the check.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) return true;
        // Depth-first walk that stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static MainActivity startMain(Intent started) {
        assertNotNull("the intro goes on to the main screen", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Runs the work posted during setup, so the home entries exist before the caller looks for
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theLauncherPlaysTheIntroOnceThenShowsTheHomeMenu() {
        Activity intro = Robolectric.buildActivity(IntroVideoActivity.class, launcherIntent()).setup().get();
        assertTrue(intro instanceof IntroVideoActivity);
        // The first start plays the intro until the user skips it with OK.
        assertFalse(intro.isFinishing());
        // DPAD_CENTER is the remote's OK key; the next line reads the intent the intro started in
        // response.
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        MainActivity main = startMain(shadowOf(intro).getNextStartedActivity());
        View root = main.getWindow().getDecorView();
        for (String entry : new String[] {"TV", "FILMOVI", "RADIO", "POSTAVKE", "IZLAZ"}) {
            assertTrue("home shows " + entry, shows(root, entry));
        }

        // The next start skips the intro it has already shown.
        Activity second = Robolectric.buildActivity(IntroVideoActivity.class, launcherIntent()).setup().get();
        // The second intro may decide to move on through posted work, so the looper is drained
        // before its started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        startMain(shadowOf(second).getNextStartedActivity());
        assertTrue(second.isFinishing());
    }

    @Test
    public void backOnTheHomeMenuAsksBeforeLeaving() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The first Back only opens the confirmation dialog and does not finish the activity.
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button dismisses the dialog and the activity stays open.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming finishes the activity and records "user-exit" as the last exit reason in its
        // preferences.
        assertTrue(main.isFinishing());
        assertEquals("user-exit", main.prefs.getString("last_exit_reason", null));
    }
}
