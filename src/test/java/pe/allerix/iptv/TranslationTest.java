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

    /** The film of an Xtream account played from its details; its subtitle is found and shown. */
    @Test
    public void aFilmWithAKnownTitleGetsItsSubtitleCueShown() throws Exception {
        for (String host : new String[] {"www.wikidata.org", "opensubtitles-v3.strem.io", "v3-cinemeta.strem.io"}) {
            HostRouting.route(host, server.getBaseUrl());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject source = new JSONObject().put("type", "xtream").put("xt_server", server.getBaseUrl())
                .put("xt_user", "demo").put("xt_pass", "demo123");
        main.addSource(source);
        await(() -> main.sourceStatus.get(source.optString("id")) != null && "1".equals(main.sourceStatus.get(source.optString("id"))[1]));
        main.showHome();
        View root = main.getWindow().getDecorView();
        for (String label : new String[] {"FILMOVI", "Night Chase", "Pokreni"}) {
            await(() -> row(root, label) != null);
            row(root, label).performClick();
        }
        // Night Chase (2021) is confirmed on the local Wikidata; its English subtitle is read.
        await(() -> main.externalSubtitlesLoaded);
        main.player.seekTo(2000L);
        await(() -> shows(root, "Keep the engine running."));
    }
}
