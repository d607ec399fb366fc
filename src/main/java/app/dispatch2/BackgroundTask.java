/*
 * Runs one of four jobs chosen by kind: an i70 event call, license activation or receipt refresh,
 * fetching a story's text and audio link for playback, or settling a purchase. thisRef is the
 * owning activity or listener and obj is the job's string or event, both cast according to kind,
 * while flag carries one boolean whose meaning changes with the job. The license and story jobs do
 * blocking network work and hand their outcome back through runOnUiThread, so they belong on a
 * worker thread. The purchase job changes activity fields directly without posting.
 */
package app.dispatch2;

import app.player.PlaybackDialogRunnable;

import android.view.KeyEvent;

import com.inmobi.media.c80;
import com.inmobi.media.i70;
import com.inmobi.media.j70;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.allerix.iptv.LicenseActivityV100;
import pe.allerix.iptv.MainActivity;
import pe.allerix.iptv.PurchaseActivityV124;

import app.tasks2.DispatchRunnable;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final KeyEvent.Callback thisRef;
    public final Object obj;
    public final boolean flag;

    /**
     * General constructor. The caller must pair kind with matching thisRef and obj types, because
     * run casts them without checks and a mismatch throws ClassCastException only when run.
     */
    public BackgroundTask(KeyEvent.Callback thisRef, Object obj, boolean flag, int kind) {
        this.kind = kind;
        this.thisRef = thisRef;
        this.obj = obj;
        this.flag = flag;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                c80 event = (c80) obj;
                boolean value = flag;
                i70.a((j70) thisRef, event, value);
                return;
            }
            // Kind 1: when flag is true the typed key is activated, and when false only the stored
            // receipt is refreshed. Either way the outcome is posted back to the UI thread.
            case 1: {
                String key = (String) obj;
                int i = LicenseActivityV100.ZERO;
                LicenseActivityV100 licenseActivityV100 = (LicenseActivityV100) thisRef;
                licenseActivityV100.getClass();
                boolean activate = flag;
                try {
                    if (activate) licenseActivityV100.licenseManager.activate(key);
                    else licenseActivityV100.licenseManager.refreshReceipt();
                    // UiRunnable kind 2 empties the key field, shows the license status and
                    // enables both buttons again.
                    licenseActivityV100.runOnUiThread(new UiRunnable(licenseActivityV100, 2));
                } catch (Exception e) {
                    // Any exception, network errors included, is handed to DispatchRunnable kind
                    // 20 on the UI thread instead of escaping the worker thread.
                    licenseActivityV100.runOnUiThread(new DispatchRunnable(20, licenseActivityV100, e));
                }
                return;
            }
            // Kind 2 prefers book text from the catalog search and falls back to text scraped from
            // the web. Every Throwable is swallowed, so a playback dialog is posted even when both
            // texts end up null.
            case 2: {
                String title = (String) obj;
                String[] strings = MainActivity.stringTable;
                MainActivity mainActivity = (MainActivity) thisRef;
                mainActivity.getClass();
                String storyText = null;
                String audioUrl = null;
                String bookText = null;
                String displayTitle = title;
                // Look the title up on Gutendex first and read the book text and an audio link from it.
                try {
                    // httpGet receives 3500 and 6500 as its two time limits. One local title is
                    // searched under a fixed English name, and any other title is URL-encoded as
                    // it stands.
                    String response = mainActivity.httpGet(3500, 6500,
                            "https://gutendex.com/books/?search=" + URLEncoder.encode("Ma\u010dak u \u010dizmama".equalsIgnoreCase(title) ? "Puss in Boots" : title, "UTF-8"));
                    JSONArray results = new JSONObject(response).optJSONArray("results");
                    // Only the first search result is used. Its title replaces the requested one
                    // for display, and the requested title is kept when the result has none.
                    if (results != null && results.length() > 0) {
                        JSONObject book = results.optJSONObject(0);
                        displayTitle = book.optString("title", title);
                        JSONObject formats = book.optJSONObject("formats");
                        if (formats != null) {
                            String textUrl = null;
                            // Keys of formats are MIME types mapped to links. The first key
                            // containing audio or mpeg sets the audio link and the first
                            // plain-text or HTML key sets the text link, so the outcome follows
                            // the JSON key order.
                            Iterator<String> keys = formats.keys();
                            while (keys.hasNext()) {
                                String mimeType = keys.next();
                                String link = formats.optString(mimeType, "");
                                if (audioUrl == null && (mimeType.contains("audio") || mimeType.contains("mpeg")))
                                    audioUrl = link;
                                if (textUrl == null
                                        && (mimeType.startsWith("text/plain") || mimeType
                                                .startsWith("text/html")))
                                    textUrl = link;
                            }
                            if (textUrl != null && !textUrl.isEmpty()) {
                                // The text download has its own limits, 4000 ms to connect and
                                // 8000 ms to read, and the finally block disconnects even when
                                // reading fails.
                                HttpURLConnection httpURLConnection = (HttpURLConnection) mainActivity.openConnection(textUrl);
                                httpURLConnection.setConnectTimeout(4000);
                                httpURLConnection.setReadTimeout(8000);
                                StringBuilder sb = new StringBuilder();
                                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(),
                                        StandardCharsets.UTF_8))) {
                                    while (true) {
                                        String readLine = bufferedReader.readLine();
                                        // The cap is checked before each line is appended, so the
                                        // text can pass 120000 chars by one line. For example, at
                                        // 119990 chars a 50-char line is still added, making
                                        // 120041, and then reading stops.
                                        if (readLine == null || sb.length() >= 120000) break;
                                        sb.append(readLine);
                                        sb.append('\n');
                                    }
                                } finally {
                                    httpURLConnection.disconnect();
                                }
                                bookText = MainActivity.cleanText(sb.toString());
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
                if (bookText == null || bookText.length() < 300) {
                    // The book text is missing or too short, so try text found on the web instead.
                    try {
                        String fairyTale;
                        // A title whose normalized form contains the local fairy-tale name tries
                        // one fixed page first. If that page returns null, or the title is any
                        // other, a web search for the quoted title plus local words for story text
                        // is fetched.
                        if (MainActivity.normalize(title).contains("macak u cizmama")
                                && (fairyTale = mainActivity.fetchText("https://www.bajke.in.rs/sadrzaj/decji-klasici/macak-u-cizmama/")) != null) {
                            storyText = fairyTale;
                        } else {
                            storyText = mainActivity.fetchText(mainActivity.buildSearchUrl(
                                    "\"" + title + "\" pri\u010da tekst \u010ditaj online"));
                        }
                    } catch (Throwable ignored) {
                    }
                    // Web text wins only when it is over 300 chars, and the display title then
                    // returns to the requested one because the catalog title no longer applies.
                    // Otherwise the book text is kept even if it is short or null: a 250-char book
                    // beats a 280-char web page.
                    if (storyText != null && storyText.length() > 300) {
                        displayTitle = title;
                    } else {
                        storyText = bookText;
                    }
                } else {
                    storyText = bookText;
                }
                // audioUrl from the catalog is sent even when the text came from the web. flag and
                // both the display and the requested titles pass through to the dialog.
                mainActivity.runOnUiThread(new PlaybackDialogRunnable(mainActivity, storyText, audioUrl, flag, displayTitle, title));
                return;
            }
            // The default kind settles the purchase of productId, with flag telling whether the
            // server confirmed it. Nothing happens once the activity is marked destroyed.
            default: {
                PurchaseActivityV124 purchaseActivity = (PurchaseActivityV124) thisRef;
                String productId = (String) obj;
                boolean confirmed = flag;
                if (!purchaseActivity.destroyed) {
                    // The product always leaves the pending set. Only a confirmed one moves to
                    // completed, and then license status and buttons are refreshed before the
                    // message is shown.
                    purchaseActivity.pendingTokens.remove(productId);
                    if (confirmed) {
                        purchaseActivity.completedTokens.add(productId);
                        purchaseActivity.updateLicenseStatus();
                        purchaseActivity.updateButtonStates();
                        purchaseActivity.showMessage("Kupnja je potvr\u0111ena. Licenca je automatski aktivirana.");
                    } else {
                        // The unconfirmed message tells the user not to buy again, to restore
                        // purchases instead, and that the existing license is kept.
                        purchaseActivity.showMessage("Kupnja jo\u0161 nije potvr\u0111ena na serveru. Ne kupujte ponovno; odaberite Obnovi Google Play kupnje. Postoje\u0107a licenca je sa\u010duvana.");
                    }
                }
                return;
            }
        }
    }

    /**
     * Shortcut for the license job that fixes kind to 1. activate and key mean the same as flag
     * and obj in the general constructor.
     */
    public BackgroundTask(LicenseActivityV100 licenseActivityV100, boolean activate, String key) {
        this.kind = 1;
        this.thisRef = licenseActivityV100;
        this.flag = activate;
        this.obj = key;
    }
}
