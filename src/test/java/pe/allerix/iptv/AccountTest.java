/*
 * Robolectric tests for the licence, purchase, privacy, web editor, intro, update, ad and player
 * paths that start from MainActivity, along with helpers that the maintenance tests import
 * statically. find walks the view tree for a shown TextView. click asserts that it reacts and then
 * drains the main looper. waitFor polls a condition while advancing both the looper clock and real
 * time, and opened builds the activity that the last action started. Tests that need network
 * answers start an IptvServer and stop it in finally, and HostRouting points named hosts at that
 * server.
 */
package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.KeyEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.billingclient.api.BillingClient;

import app.ui.InterstitialAdManager;
import app.ui.UpdateChecker;
import host.AndroidKeyStoreStandIn;
import server.HostRouting;
import server.IptvServer;

/** Licence, purchase, privacy, web editor and intro, from the home menu, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void keyStore() {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
    }

    static void idle() {
        // Posted main-thread tasks wait in Robolectric's looper until it is idled, so each step
        // must drain it before the screen reflects the action.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition before the first wait, so a condition that is already true returns at
     * once. Each round moves the looper clock 20 ms, so delayed posts fall due, and sleeps 20 ms
     * of real time, so background threads can progress. After 15 000 ms of wall-clock time the
     * test fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search in child order that returns the first match. Buttons and EditTexts are
     * TextViews too. The match is a substring, so a short label also matches a longer text that
     * contains it. isShown skips views that are hidden themselves or under a hidden ancestor.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("shows " + text, view);
        // performClick returns true only when a click listener ran, so a label without an action
        // fails here instead of doing nothing silently.
        assertTrue(text + " reacts", view.performClick());
        idle();
    }

    static MainActivity home() {
        // setup() takes the activity through create, start and resume and makes it visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The activity the last click started, built as the system would. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Each call takes and removes the next recorded start, so repeated calls see successive
        // screens. The activity is built from that same intent, so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen opens", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void licenceScreenRefusesAMalformedKeyAndTheUnreachableServerRefusesAWellFormedOne() throws Exception {
        MainActivity main = home();
        click(main, "POSTAVKE");
        click(main, "Licenca");
        LicenseActivityV100 licence = opened(main, LicenseActivityV100.class);
        assertTrue(shows(licence, "nema potvrđene aktivne licence"));

        licence.keyInput.setText("GOLD-1234");
        click(licence, "Aktiviraj ključ");
        // The button is disabled while a check runs and enabled again when the check ends, so
        // waiting for it waits for the result.
        waitFor(() -> licence.activateButton.isEnabled());
        assertEquals("Ključ nije valjan. Provjerite unos.", licence.statusView.getText().toString());

        licence.keyInput.setText("gold-0123abcd-0123abcd-0123abcd-0123abcd");
        click(licence, "Aktiviraj ključ");
        waitFor(() -> licence.activateButton.isEnabled());
        assertTrue(licence.statusView.getText().toString().startsWith("Provjera nije dostupna"));
        assertFalse(licence.licenseManager.isLicensed());
        assertFalse(main.prefs.getBoolean("license_enabled_v100", false));
    }

    @Test
    public void purchaseScreenStaysUnpaidAndRestoreFindsNothing() throws Exception {
        MainActivity main = home();
        click(main, "KUPI LICENCU");
        PurchaseActivityV124 purchase = opened(main, PurchaseActivityV124.class);
        waitFor(() -> purchase.statusView.getText().toString().contains("licencni server nije potvrdio"));
        assertFalse(purchase.proButton.isEnabled());
        assertFalse(purchase.unlimitedButton.isEnabled());
        waitFor(() -> purchase.proButton.getText().toString().startsWith("Kupi PRO — "));

        click(purchase, "Obnovi Google Play kupnje");
        assertTrue(purchase.licenseStatusView.getText().toString().contains("nema"));
        click(purchase, "Imam poklonjeni ključ");
        opened(purchase, LicenseActivityV100.class);
    }

    @Test
    public void privacyScreenShowsTheJLayerLicenceAndExportsItsSources() throws Exception {
        MainActivity main = home();
        click(main, "POSTAVKE");
        click(main, "Privatnost");
        PrivacyActivityV100 privacy = opened(main, PrivacyActivityV100.class);
        assertTrue(shows(privacy, "Privatnost"));

        // The dialog must show the GNU licence text. Its positive button starts a save picker, and
        // the test answers it with a temporary file.
        click(privacy, "MPEG audio");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(find(dialog.getWindow().getDecorView(), "GNU") != null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        java.io.File saved = java.io.File.createTempFile("jlayer", ".jar");
        shadowOf(privacy).receiveResult(shadowOf(privacy).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(saved)));
        // Checked without idling, so the copy and its toast finish inside the result callback. The
        // saved archive must contain the decoder source.
        assertEquals("Izvorni kod spremljen", ShadowToast.getTextOfLatestToast());
        assertTrue(new java.util.zip.ZipFile(saved).getEntry("javazoom/jl/decoder/Decoder.java") != null);
    }

    @Test
    public void webEditorPairingIsRefusedAndItsCommandsKeepTheOneSourceLimit() throws Exception {
        MainActivity main = home();
        main.prefs.edit().putString("saved_sources", "[]").commit();
        click(main, "PLEJLISTE");
        click(main, "Uredi IPTV listu");
        PlaylistWebEditorV144 editor = opened(main, PlaylistWebEditorV144.class);
        waitFor(() -> editor.statusView.getText().toString().startsWith("Veza nije dostupna"));

        String id = "0123456789abcdef0123456789abcdef";
        editor.applySourceCommand(id, new JSONObject().put("op", "add").put("source", new JSONObject()
                .put("type", "m3u").put("name", "Web").put("m3u_url", "http://example.org/list.m3u")));
        try {
            editor.applySourceCommand(id.replace('0', '1'), new JSONObject().put("op", "add").put("source",
                    new JSONObject().put("type", "xtream").put("name", "Two").put("xt_server", "example.org")
                            .put("xt_user", "u").put("xt_pass", "p")));
            // The second add, an xtream source, goes past the one-source limit without a licence
            // and must be rejected with SOURCE_LIMIT, leaving one saved source.
            fail("a second source without a licence");
        } catch (SecurityException expected) {
            assertEquals("SOURCE_LIMIT", expected.getMessage());
        }
        assertEquals(1, main.loadSavedSources().length());
        // The source added by command id X is stored as "web_" + X, so this deletes the first
        // addition.
        editor.applySourceCommand(id.replace('0', '2'), new JSONObject().put("op", "delete").put("source_id", "web_" + id));
        editor.finish();
        // Hands the editor's result to MainActivity as the system would. MainActivity then reloads
        // the sources and reports the deletion.
        shadowOf(main).receiveResult(editor.getIntent(),
                Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        assertEquals(0, main.loadSavedSources().length());
        assertEquals("Web-editor: obrisano lista 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void introReplaysFromTheAboutScreenAndClosesBackToIt() {
        MainActivity main = home();
        click(main, "POSTAVKE");
        click(main, "O aplikaciji");
        click(main, "Uvodni video");
        IntroVideoActivity intro = opened(main, IntroVideoActivity.class);
        assertFalse(intro.isFinishing());
        // DPAD_CENTER ends the intro without starting another screen, so the about screen is shown
        // again.
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(intro.isFinishing());
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void updateCheckOffersTheCatalogueReleaseAndRefusesAWrongChecksum() throws Exception {
        IptvServer server = new IptvServer(0).start();
        try {
            HostRouting.install();
            HostRouting.route("updates.example", server.getBaseUrl());
            HostRouting.route("player-service.example", server.getBaseUrl());
            PackageInfo own = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
            // Gives the app's own package a signature, so ownCertificateSha256 has a certificate
            // to hash and the server can advertise the matching value.
            own.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(own);
            server.updates.certificateSha256 = UpdateChecker.ownCertificateSha256(RuntimeEnvironment.getApplication());
            // The certificate check passes, but the advertised APK hash differs in its first two
            // hex digits. For example, an actual "ab12…" is advertised as "0012…", so after the
            // download the install is refused and the server records an apk_hash event.
            server.updates.advertisedSha256 = "00" + server.updates.apkSha256().substring(2);

            MainActivity main = home();
            click(main, "POSTAVKE");
            click(main, "Ažuriranje");
            waitFor(() -> main.updateChecker.dialog != null);
            // The answer has come: the screen no longer says it is checking.
            waitFor(() -> !shows(main, "Provjera ažuriranja"));
            main.updateChecker.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            waitFor(() -> !main.updateChecker.downloading.get());
            idle();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The update was not installed"));
            waitFor(() -> server.updates.events.stream().anyMatch(e -> e.contains("apk_hash")));
        } finally {
            server.stop();
            HostRouting.clear();
        }
    }

    @Test
    public void adsAreNotLoadedOnTv() {
        MainActivity main = home();
        InterstitialAdManager ads = new InterstitialAdManager(main);
        // Ads are allowed, so the device type alone decides. With leanback present, canShowAd is
        // false and refreshAd does not start initialisation. With leanback gone and a touchscreen
        // present, ads may be shown.
        ads.allowed = true;
        shadowOf(main.getPackageManager()).setSystemFeature("android.software.leanback", true);
        assertFalse(ads.canShowAd());
        ads.refreshAd();
        assertFalse(ads.initStarted);
        shadowOf(main.getPackageManager()).setSystemFeature("android.software.leanback", false);
        shadowOf(main.getPackageManager()).setSystemFeature("android.hardware.touchscreen", true);
        assertTrue("unlicensed phones may show ads", ads.canShowAd());
    }

    @Test
    public void onAnUnlicensedPhoneAChannelPlaysAfterTheConsentRequestAndTheAdLoadThatFindsNoFill() throws Exception {
        IptvServer server = new IptvServer(0).start();
        try {
            MainActivity main = home();
            shadowOf(main.getPackageManager()).setSystemFeature("android.hardware.touchscreen", true);
            app.ui.Channel channel = new app.ui.Channel("Sport Arena", server.getBaseUrl() + "/live/demo/demo123/103.ts");
            channel.id = "103";
            main.playChannel(channel);
            // The first playback waits for the consent request before a channel is set. After that
            // the channel plays, and the ad load ends with one backoff attempt and no
            // interstitial.
            assertTrue("waits for the consent request", main.rewardPending && main.currentChannel == null);
            waitFor(() -> main.currentChannel == channel);
            assertFalse(main.rewardPending);
            waitFor(() -> main.adManager.backoff.attempts == 1);
            assertEquals(null, main.adManager.interstitialAd);
            // Consent is settled: the next channel goes straight through the (absent) ad.
            app.ui.Channel next = new app.ui.Channel("Goal TV", server.getBaseUrl() + "/live/demo/demo123/104.ts");
            next.id = "104";
            main.playChannel(next);
            assertEquals(next, main.currentChannel);
        } finally {
            server.stop();
        }
    }

    @Test
    public void theLicenceRefreshAtStartCannotReachTheHostAndTheFreeLimitStays() throws Exception {
        // Stores a receipt that claims an active plan. The refresh at start cannot reach the host,
        // so the watch timer still runs and LicenseClient does not report a licence.
        app.ui.EncryptedPreferences.getInstance(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("license_enabled_v100", true)
                .putString("license_receipt_v100", "{\"status\":\"ACTIVE\",\"plan\":\"UNLIMITED\"}").apply();
        MainActivity main = home();
        waitFor(() -> main.watchTimerEnabled);
        assertEquals("the free watch time counts", 1, main.watchState.type);
        assertFalse(new license.LicenseClient(main).isLicensed());
    }

    @Test
    public void aFilmWhoseDecoderStopsThreeTimesOpensInTheLightweightPlayer() throws Exception {
        IptvServer server = new IptvServer(0).start();
        try {
            MainActivity main = home();
            app.ui.Channel film = new app.ui.Channel("Night Chase", server.getBaseUrl() + "/movie/demo/demo123/201.mp4");
            film.id = "201";
            film.type = "movie";
            main.playChannel(film);
            waitFor(() -> main.player != null && main.currentStreamUrl != null);
            app.ui.PlayerListener listener = new app.ui.PlayerListener(main, main.player);
            // Replays the same decoder error three times through DeferredAction on the current
            // stream. After the third, the app shows a toast and opens LightweightCompatActivity,
            // which loads the same stream Uri with the film's title.
            for (int i = 0; i < 3; i++) {
                new app.ui.DeferredAction(3, listener, main.currentStreamUrl, new media.MediaError("decoder", null, 4006)).run();
            }
            assertTrue(ShadowToast.getTextOfLatestToast().contains("pokušajte drugi player"));
            LightweightCompatActivity compat = opened(main, LightweightCompatActivity.class);
            assertTrue(shows(compat, "Učitavanje… Night Chase"));
            assertEquals(main.currentStreamUrl, compat.streamUri.toString());
        } finally {
            server.stop();
        }
    }
}
