/*
 * Dispatches on taskId to one of several jobs, with text as the job's input. Some branches do
 * blocking network work: a web lookup, news headlines, a radio station search and a YouTube
 * search. Each of these ends by posting its result, even when it is empty or null, back through
 * runOnUiThread as a SearchTask, SearchTask2 or TaggedRunnable. The other branches read and change
 * the activity's views, focus and translation overlay directly, which Android allows only on the
 * UI thread. Those branches also guard most of their work with swallowed exceptions.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.player.TaggedRunnable;
import app.portal.SortComparator;
import app.support.AppUtils;

import pe.allerix.iptv.MainActivity;

public final class MainActivityTask3 implements Runnable {
    public final int taskId;
    public final MainActivity activity;
    public final String text;

    public MainActivityTask3(MainActivity activity, String text, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        // Declared outside the switch because case 3 builds cleaned and case 13 builds station
        // across several try blocks before posting them.
        String cleaned=null;
        RadioStation station=null;
        switch (taskId) {
            case 0: {
                String[] table = pe.allerix.iptv.MainActivity.stringTable;
                // A null text shows a default status message instead. Loading is ended in both
                // cases.
                activity.showStatusText(text == null ? "Nisam uspjela dohvatiti podatke. Pokušajte ponovo za trenutak." : text);
                activity.finishLoading();
                break;
            }
            case 1: {
                // Scrolls only if the id still matches the selected server, so a late request for
                // a deselected server does nothing. The row tagged "server:" plus the id is placed
                // 56 dp below the top, clamped at 0. For example, a row top of 300 px with dp(56)
                // = 112 px scrolls to 188.
                if (activity.listScroll != null && text.equals(activity.selectedServerId)) {
                    for (int j = 0; j < activity.listContainer.getChildCount(); j++) {
                        View v = activity.listContainer.getChildAt(j);
                        if (("server:" + text).equals(v.getTag())) {
                            activity.listScroll.smoothScrollTo(0, Math.max(0, v.getTop() - activity.dp(56)));
                            return;
                        }
                    }
                }
                break;
            }
            case 2: {
                String[] table = pe.allerix.iptv.MainActivity.stringTable;
                // An empty text picks the first message and any other text the second.
                activity.showToast(text.isEmpty() ? "Stara kopija postavki spremljena • odaberite mapu za potpunu kopiju" : "Potpuna kopija spremljena i provjerena");
                break;
            }
            case 3: {
                String[] table = pe.allerix.iptv.MainActivity.stringTable;
                try {
                    // First tries the instant-answer JSON, taking AbstractText, then Answer, then
                    // the Text of the first RelatedTopics entry. A network or parse failure is
                    // swallowed and leaves cleaned null or empty.
                    String answer = activity.httpGet(3000, 5000, "https://api.duckduckgo.com/?format=json&no_html=1&no_redirect=1&q=" + URLEncoder.encode(text, "UTF-8"));
                    JSONObject root = new JSONObject(answer);
                    cleaned = root.optString("AbstractText", "");
                    if (cleaned.isEmpty()) cleaned = root.optString("Answer", "");
                    if (cleaned.isEmpty()) {
                        JSONArray topics = root.optJSONArray("RelatedTopics");
                        if (topics != null && topics.length() > 0) {
                            JSONObject first = topics.optJSONObject(0);
                            if (first != null) cleaned = first.optString("Text", "");
                        }
                    }
                } catch (Throwable ignored) {
                }
                // Only when no usable instant answer exists, three page candidates are gathered:
                // the first DuckDuckGo HTML result, the first Bing result not on bing.com, and the
                // activity's fallback search URL.
                if (cleaned == null || cleaned.trim().isEmpty()) {
                    String firstUrl = null;
                    try {
                        HttpURLConnection c = (HttpURLConnection) activity.openConnection("https://html.duckduckgo.com/html/?q=" + URLEncoder.encode(text, "UTF-8"));
                        c.setConnectTimeout(3500);
                        c.setReadTimeout(5500);
                        c.setRequestProperty("User-Agent", "Mozilla/5.0 (Android TV; StreamBoxTV/3.5.0)");
                        String html = pe.allerix.iptv.MainActivity.readStream(c.getInputStream());
                        c.disconnect();
                        // Captures the href of the first result__a anchor. The &amp; entities are
                        // unescaped before the uddg parameter is looked up, otherwise the
                        // parameter pattern would not match after an escaped ampersand.
                        Matcher m = Pattern.compile("(?is)class=\"result__a\"[^>]*href=\"([^\"]+)\"").matcher(html);
                        if (m.find()) {
                            firstUrl = m.group(1).replace("&amp;", "&");
                            // DuckDuckGo wraps the target address in its "uddg" parameter
                            Matcher d = Pattern.compile("[?&]uddg=([^&]+)").matcher(firstUrl);
                            if (d.find())
                                firstUrl = java.net.URLDecoder.decode(d.group(1), "UTF-8");
                            // A result that is not an absolute http or https address, such as a
                            // relative path, is dropped so it never reaches fetchArticleText.
                            if (!firstUrl.startsWith("http"))
                                firstUrl = null;
                        }
                    } catch (Throwable ignored) {
                    }
                    String bingUrl = null;
                    try {
                        HttpURLConnection c = (HttpURLConnection) activity.openConnection("https://www.bing.com/search?q=" + URLEncoder.encode(text, "UTF-8"));
                        c.setConnectTimeout(3500);
                        c.setReadTimeout(5500);
                        c.setRequestProperty("User-Agent", "Mozilla/5.0 (Android TV; StreamBoxTV/3.5.0)");
                        String html = pe.allerix.iptv.MainActivity.readStream(c.getInputStream());
                        c.disconnect();
                        // The lazy .*? ties each match to the first link after a b_algo item. The
                        // loop keeps looking while that link still points at bing.com.
                        Matcher m = Pattern.compile("(?is)<li[^>]*class=\"b_algo\".*?<a[^>]*href=\"(https?://[^\"]+)\"").matcher(html);
                        while (m.find()) {
                            String url = m.group(1);
                            if (!url.contains("bing.com")) {
                                bingUrl = url;
                                break;
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                    String fallback = activity.fallbackSearchUrl(text);
                    // Reset so a whitespace-only instant answer is not passed on; cleaned stays
                    // null unless some article qualifies.
                    cleaned = null;
                    for (String candidate : new String[]{firstUrl, bingUrl, fallback}) {
                        if (candidate != null && !candidate.isEmpty()) {
                            String clean = activity.fetchArticleText(candidate);
                            // Candidates are tried in order. The first article longer than 300
                            // characters wins, so a 250-character page is skipped in favour of the
                            // next candidate.
                            if (clean != null && clean.length() > 300) {
                                cleaned = clean;
                                break;
                            }
                        }
                    }
                }
                // The result may be null. SearchTask receives it together with the original query.
                activity.runOnUiThread(new SearchTask(0, cleaned, text, activity));
                break;
            }
            case 4: {
                String[] table = pe.allerix.iptv.MainActivity.stringTable;
                try {
                    View focus = activity.getCurrentFocus();
                    // Restores focus by label only when no view in an attached window holds focus
                    // and the last navigation was at least 350 ms ago. This keeps the restore from
                    // overriding the user's own recent movement.
                    if (focus != null && focus.getWindowToken() != null)
                        break;
                    if (SystemClock.elapsedRealtime() - activity.lastNavigationTime < 350)
                        break;
                    for (int k = 0; k < activity.listContainer.getChildCount(); k++) {
                        View v = activity.listContainer.getChildAt(k);
                        if (v instanceof TextView) {
                            CharSequence label = ((TextView) v).getText();
                            // Needs an exact label match. The first matching row is focused and
                            // scrolled so it sits 110 dp below the top, clamped at 0.
                            if (label != null && text.equals(label.toString())) {
                                v.requestFocus();
                                if (activity.listScroll != null)
                                    activity.listScroll.scrollTo(0, Math.max(0, v.getTop() - activity.dp(110)));
                                return;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 5: {
                String[] table = pe.allerix.iptv.MainActivity.stringTable;
                activity.openByName(text);
                break;
            }
            case 6: {
                String[] table = pe.allerix.iptv.MainActivity.stringTable;
                try {
                    // Runs only for a pending restore whose key still matches while the
                    // live_groups screen is shown. Otherwise it falls straight through to clearing
                    // the request.
                    if (activity.focusRestorePending && text.equals(activity.focusRestoreKey) && "live_groups".equals(activity.currentScreen)) {
                        View target = activity.findServerView(text);
                        // When no view matches the key, this falls back to the saved ordinal. Only
                        // rows tagged "server:" are counted, so index 2 means the third server row
                        // whatever other rows lie between.
                        if (target == null && activity.focusRestoreIndex >= 0) {
                            // fall back to the n-th server row
                            int ordinal = 0;
                            for (int k = 0; k < activity.listContainer.getChildCount(); k++) {
                                View v = activity.listContainer.getChildAt(k);
                                Object tag = v.getTag();
                                if (tag != null && String.valueOf(tag).startsWith("server:")) {
                                    if (ordinal == activity.focusRestoreIndex) {
                                        target = v;
                                        break;
                                    }
                                    ordinal++;
                                }
                            }
                        }
                        View focus = activity.getCurrentFocus();
                        // If the target already holds usable focus, only the highlight is
                        // refreshed. Otherwise an attached target is recorded as the pending focus
                        // view with focusState 1. Both highlights are refreshed, and focus is
                        // moved only if it is elsewhere.
                        if (activity.isFocusUsable(focus) && focus == target) {
                            activity.refreshFocusHighlight(focus);
                            activity.refreshFocusHighlight(target);
                        } else if (target != null && target.isAttachedToWindow()) {
                            activity.pendingFocusView = target;
                            activity.focusState = 1;
                            activity.refreshFocusHighlight(target);
                            activity.refreshFocusHighlight(focus);
                            if (focus != target)
                                activity.moveFocusTo(target);
                        }
                    }
                } catch (Throwable ignored) {
                }
                // Cleared on every path, including swallowed exceptions, so each restore request
                // is acted on at most once.
                activity.focusRestorePending = false;
                activity.focusRestoreKey = "";
                break;
            }
            case 7: {
                String[] table = pe.allerix.iptv.MainActivity.stringTable;
                ArrayList<String> headlines = new ArrayList<>();
                HttpURLConnection c = null;
                try {
                    c = (HttpURLConnection) activity.openConnection("https://www.google.com/search?tbm=nws&q=" + URLEncoder.encode(text, "UTF-8"));
                    c.setConnectTimeout(3500);
                    c.setReadTimeout(5500);
                    c.setRequestProperty("User-Agent", "Mozilla/5.0 (Android TV; StreamBoxTV/3.2.20)");
                    String html = pe.allerix.iptv.MainActivity.readStream(c.getInputStream());
                    // Matches anchor inner text of 18 to 180 non-tag characters, optionally
                    // wrapped in nested opening and closing tags.
                    Matcher m = Pattern.compile("(?is)<a[^>]+>\\s*(?:<[^>]+>)*([^<>]{18,180})(?:</[^>]+>)*\\s*</a>").matcher(html);
                    LinkedHashSet<String> unique = new LinkedHashSet<>();
                    // Collects at most 8 headlines. The LinkedHashSet drops repeats while keeping
                    // first-seen order. After decoding and trimming, text of 18 characters or
                    // fewer, or text containing "google" or "prijava" in any case, is skipped.
                    while (m.find() && unique.size() < 8) {
                        String headline = pe.allerix.iptv.MainActivity.decodeHtml(m.group(1)).trim();
                        String lc = headline.toLowerCase(Locale.ROOT);
                        if (headline.length() > 18 && !lc.contains("google") && !lc.contains("prijava"))
                            unique.add(headline);
                    }
                    headlines.addAll(unique);
                } catch (Throwable ignored) {
                } finally {
                    if (c != null) c.disconnect();
                }
                // Posted even after a failure, in which case the list is empty.
                activity.runOnUiThread(new SearchTask2(activity, headlines, text, 2));
                break;
            }
            case 8: {
                if (activity.prefs != null && text != null && !text.isEmpty()) {
                    // The stored set is copied into a new HashSet before being changed. Entries
                    // are added only while fewer than 128 are stored; an entry already in the set
                    // leaves it unchanged, and once 128 are stored new texts are dropped.
                    Set<String> queue = new HashSet<>(activity.prefs.getStringSet("smart_pending_sources_v145", Collections.<String>emptySet()));
                    if (queue.size() < 128) {
                        queue.add(text);
                        EncryptingEditor editor = (EncryptingEditor) activity.prefs.edit();
                        editor.putStringSet("smart_pending_sources_v145", queue);
                        editor.apply();
                    }
                }
                break;
            }
            case 9: {
                String[] table = pe.allerix.iptv.MainActivity.stringTable;
                try {
                    // Acts only when translation is on and the overlay exists. A blank text
                    // schedules and then cancels the hide.
                    if (activity.translationEnabled && activity.translationView != null) {
                        if (text == null || text.trim().isEmpty()) {
                            activity.scheduleTranslationHide(true);
                            activity.cancelTranslationHide(true);
                        } else {
                            activity.cancelTranslationHide(true);
                            // The sequence counter advances with each caption shown. Cyrillic text
                            // is transliterated when the language code is South Slavic. The hide
                            // is rescheduled unless translationHideAt is Long.MAX_VALUE.
                            activity.translationSeq = activity.translationSeq + 1;
                            activity.translationText = AppUtils.isSouthSlavicLanguage(activity.languageCode()) ? AppUtils.transliterateCyrillic(text.trim()) : text.trim();
                            activity.translationShownAt = SystemClock.elapsedRealtime();
                            activity.translationView.setText(activity.translationText);
                            activity.translationView.setVisibility(View.VISIBLE);
                            activity.translationView.bringToFront();
                            if (activity.translationHideAt != Long.MAX_VALUE)
                                activity.scheduleTranslationHide(true);
                        }
                    }
                } catch (Throwable ignored) {
                }
                break;
            }
            case 10: {
                String[] table = pe.allerix.iptv.MainActivity.stringTable;
                try {
                    // Requires the live_translate preference and an overlay view. A blank text
                    // only schedules the hide. Otherwise the caption is updated as in case 9, with
                    // text direction applied and no hide rescheduling.
                    if (activity.translationView == null || !activity.prefs.prefs.getBoolean("live_translate", false))
                        break;
                    if (text.trim().isEmpty()) {
                        activity.scheduleTranslationHide(false);
                        break;
                    }
                    activity.translationSeq = activity.translationSeq + 1;
                    activity.translationText = AppUtils.isSouthSlavicLanguage(activity.languageCode()) ? AppUtils.transliterateCyrillic(text.trim()) : text.trim();
                    activity.translationShownAt = SystemClock.elapsedRealtime();
                    activity.translationView.setText(activity.translationText);
                    TextTranslator.applyDirectionTree(activity, activity.translationView);
                    activity.translationView.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
                break;
            }
            case 11:MainActivity.applyResult(activity, text);
            break;
            case 12: {
                String[] table = pe.allerix.iptv.MainActivity.stringTable;
                try {
                    // Acts only if the list is attached and still shows the list the text names,
                    // so results for a list that has since changed are dropped.
                    if (activity.itemListView != null && activity.itemListView.isAttachedToWindow() && text.equals(activity.currentListKey())) {
                        android.widget.ListAdapter adapter = activity.itemListView.getAdapter();
                        if (adapter instanceof android.widget.BaseAdapter)
                            ((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
                        int first = Math.max(0, activity.itemListView.getFirstVisiblePosition());
                        // Loads at least 8 rows starting at the first visible one. For example,
                        // visible positions 3 to 6 give first 3 and count max(8, 4) = 8.
                        int count = Math.max(8, activity.itemListView.getLastVisiblePosition() - activity.itemListView.getFirstVisiblePosition() + 1);
                        activity.loadVisibleRange(pe.allerix.iptv.MainActivity.snapshotItems(activity.items), first, count, activity.itemListView);
                    }
                } catch (Throwable ignored) {
                }
                break;
            }
            case 13: {
                String[] table = pe.allerix.iptv.MainActivity.stringTable;
                HttpURLConnection c = null;
                BufferedReader reader = null;
                try {
                    // Asks the radio API for up to 12 non-broken stations matching the name,
                    // ordered by votes with most first. Only the first entry is used.
                    c = (HttpURLConnection) activity.openConnection(activity.getRadioApiBase() + "/json/stations/search?hidebroken=true&order=votes&reverse=true&limit=12&name=" + pe.allerix.iptv.MainActivity.encodeQuery(text));
                    c.setConnectTimeout(6000);
                    c.setReadTimeout(9000);
                    c.setRequestProperty("User-Agent", "StreamBoxTV-AIPlayer/3.2.05");
                    if (c.getResponseCode() >= 200 && c.getResponseCode() < 300) {
                        reader = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        // Reading stops once the buffer reaches 250000 characters; the last line
                        // can overshoot. A cut-off body fails to parse, and station stays null.
                        while ((line = reader.readLine()) != null && sb.length() < 250000)
                            sb.append(line);
                        JSONArray arr = new JSONArray(sb.toString());
                        if (arr.length() > 0) {
                            JSONObject o = arr.optJSONObject(0);
                            if (o != null) {
                                String url = o.optString("url_resolved", "");
                                // Prefers url_resolved and falls back to url. An entry with
                                // neither yields no station. The station name defaults to the
                                // query.
                                if (url.isEmpty())
                                    url = o.optString("url", "");
                                if (!url.isEmpty())
                                    station = new RadioStation(o.optString("name", text), url, o.optString("country", ""), o.optString("tags", ""), o.optString("codec", ""), o.optInt("bitrate", 0));
                            }
                        }
                    }
                } catch (Throwable ignored) {
                } finally {
                    try {
                        if (reader != null) reader.close();
                    } catch (Throwable ignored) {
                    }
                    if (c != null) c.disconnect();
                }
                // Posted even when the lookup failed, with station null.
                activity.runOnUiThread(new TaggedRunnable(22, activity, station, text));
                break;
            }
            default: {
                String[] table = pe.allerix.iptv.MainActivity.stringTable;
                ArrayList<Map<String, String>> rows = new ArrayList<>();
                LinkedHashSet<String> seen = new LinkedHashSet<>();
                // Both quoted queries share rows and seen. The plain query with limit 40 runs only
                // if neither found anything. Results are then sorted with SortComparator(22)
                // before posting.
                activity.searchYoutube("\"" + text + "\" official video spot", "youtube_video", 28, rows, seen);
                activity.searchYoutube("\"" + text + "\" official audio", "youtube_audio", 22, rows, seen);
                if (rows.isEmpty())
                    activity.searchYoutube(text, "youtube_video", 40, rows, seen);
                Collections.sort(rows, new SortComparator(22));
                activity.runOnUiThread(new SearchTask2(activity, rows, text, 1));
            }
        }
    }
}
