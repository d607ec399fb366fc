package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pe.allerix.iptv.AssistantTest.await;
import static pe.allerix.iptv.AssistantTest.shows;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ui.TextTranslator;
import host.AndroidKeyStoreStandIn;
import server.HostRouting;
import server.IptvServer;

/** The app's labels in the language chosen in the settings, translated on the local server. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
    private IptvServer server;

    @Before
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        app.ui.EncryptedPreferences.instance = null;
        server = new IptvServer(0).start();
        HostRouting.install();
        HostRouting.route("translate.googleapis.com", server.getBaseUrl());
        HostRouting.route("api.mymemory.translated.net", server.getBaseUrl());
    }

    @After
    public void stop() {
        // The encrypted preferences are one per process: the next tests start in the system language.
        app.ui.EncryptedPreferences.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).edit().remove("app_language").commit();
        HostRouting.clear();
        server.stop();
    }

    /** The row whose text ends with label. */
    static View row(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(label)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Home → POSTAVKE → Jezik → the language row; the activity is rebuilt in that language. */
    private MainActivity chooseLanguage(String name) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        main.getWindow().getDecorView().findViewWithTag("home:POSTAVKE").performClick();
        row(main.getWindow().getDecorView(), "Jezik").performClick();
        row(main.getWindow().getDecorView(), "   " + name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "b+zh+Hans+CN")
    public void aChineseDeviceWhoseLocaleNamesScriptAndRegionGetsThatScript() {
        // The app's language is left on the system one.
        assertEquals("zh-Hans", app.ui.LanguageUtils.savedLanguage(org.robolectric.RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aScreenInAnotherLanguageShowsTranslatedLabels() throws Exception {
        MainActivity main = chooseLanguage("English");
        assertEquals("en", main.prefs.getString("app_language", ""));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        // The local translator renders each label as "[en] " + label.
        await(() -> shows(root, "[en] POSTAVKE") && shows(root, "[en] SERIJE"));
        // The answer is kept in the encrypted preferences for the next screens.
        assertEquals("[en] POSTAVKE", main.prefs.getString(TextTranslator.cacheKey("en", "POSTAVKE"), ""));
    }

    @Test
    public void bosnianAndCroatianLabelsStayAsTheyAreAndCachedOnesNeedNoServer() throws Exception {
        MainActivity main = chooseLanguage("bosanski");
        assertEquals("bs", main.prefs.getString("app_language", ""));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main.getWindow().getDecorView(), "POSTAVKE"));
        assertTrue(!shows(main.getWindow().getDecorView(), "[bs]"));

        // A label translated before is taken from the encrypted preferences, with no request.
        server.stop();
        main.prefs.edit().putString("app_language", "de").commit();
        main.prefs.edit().putString(TextTranslator.cacheKey("de", "POSTAVKE"), "EINSTELLUNGEN").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shows(main.getWindow().getDecorView(), "EINSTELLUNGEN"));
    }

    @Test
    public void thePortalFormKeepsItsMacPrefillAndAMacTypedAfterIt() throws Exception {
        chooseLanguage("English");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getWindow().getDecorView().findViewWithTag("home:PLEJLISTE").performClick();
        row(main.getWindow().getDecorView(), "+ MAC / Stalker portal").performClick();
        // The translator leaves text with no word in it as it is.
        await(() -> !main.prefs.getString(TextTranslator.cacheKey("en", "00:1A:79:"), "").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.EditText mac = (android.widget.EditText) row(main.getWindow().getDecorView(), "00:1A:79:");
        mac.append("00:00:01");
        assertEquals("00:1A:79:00:00:01", mac.getText().toString());
    }

    /** Home → FILMOVI → the film's details, from an Xtream account on the local server. */
    private MainActivity filmDetails(String film) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject source = new JSONObject().put("type", "xtream").put("xt_server", server.getBaseUrl())
                .put("xt_user", "demo").put("xt_pass", "demo123");
        main.addSource(source);
        await(() -> main.sourceStatus.get(source.optString("id")) != null && "1".equals(main.sourceStatus.get(source.optString("id"))[1]));
        main.showHome();
        for (String label : new String[] {"FILMOVI", film}) {
            await(() -> row(main.getWindow().getDecorView(), label) != null);
            row(main.getWindow().getDecorView(), label).performClick();
        }
        return main;
    }

    @Test
    public void aFilmWithAKnownTitleGetsItsSubtitleCueShown() throws Exception {
        for (String host : new String[] {"www.wikidata.org", "opensubtitles-v3.strem.io", "v3-cinemeta.strem.io"}) {
            HostRouting.route(host, server.getBaseUrl());
        }
        MainActivity main = filmDetails("Night Chase");
        View root = main.getWindow().getDecorView();
        await(() -> row(root, "Pokreni") != null);
        row(root, "Pokreni").performClick();
        // Night Chase (2021) is confirmed on the local Wikidata; its English subtitle is read.
        await(() -> main.customSubtitles);
        main.player.seekTo(2000L);
        await(() -> shows(root, "Keep the engine running."));
        // The film goes on playing with its subtitle beside it.
        assertTrue(main.player.getCurrentMediaItem().stream.uri.toString(), main.player.getCurrentMediaItem().stream.uri.toString().contains("/movie/"));
        // With the AI subtitles on (the player's MENU), the next cue is shown translated as well.
        main.playerContainer.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(3);
        main.player.seekTo(15500L);
        await(() -> shows(root, "Left at the bridge."));
        // Without the assistant's key the line can't be translated: the player says so once.
        await(() -> "AI prijevod trenutno nije dostupan • pokušavam sljedeći titl".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())) || shows(root, "AI prijevod trenutno"));

        // Played again, the subtitle found before is used without the subtitle index.
        IptvServer gone = new IptvServer(0).start();
        gone.stop();
        HostRouting.route("opensubtitles-v3.strem.io", gone.getBaseUrl());
        int generation = main.subtitleGeneration;
        for (int i = 0; i < 3 && !main.currentScreen.startsWith("media_browser_"); i++) {
            main.onBackPressed();
        }
        for (String label : new String[] {"Night Chase", "Od početka"}) {
            await(() -> row(root, label) != null);
            row(root, label).performClick();
        }
        await(() -> main.subtitleGeneration > generation + 1);
        // Started again, it shows no line of where it was left.
        assertTrue(!shows(root, "Left at the bridge."));
        main.player.seekTo(8000L);
        await(() -> shows(root, "Dawn is two hours away."));
    }

    @Test
    public void aFilmsDescriptionIsTranslatedAndAFailedOneIsNotAskedAgainForAMinute() throws Exception {
        MainActivity main = filmDetails("Night Chase");
        View root = main.getWindow().getDecorView();
        await(() -> shows(root, "[en] A courier races across the city before dawn."));
        assertTrue(!shows(root, "Prevodim opis"));

        server.stop();
        main.onBackPressed();
        await(() -> row(root, "Harbour Lights") != null);
        row(root, "Harbour Lights").performClick();
        await(() -> !shows(root, "Prevodim opis") && !main.translationRetryAt.isEmpty());
        main.onBackPressed();
        await(() -> row(root, "Harbour Lights") != null);
        row(root, "Harbour Lights").performClick();
        assertTrue(!shows(root, "Prevodim opis") && !shows(root, "[en] Smugglers"));
    }

    /** A local film: its subtitle found by title and year, its cue shown translated by the AI subtitles. */
    @Test
    public void aLocalFilmsFoundSubtitleIsShownTranslated() throws Exception {
        for (String host : new String[] {"www.wikidata.org", "opensubtitles-v3.strem.io"}) {
            HostRouting.route(host, server.getBaseUrl());
        }
        LocalMediaTest.Storage.root = java.nio.file.Files.createTempDirectory("storage").toFile();
        new java.io.File(LocalMediaTest.Storage.root, "usb").mkdirs();
        java.nio.file.Files.write(new java.io.File(LocalMediaTest.Storage.root, "usb/Nosferatu (1922).mp4").toPath(), new byte[] {1});
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = LocalMediaTest.Storage.AUTHORITY;
        Robolectric.buildContentProvider(LocalMediaTest.Storage.class).create(info);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main.getWindow().getDecorView(), "MULTIMEDIA").performClick();
        row(main.getWindow().getDecorView(), "Pregledaj mape / USB").performClick();
        LocalFolderActivityV145 folder = Robolectric.buildActivity(LocalFolderActivityV145.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(folder).receiveResult(shadowOf(folder).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.provider.DocumentsContract.buildTreeDocumentUri(LocalMediaTest.Storage.AUTHORITY, "usb")));
        await(() -> row(folder.getWindow().getDecorView(), "Nosferatu (1922).mp4") != null);
        row(folder.getWindow().getDecorView(), "Nosferatu (1922).mp4").performClick();
        LocalMediaActivity media = Robolectric.buildActivity(LocalMediaActivity.class, shadowOf(folder).getNextStartedActivity()).setup().get();
        // MENU → "Automatski titl": the dialog has the title and year from the file's name; Traži.
        media.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_MENU));
        android.widget.ListView items = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(13), 13, 13);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> media.subtitleLoader.timedCues != null);
        media.player.seekTo(2000L);
        await(() -> "[en] Dobro došli u Wisborg.".equals(cue(media)));

        // Without the translator the next cue is shown as it is, with a note; a translated one comes from the cache (kept on disk).
        server.stop();
        media.player.seekTo(236000L);
        await(() -> org.robolectric.shadows.ShadowToast.showedToast("Prijevod trenutačno nije dostupan • prikazujem izvorni titl"));
        assertEquals("Grof vas čeka.", cue(media));
        media.subtitleLoader.resultCache.clear();
        media.player.seekTo(2000L);
        await(() -> "[en] Dobro došli u Wisborg.".equals(cue(media)));

        // With the translator back, the failed cue is not asked again for a minute; then it is.
        IptvServer again = new IptvServer(0).start();
        HostRouting.route("translate.googleapis.com", again.getBaseUrl());
        media.player.seekTo(236000L);
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            Thread.sleep(600);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Grof vas čeka.", cue(media));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        media.player.seekTo(236000L);
        await(() -> "[en] Grof vas čeka.".equals(cue(media)));
        again.stop();
    }

    /** The cue the local player shows over the film. */
    private static String cue(LocalMediaActivity media) {
        java.util.List<Object> cues = media.subtitleLoader.subtitleView.cues;
        return cues.size() == 1 ? String.valueOf(((text.Cue) cues.get(0)).text) : "";
    }
}
