/*
 * Drives the assistant screen end to end under Robolectric. Each test opens MainActivity, clicks
 * the home tile tagged "home:AI", types a question into the screen's first text field and then
 * polls the main looper until the answer appears. The answer can show as on-screen text, a toast,
 * spoken text, a started activity or a change of currentScreen. HostRouting points the web hosts
 * the assistant calls at an IptvServer on a free local port, so every answer comes from that
 * server's fixed data. After each test, stop drains background work through FilmsTest.endWork, and
 * only then shuts the server down.
 */
package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import host.AndroidKeyStoreStandIn;
import server.HostRouting;
import server.IptvServer;

/** Elena, the assistant screen of the home menu, with the web services on the local server. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    /**
     * Started fresh for each test on port 0, so the system picks a free port; getBaseUrl is the
     * address every routed host is sent to.
     */
    private IptvServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        // Resets the static instance field so a previous test's EncryptedPreferences object is not
        // carried into this one.
        app.ui.EncryptedPreferences.instance = null;
        server = new IptvServer(0).start();
        HostRouting.install();
        // The weather, marine, book, instant-answer and video hosts all go to the local server;
        // tests that need search pages or other sites route those extra hosts themselves.
        for (String host : new String[] {"geocoding-api.open-meteo.com", "api.open-meteo.com", "marine-api.open-meteo.com", "gutendex.com", "api.duckduckgo.com", "www.youtube.com"}) {
            HostRouting.route(host, server.getBaseUrl());
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during activity setup, so the home tile exists before it is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The assistant is reached through the home menu's tile, the same path a user takes.
        main.getWindow().getDecorView().findViewWithTag("home:AI").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() throws Exception {
        // Background loads still running would report into the next test, so they are drained
        // first; the radio base a test may have stored is then removed so later tests use the
        // default.
        FilmsTest.endWork(main);
        main.prefs.edit().remove("radio_api_base").commit();
        HostRouting.clear();
        server.stop();
    }

    /**
     * Polls about every 70 ms: 50 ms of looper time lets posted results land, and a 20 ms real
     * sleep lets background threads finish their network calls. The test fails with "in time" once
     * 15 s of wall time pass. The condition is checked before the first idle, so one that is
     * already true returns at once.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search that returns the first view of the given type, the root itself included,
     * or null when there is none; ask relies on the question field being the first EditText in the
     * tree.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * True when any TextView at or under view contains text as a substring; hidden views count
     * too, unlike the shown-only search in FilmsTest.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The question typed into the assistant's field and sent with the keyboard's action. */
    private View ask(String question) {
        View root = main.getWindow().getDecorView();
        EditText input = find(root, EditText.class);
        assertNotNull("the assistant has a question field", input);
        input.setText(question);
        // IME_ACTION_DONE is the keyboard's send action; the single idle runs only what the action
        // posts at once, so callers still await answers that come from the network.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        // The decor view is returned so a test can keep checking the same tree after later
        // questions.
        return root;
    }

    @Test
    public void askingForTheWeatherInACityShowsItsForecast() throws Exception {
        View root = ask("Kakvo je vrijeme u Zagrebu?");
        // The local geocoder finds Zagreb (45.815° N, 15.98° E): 36 - 45.815 / 2 = 13.1 °C, rain.
        await(() -> shows(root, "U Zagreb je oko 13 stupnjeva i kišovito."));
        // A follow-up on the same screen: the day and a second city are read from the question,
        // and the range of 9 to 19 degrees comes from the local server's forecast.
        ask("Kakva će biti prognoza za sutra u Splitu");
        await(() -> shows(root, "Sutra će u Split biti djelomično oblačno, od oko 9 do 19 stupnjeva."));
    }

    @Test
    public void aQuestionAboutATopicGetsTheWebsInstantAnswer() throws Exception {
        View root = ask("Tko je Lewis Carroll?");
        // Only the opening words are matched, so any further text in the answer does not break the
        // check.
        await(() -> shows(root, "Alice's Adventures in Wonderland is a book by Carroll, Lewis. Alice sat by her sister"));
        // The next question is taken too; weather without a place is Koper's (45.548° N, 13.73° E).
        ask("Vrijeme?");
        await(() -> shows(root, "U Koper je oko 13 stupnjeva i djelomično oblačno."));
    }

    @Test
    public void elenaReadsABookAloud() throws Exception {
        ask("Pročitaj mi knjigu Alice");
        // The book is found on the local Gutendex; the speech engine comes up and reads its text.
        await(() -> !main.lookupRunning);
        // The engine is the last TextToSpeech created; its init callback is fired by hand because
        // the shadow does not call it, and idling then lets the app speak what it queued.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.ttsReady);
        assertTrue(engine.getLastSpokenText(), engine.getLastSpokenText().contains("A white rabbit with pink eyes"));
    }

    @Test
    public void anEmptyQuestionIsRefusedAndAFailedForecastIsSaid() throws Exception {
        View root = ask("   ");
        // Checked right after ask's idle: blank input sets neither flag, so no lookup started for
        // whitespace.
        assertFalse(main.answerLoading);
        assertFalse(main.assistantBusy);

        // With the server stopped the routed weather hosts cannot be reached, and the failure
        // sentence must show in place of a forecast.
        server.stop();
        ask("temperatura mora u Rijeci");
        await(() -> shows(root, "Ne mogu dohvatiti vremensku prognozu."));
    }

    @Test
    public void aRadioAskedByNameOpensTheRadioPlayerAndAnUnknownOneTheRadioScreen() throws Exception {
        // Radio lookups go to the base stored under radio_api_base, here the local server; stop
        // removes the key again.
        main.prefs.edit().putString("radio_api_base", server.getBaseUrl()).commit();
        ask("radio Zagreb Folk");
        // peek leaves the intent queued so getNextStartedActivity below can take it.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        android.content.Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RadioPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The station found carries a longer name than the one asked for, and its stream URL lies
        // under the local server's /radio/ path.
        assertEquals("Zagreb Folk Radio", started.getStringExtra("name"));
        assertTrue(started.getStringExtra("url").startsWith(server.getBaseUrl() + "/radio/"));

        ask("radio Nepostojeći val");
        // A name with no station starts no player; the app switches currentScreen to the radio
        // screen instead.
        await(() -> "radio".equals(main.currentScreen));
    }

    @Test
    public void aVideoAskedForListsItsResultsAndOnePicked() throws Exception {
        ask("Pusti video Alice");
        // The local YouTube search finds the book's video; the results come up in a list.
        android.widget.ListView[] list = new android.widget.ListView[1];
        // The one-element array lets the lambda keep the ListView it finds; the wait ends only
        // when the newest dialog holds a list with exactly one result.
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && (list[0] = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class)) != null
                && list[0].getCount() == 1);
        // The row is built straight from the adapter at position 0, and its text is checked with
        // the numbering and tag included.
        assertTrue(shows(list[0].getAdapter().getView(0, null, list[0]), "1. [SPOT]  Alice's Adventures in Wonderland (audiobook)"));
        shadowOf(list[0]).performItemClick(0);
        android.content.Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.youtube.tv", started.getPackage());
        assertEquals("Alice's Adventures in Wonderland (audiobook)", started.getData().getQueryParameter("search_query"));
        // Picked again without the YouTube app: it plays on the app's video page.
        shadowOf(main.getApplication()).checkActivities(true);
        shadowOf(list[0]).performItemClick(0);
        assertEquals("web", main.currentScreen);
        // The web client's mode must be 0 here, and the page loaded is exactly the data URI of the
        // earlier intent.
        assertEquals(0, ((app.ui.AdBlockWebClient) shadowOf(main.webView).getWebViewClient()).mode);
        assertEquals(started.getData().toString(), shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void aQuestionOnlyASearchPageAnswersNewsAndAFairyTaleComeFromTheirPages() throws Exception {
        // The search page and tale site hosts are routed to the local server for this test only.
        for (String host : new String[] {"html.duckduckgo.com", "www.google.com", "www.bajke.in.rs"}) {
            HostRouting.route(host, server.getBaseUrl());
        }
        // No instant answer: the first result of the search page is read.
        View root = ask("Tko je bio Nikola Tesla?");
        await(() -> shows(root, "Nikola Tesla bio je izumitelj i inženjer elektrotehnike"));
        ask("Koje su najnovije vijesti iz Zagreba?");
        // String.valueOf keeps the check from throwing before any toast exists; the news headlines
        // are matched by their opening words.
        await(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                .startsWith("Evo glavnih naslova. 1. Zagreb dobiva novu tramvajsku liniju"));
        // Gutendex knows no such book: the tale's own page is read aloud.
        ask("Pročitaj mi bajku macak u cizmama");
        await(() -> !main.lookupRunning);
        // A new engine is fetched, since the tale is read by the most recent TextToSpeech.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.getLastSpokenText(), engine.getLastSpokenText().contains("Stari mlinar ostavio je trojici sinova"));
    }

    @Test
    public void anUnansweredQuestionOpensTheWebReaderWhichReadsAPageAloud() throws Exception {
        // The fallback search host is taken from the app's own fallbackSearchUrl for a dummy
        // query, so the routing follows whatever page that method builds.
        for (String host : new String[] {"html.duckduckgo.com", "www.bing.com", android.net.Uri.parse(main.fallbackSearchUrl("x")).getHost()}) {
            HostRouting.route(host, server.getBaseUrl());
        }
        View root = ask("Tko je Xyzzy Qwerty?");
        // With no answer from any source, the app switches to its web screen.
        await(() -> "web".equals(main.currentScreen));
        // A link of the search is followed to a page of the local server; the reader loads it.
        android.webkit.WebView web = main.webView;
        String page = server.getBaseUrl() + "/books/11.txt";
        web.loadUrl(page);
        // The shadow WebView neither loads pages nor fires client callbacks, so onPageFinished is
        // called by hand; that call makes the reader show the page address and its ready status.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(shows(root, page) && shows(root, "Spremno • AdGuard zaštita"));
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so the first Button among the
        // matches is the one clicked.
        root.findViewsWithText(found, "ČITAJ", View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(v -> v instanceof Button).findFirst().get().performClick();
        assertEquals("Elena priprema tekst za čitanje…", main.readerStatus.getText().toString());
        // The page's script answers with its text as a JSON string; Elena reads it.
        String text = new String(new java.net.URL(page).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(org.json.JSONObject.quote(text));
        assertEquals("Elena čita stranicu • STOP za prekid", main.readerStatus.getText().toString());
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.getLastSpokenText(), engine.getLastSpokenText().contains("A white rabbit with pink eyes"));
        // STOP ends the reading; POČETNA leaves for home.
        for (String label : new String[] {"STOP", "POČETNA"}) {
            found.clear();
            root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            found.stream().filter(v -> v instanceof Button).findFirst().get().performClick();
        }
        assertTrue(engine.isStopped());
        assertEquals("home", main.currentScreen);
    }
}
