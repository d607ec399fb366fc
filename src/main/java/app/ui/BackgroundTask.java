/*
 * Runs one of nine steps for live-TV catch-up, search, fallback stream lookup and catalogue
 * refresh on behalf of a MainActivity, chosen by the integer type. Background steps (fallback
 * lookup, catch-up URL resolution, searches, refresh) do network or list work, then post a new
 * BackgroundTask or another Runnable to the UI thread to show the result. The UI steps first
 * compare the stored generation with the activity's current counter and the active list id, and
 * drop results that are stale. The generic fields are reused with different meanings per type, so
 * each constructor fixes which object sits in which field.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import p2.LayoutFactory;
import app.portal.StalkerClient;
import app.portal.StreamSource;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

// One Runnable for several background and UI-thread steps; `type` selects
// which step run() performs, the other fields hold that step's state.
public final class BackgroundTask implements Runnable {
    /**
     * Step selector read by run(): 0 fallback, 1 catch-up screen, 2 refresh, 3 catch-up resolve, 4
     * movie search, 5 catch-up URLs ready, 6 category search, 7 merge search results, anything
     * else starts archive playback.
     */
    public final int type;
    /**
     * The MainActivity for most steps; for the default step it is a Playback.TextCallback whose
     * activity field is used.
     */
    public final Object host;
    /**
     * Snapshot of a counter on the activity taken when the task was built; steps compare it with
     * catchupGeneration, playGeneration or searchSerial to detect that newer work has replaced
     * them.
     */
    public final int generation;
    public final String channelId;
    /**
     * Holds a Channel, a search query string, a LinearLayout or a JSONObject depending on type;
     * the cast in each step must match the constructor used.
     */
    public final Object channel;
    public final Object data;
    public final Object callback;

    /**
     * Generic constructor that stores arguments unchanged; callers must pass objects whose runtime
     * types match the casts in the step chosen by type.
     */
    public BackgroundTask(Object host, int generation, String channelId, Object channel,
                          Object data, Object callback, int type) {
        this.type = type;
        this.host = host;
        this.generation = generation;
        this.channelId = channelId;
        this.channel = channel;
        this.data = data;
        this.callback = callback;
    }

    /**
     * Runs off the UI thread: asks the activity for a replacement stream URL, caches and delivers
     * it, or hands over to a UI-thread fallback.
     */
    private final void fallback() {
        final MainActivity host = (MainActivity) this.host;
        final String channelId = this.channelId;
        final int generation = this.generation;
        final Channel channel = (Channel) this.channel;
        final String[] loginData = (String[]) this.data;
        final StringCallback callback = (StringCallback) this.callback;
        // The generation sits in a thread-local only while resolveFallbackUrl runs; the finally
        // block removes it so a pooled thread does not carry it into later work.
        host.fallbackGeneration.set(generation);
        try {
            String url = host.resolveFallbackUrl(channel, loginData, generation);
            // A newer play request arrived while resolving, so the result is dropped without
            // calling back or running the UI fallback.
            if (generation != host.playGeneration) return;
            if (url != null && !url.isEmpty()) {
                // Cached under the channel's original URL, so later lookups for the same channel
                // can reuse the resolved address.
                host.urlCache.put(channel.url, url);
                callback.onValue(url);
                return;
            }
        } catch (CancellationException stale) {
            // A cancelled (stale) lookup ends silently; the finally still clears the thread-local.
            return;
        } catch (Exception ignored) {
            // handled by the UI-thread fallback below
        } finally {
            host.fallbackGeneration.remove();
        }
        // Reached on a null or empty URL or any non-cancellation exception, posting
        // FallbackRunnable mode 1 to the UI thread.
        host.runOnUiThread(new FallbackRunnable(host, generation, channel, channelId, callback, 1));
    }

    /**
     * UI-thread step that builds the catch-up screen for channel from a list of ArchiveRange
     * programs, with message shown as a toast when non-empty.
     */
    private final void catchup() {
        final MainActivity host = (MainActivity) this.host;
        final int generation = this.generation;
        final String channelId = this.channelId;
        final Channel channel = (Channel) this.channel;
        final java.util.ArrayList programs = (java.util.ArrayList) this.data;
        final String message = (String) this.callback;
        // Drops the result if another catch-up request started, the activity is closing, the user
        // switched lists, or the catch-up screen is no longer current.
        if (generation != host.catchupGeneration || host.isDestroyed() || host.isFinishing()
                || !channelId.equals(host.activeListId())
                || !"catchup".equals(host.currentScreen)) {
            return;
        }
        if (!host.supportsArchive(channel)) {
            host.showToast("Ovaj kanal ne oglašava TV arhivu");
            if (!message.isEmpty()) host.showToast(message);
            return;
        }

        host.archiveDays(channel);
        // An open overlay is closed through the back action before the screen content is replaced.
        if (host.overlayOpen) {
            host.onBackPressed();
        }

        host.currentScreen = "catchup";
        LinearLayout root = host.buildScreen("U\u017dIVO TV", false, true);
        host.resetContent();
        // The header states the archive length in hours as days times 24, e.g. 7 archive days
        // gives 168 hours.
        host.setHeader("\ud83d\udd58 TV UNAZAD \u2022 " + channel.name,
                "Kako vratiti program: ozna\u010di kanal s \u25f7 i pritisni CRVENU tipku (ili gumb TV UNAZAD). "
                        + "\u2191/\u2193 odabir emisije, OK pokretanje, BACK povratak. "
                        + "Dostupno do " + (host.archiveDays(channel) * 24) + " sati, ako server podr\u017eava arhivu.");

        host.statusText = host.makeText(13, "Odaberite emisiju ili datum i vrijeme.");
        host.statusText.setTextColor(Color.LTGRAY);
        host.content.addView(host.statusText,
                new LinearLayout.LayoutParams(-1, host.dp(30)));

        View day = host.createButton("\u25f7 ODABERI DAN \u2022 do "
                + host.archiveDays(channel) + " dana");
        // ItemClickListener3 mode 2 opens day selection; mode 3 on the next button opens free date
        // and time entry.
        day.setOnClickListener(new ItemClickListener3(2, host, channel));
        host.content.addView(day, new LinearLayout.LayoutParams(-1, host.dp(48)));

        View custom = host.createButton("\u25f7 Odaberi datum i vrijeme bez EPG-a");
        custom.setOnClickListener(new ItemClickListener3(3, host, channel));
        host.content.addView(custom, new LinearLayout.LayoutParams(-1, host.dp(48)));

        // With no programs only the status line, the two buttons and an explanatory text are
        // shown, and the toast still appears before returning.
        if (programs.isEmpty()) {
            TextView empty = host.makeText(15,
                    "Nema u\u010ditanih pro\u0161lih EPG emisija za ovaj kanal. Odaberite datum i vrijeme iznad ili osvje\u017eite EPG.");
            empty.setTextColor(Color.LTGRAY);
            host.content.addView(empty, new LinearLayout.LayoutParams(-1, host.dp(70)));
            host.setContentView(root);
            if (!message.isEmpty()) host.showToast(message);
            return;
        }
        ScrollView scroll = new ScrollView(host);
        ViewGroup list = LayoutFactory.linearLayout(host, 1);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE dd.MM.", Locale.getDefault());
        // Day headers are inserted whenever the formatted day differs from the previous row's, so
        // they group correctly only for consecutive programs of the same day; e.g. rows on Mon,
        // Mon, Tue give two headers.
        String lastDay = "";
        TextView firstProgram = null;
        for (Object value : programs) {
            ArchiveRange program = (ArchiveRange) value;
            String archiveDay = dayFormat.format(new Date(program.start));
            if (!archiveDay.equals(lastDay)) {
                TextView separator = host.makeText(12,
                        archiveDay.toUpperCase(Locale.getDefault()));
                separator.setTextColor(host.accentColor());
                list.addView(separator,
                        new LinearLayout.LayoutParams(-1, host.dp(34)));
                lastDay = archiveDay;
            }
            String text = MainActivity.formatTime(program.start) + "\u2013"
                    + MainActivity.formatTime(program.end) + "   " + program.title;
            TextView row = host.makeText(15,
                    text + "                                      \u25b6");
            row.setSingleLine(true);
            row.setFocusable(true);
            row.setClickable(true);
            row.setTextColor(Color.rgb(235, 235, 238));
            row.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            row.setPadding(host.dp(18), 0, host.dp(18), 0);
            row.setBackground(host.roundedBackground(Color.rgb(10, 10, 12), 9));
            row.setOnFocusChangeListener(new FocusHighlighter2(host, 2));
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(-1, host.dp(58));
            params.setMargins(0, 0, 0, host.dp(6));
            list.addView(row, params);
            // MainButtonListener mode 2 receives the ArchiveRange of this row, so each click plays
            // that specific program.
            row.setOnClickListener(new MainButtonListener(
                    host, channel, program, 2));
            if (firstProgram == null) firstProgram = row;
        }

        scroll.addView(list);
        host.content.addView(scroll,
                new LinearLayout.LayoutParams(-1, 0, 1f));
        host.setContentView(root);
        // Focusing the first program row lets D-pad users start choosing immediately.
        if (firstProgram != null) firstProgram.requestFocus();
        if (!message.isEmpty()) host.showToast(message);
    }

    /**
     * Background movie search for list channelId using the query; the result and a list label go
     * to DispatchTask on the UI thread.
     */
    private final void archiveUrls() {
        String channelId = this.channelId;
        String query = (String) this.channel;
        int generation = this.generation;
        LinearLayout container = (LinearLayout) this.data;
        final MainActivity host = (MainActivity) this.host;
        ArrayList movies;
        try {
            // The searchType thread-local marks this thread as a movie search while searchMovies
            // runs; the inner finally removes it even when the search throws.
            host.searchType.set("movie");
            try {
                movies = host.searchMovies(channelId, query);
            } finally {
                host.searchType.remove();
            }
        } catch (Exception ignored) {
            // On any search failure BrowseRefreshTask mode 1 refreshes the container instead of
            // showing results.
            host.runOnUiThread(new BrowseRefreshTask(host, generation, container, 1));
            return;
        }
        // An interrupted thread means the search was superseded, so nothing is posted.
        if (Thread.currentThread().isInterrupted()) return;
        ArrayList channels = host.channelsOf(channelId);
        String text = host.listLabel(null, channels);
        host.runOnUiThread(new DispatchTask(host, generation, channelId, container, text, movies,
                (Button) this.callback));
    }

    /**
     * UI-thread step receiving resolved catch-up URLs: keeps them as the activity's ordered
     * candidate list and hands the first to the callback.
     */
    private final void catchupReady() {
        final MainActivity host = (MainActivity) this.host;
        final int generation = this.generation;
        final String channelId = this.channelId;
        final java.util.ArrayList urls = (java.util.ArrayList) this.data;
        final Playback.TextCallback callback = (Playback.TextCallback) this.callback;
        if (generation != host.catchupGeneration
                || !channelId.equals(host.activeListId())
                || !"catchup".equals(host.currentScreen)
                || host.isDestroyed() || host.isFinishing()) return;

        String first = null;
        // The list, index and archive flags are replaced while holding the host's monitor, so code
        // synchronizing on host sees them change together.
        synchronized (host) {
            host.catchupUrls.clear();
            for (Object value : urls) {
                String url = (String) value;
                // Blank and duplicate entries are skipped while order is kept; e.g. [a, " ", a, b]
                // becomes [a, b] with index 0.
                if (url != null && !url.trim().isEmpty()
                        && !host.catchupUrls.contains(url)) {
                    host.catchupUrls.add(url);
                }
            }
            // Index -1 marks an empty candidate list; 0 points at the URL about to be played.
            host.catchupUrlIndex = host.catchupUrls.isEmpty() ? -1 : 0;
            if (!host.catchupUrls.isEmpty()) first = host.catchupUrls.get(0);
            host.archivePlayback = false;
            host.archiveChannel = null;
        }
        // When no usable URL remains the raw first element is passed on instead.
        callback.onUrl(first != null ? first : (String) urls.get(0));
    }

    /**
     * Background search that matches query against the list's direct rows and then against the
     * contents of every movie category, posting the merged results as step 7.
     */
    private final void catchupProgs() {
        String channelId = this.channelId;
        String query = (String) this.channel;
        int generation = this.generation;
        LinearLayout container = (LinearLayout) this.data;
        ActionCallback callback = (ActionCallback) this.callback;
        final MainActivity host = (MainActivity) this.host;
        host.searchType.set("movie");
        try {
            ArrayList results = new ArrayList();
            // One seen set is shared by all collect calls, so a title found both directly and
            // inside a category is added once.
            HashSet seen = new HashSet();
            ArrayList directRows = host.channelsOf(channelId);
            host.collectMatches(directRows, query, results, seen);
            for (Object value : directRows) {
                Channel tile = (Channel) value;
                // Checked before each category load: an interruption or a switch to another list
                // ends the search without posting anything.
                if (Thread.currentThread().isInterrupted()
                        || !channelId.equals(host.activeListId())) return;
                if (!tile.isCategory || !"movie".equals(tile.type)) continue;
                host.collectCategoryMatches(host.categoryChannels(tile), query, results, seen);
            }
            host.runOnUiThread(new BackgroundTask(
                    host, generation, channelId, container, results, callback, 7));
        } finally {
            // Runs on every exit, including the early returns inside the loop, so the movie marker
            // never stays on the thread.
            host.searchType.remove();
        }
    }

    /**
     * UI-thread step that merges search rows from step 6 into the activity's searchResults and
     * refreshes the display.
     */
    private final void collectTvRecursive() {
        MainActivity host = (MainActivity) this.host;
        int generation = this.generation;
        String channelId = this.channelId;
        LinearLayout container = (LinearLayout) this.channel;
        ArrayList rows = (ArrayList) this.data;
        ActionCallback action = (ActionCallback) this.callback;
        // The result is ignored if the activity is destroyed, a newer search started, the list
        // changed, or the result container has left the window.
        if (host.isDestroyed()
                || generation != host.searchSerial
                || !channelId.equals(host.activeListId())
                || !container.isAttachedToWindow()) return;

        HashSet existing = new HashSet();
        // Keys of results already shown are collected first, so rows already displayed are not
        // added a second time.
        for (Object old : host.searchResults) existing.add(host.channelKey((Channel) old));
        for (Object value : rows) {
            Channel row = (Channel) value;
            if (!"movie".equals(row.type)) continue;
            // Only non-category movie rows are added; HashSet.add returns false for a key already
            // present, which also removes duplicates within rows.
            if (!row.isCategory && existing.add(host.channelKey(row))) {
                host.searchResults.add(row);
            }
        }
        // The callback runs before updateSearchResults, so its effect is in place when the list
        // redraws.
        action.run();
        host.updateSearchResults();

        // A batch of 200 or more rows triggers a hint toast to narrow the search.
        if (rows.size() >= 200) {
            host.showToast("Prikazano je 200 najboljih spremljenih rezultata. "
                    + "Su\u017eite pretragu.");
        }
    }

    /**
     * Background catalogue refresh for the source id in channelId, with its settings JSON, server
     * and source type; status changes are reported through setRefreshStatus and a UI task runs at
     * the end.
     */
    private final void resolveIntent() {
        final MainActivity host = (MainActivity) this.host;
        final ThreadLocal intentPlaybackActive = host.activeRefresh;
        final AtomicBoolean intentResolverLock = host.refreshRunning;
        final String kick2MacAddress = this.channelId;
        final JSONObject kick2Preferences = (JSONObject) this.channel;
        final String kick2PlaylistServer = (String) this.data;
        final String kick2PlaylistType = (String) this.callback;
        int requestGeneration = this.generation;
        // The staged item collects flags filled in during loading (unchanged, partial, message,
        // category) and is published in a thread-local so code called below can read it.
        ExpiringItem staged = new ExpiringItem(kick2Preferences, kick2MacAddress,
                requestGeneration, kick2PlaylistServer, false, 360000L);
        intentPlaybackActive.set(staged);
        try {
            // Lowered thread priority keeps the refresh from competing with playback and UI work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            host.beginRefresh(staged);
            host.setRefreshStatus(kick2MacAddress, "RUNNING", false, "brzi pozadinski na\u010din");
            host.checkRefreshCancelled();
            // MAC sources are handled fully by refreshMac; the status branches below apply only to
            // the m3u, xtream and unknown types, where an unknown type yields an empty list and
            // therefore the EMPTY status.
            if ("mac".equals(kick2PlaylistType)) {
                host.refreshMac(staged);
            } else {
                ArrayList<Channel> items;
                if ("m3u".equals(kick2PlaylistType)) {
                    items = host.loadM3u(kick2Preferences.optString("m3u_url", ""), kick2MacAddress, staged);
                } else if ("xtream".equals(kick2PlaylistType)) {
                    items = host.loadXtream(kick2Preferences, staged);
                } else {
                    items = new ArrayList<>();
                }
                host.checkRefreshCancelled();
                if (staged.unchanged) {
                    host.setRefreshStatus(kick2MacAddress, "NO_CHANGES", true,
                            staged.message);
                } else if (items.isEmpty()) {
                    host.setRefreshStatus(kick2MacAddress, "EMPTY", true,
                            "stara lista ostaje aktivna");
                } else {
                    ArrayList persisted = host.saveCatalogue(kick2MacAddress, kick2PlaylistType,
                            items, staged);
                    host.checkRefreshCancelled();
                    // A non-empty category from loading is stored under the key prefix followed by
                    // the source id.
                    if (!staged.category.isEmpty()) {
                        host.prefs.edit()
                                .putString("list_epg_4095_".concat(kick2MacAddress),
                                        staged.category).apply();
                    }
                    String state = !staged.unchanged
                            ? staged.partial ? "PARTIAL" : "CATALOGUE_OK"
                            : "NO_CHANGES";
                    // Without a message the detail is the saved item count, e.g. 120 saved items
                    // gives "120 stavki".
                    String detail = staged.message == null || staged.message.isEmpty()
                            ? persisted.size() + " stavki" : staged.message;
                    host.setRefreshStatus(kick2MacAddress, state, true, detail);
                }
            }
        } catch (Exception exception) {
            String state = host.refreshStatusOf(exception);
            // A CHANGED classification is reported as DEFERRED with the flag false; every other
            // classification is passed through with the flag true.
            if ("CHANGED".equals(state)) {
                host.setRefreshStatus(kick2MacAddress, "DEFERRED", false, "stara lista sa\u010duvana");
            } else {
                host.setRefreshStatus(kick2MacAddress, state, true, "stara lista sa\u010duvana");
            }
        } finally {
            // Cleanup always runs: the refresh is ended, the thread-local cleared, the running
            // flag reset so a new refresh can start, and MainActivityTask3 mode 11 posted to the
            // UI thread.
            host.endRefresh(staged);
            intentPlaybackActive.remove();
            intentResolverLock.set(false);
            host.runOnUiThread(new MainActivityTask3(
                    host, kick2MacAddress, 11));
        }
    }

    /**
     * UI-thread step that starts playback of an archived program at baseUrl as a movie-typed copy
     * of the selected channel.
     */
    private final void moviePrimer() {
        final MainActivity host = ((Playback.TextCallback) this.host).activity;
        final int generation = this.generation;
        final String channelId = this.channelId;
        final Channel selectedShow = (Channel) this.channel;
        final ArchiveRange archive = (ArchiveRange) this.data;
        final String baseUrl = (String) this.callback;
        if (generation != host.catchupGeneration
                || !channelId.equals(host.activeListId())
                || !"catchup".equals(host.currentScreen)
                || host.isDestroyed() || host.isFinishing()) return;

        // The copy keeps the source channel's URL, id, logo, group and EPG id but is titled with
        // the program name.
        Channel todayShow = new Channel(selectedShow.name + " • " + archive.title,
                selectedShow.url);
        todayShow.type = "movie";
        todayShow.id = selectedShow.id;
        todayShow.logo = selectedShow.logo;
        todayShow.group = selectedShow.group;
        todayShow.epgId = selectedShow.epgId;
        // The archive start is appended to meta; with meta null and start 1700000000000 it becomes
        // "|archive=1700000000000".
        todayShow.meta = (selectedShow.meta == null ? "" : selectedShow.meta)
                + "|archive=" + archive.start;

        // Playback is stopped before the current channel and URL are replaced, and retryCount is
        // reset so the archive stream starts with a fresh retry budget.
        host.stopPlayback(true);
        host.currentChannel = todayShow;
        host.currentUrl = baseUrl;
        host.archiveChannel = todayShow;
        host.archivePlayback = true;
        host.retryCount = 0;
        host.currentUrl = baseUrl;
        host.showPlayer();
        host.startStream(baseUrl);
        host.updatePlayerControls();
        long offsetMs = archive.offsetMs;
        // A positive offsetMs (time from the EPG item's start to the requested start) is sent to
        // the player as command 5 after the stream starts.
        if (offsetMs > 0 && host.player != null) {
            host.player.sendCommand(5, offsetMs);
        }
    }

    /**
     * An M3U catch-up template filled for program, lasting durationSeconds (resolveCatchup; the
     * channel options' "TV unazad").
     */
    public static String templateUrl(String template, ArchiveRange program, long durationSeconds) {
        // Placeholders are replaced in a fixed order: each "${name}" form comes before "{name}",
        // otherwise "{utc}" inside "${utc}" would be replaced first and leave a stray "$". For
        // start 1700000000000 ms, "${utc}" becomes 1700000000, while "{start}" takes the
        // yyyy-MM-dd:HH-mm date in the device time zone instead of seconds; offset is the seconds
        // elapsed since the start, never below 0.
        long startSeconds = program.start / 1000L;
        String date = new SimpleDateFormat(
                "yyyy-MM-dd:HH-mm", Locale.US)
                .format(new Date(program.start));
        long offsetSeconds = Math.max(0L,
                (System.currentTimeMillis() - program.start) / 1000L);
        return template
                .replace("${utc}", String.valueOf(startSeconds))
                .replace("{utc}", String.valueOf(startSeconds))
                .replace("${lutc}", String.valueOf(startSeconds))
                .replace("{lutc}", String.valueOf(startSeconds))
                .replace("${timestamp}", String.valueOf(startSeconds))
                .replace("{timestamp}", String.valueOf(startSeconds))
                .replace("${start}", String.valueOf(startSeconds))
                .replace("{start}", date)
                .replace("${duration}", String.valueOf(durationSeconds))
                .replace("{duration}", String.valueOf(durationSeconds))
                .replace("${offset}", String.valueOf(offsetSeconds))
                .replace("{offset}", String.valueOf(offsetSeconds));
    }

    /**
     * Background step that finds a catch-up URL for program on channel by source type and delivers
     * it as a step 5 task on the UI thread, or an error through the callback.
     */
    private final void resolveCatchup() {
        MainActivity host = (MainActivity) this.host;
        ArchiveRange program = (ArchiveRange) this.data;
        Channel channel = (Channel) this.channel;
        int generation = this.generation;
        String channelId = this.channelId;
        Playback.TextCallback callback = (Playback.TextCallback) this.callback;

        try {
            String providerType = host.prefs.getString("source_type", "");
            long startSeconds = program.start / 1000L;
            // Duration is at least 60 seconds, so a zero-length or reversed range still gives a
            // usable template value.
            long durationSeconds = Math.max(60L,
                    (program.end - program.start) / 1000L);
            long offsetMinutes = Math.max(0L,
                    (System.currentTimeMillis() - program.start) / 60000L);

            if ("xtream".equals(providerType)) {
                ArrayList<String> result = host.xtreamArchiveUrls(channel, program);
                if (result.isEmpty()) {
                    throw new IOException("Xtream arhiva nije dala URL");
                }
                // Each success path checks catchupGeneration again just before posting, so results
                // for a superseded request are discarded.
                if (generation != host.catchupGeneration) return;
                host.runOnUiThread(new BackgroundTask(host, generation,
                        channelId, channel, program, result, callback));
                return;
            }

            if ("m3u".equals(providerType)
                    && channel.catchupTemplate != null
                    && !channel.catchupTemplate.isEmpty()) {
                String archiveUrl = templateUrl(channel.catchupTemplate, program, durationSeconds);
                ArrayList<String> result = new ArrayList<>();
                result.add(archiveUrl);
                if (generation != host.catchupGeneration) return;
                host.runOnUiThread(new BackgroundTask(host, generation,
                        channelId, channel, program, result, callback));
                return;
            }

            if (channel.url == null || !channel.url.startsWith("stalker://")) {
                throw new IOException("Ovaj kanal/lista ne oglašava catch-up");
            }

            // stalker:// URLs carry base64 lines: portal, MAC and two stream fields
            String[] parts = new String(android.util.Base64.decode(
                    channel.url.substring("stalker://".length()),
                    android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP),
                    StandardCharsets.UTF_8).split("\\n", -1);
            if (parts.length < 4) {
                throw new IOException("Stalker podaci nisu potpuni");
            }
            String portal = parts[0];
            String mac = parts[1];
            String archiveCmd = parts[2];
            String streamId = parts[3];
            // An existing portal session for this portal and MAC reuses the stored token;
            // otherwise a handshake obtains a new one.
            String token = host.hasPortalSession(portal, mac)
                    ? host.portalToken
                    : host.portalHandshake(portal, mac);

            URLEncoder.encode(mac, "UTF-8");
            URLEncoder.encode(streamId, "UTF-8");
            long dayEnd = Math.max(startSeconds + 60L,
                    program.end / 1000L);
            String programId = program.id;
            if (programId == null || programId.isEmpty()) {
                // Without a program id the archive EPG is loaded and the first item covering the
                // start is used; e.g. an item starting at 20:00 and a start of 20:15 give offsetMs
                // 900000.
                ArrayList<ArchiveRange> programs = host.loadArchiveEpg(
                        channel, program.start, generation, true);
                for (ArchiveRange item : programs) {
                    if (item.start <= program.start
                            && item.end > program.start
                            && !item.id.isEmpty()) {
                        programId = item.id;
                        program.offsetMs = Math.max(0L, program.start - item.start);
                        break;
                    }
                }
            }
            if (programId == null || programId.isEmpty()) {
                throw new IOException("Nije prona\u0111en ID arhivske emisije nakon oba na\u010dina dohvata EPG-a");
            }
            // The reason is overwritten by each later failure, so the final error reports the most
            // recent cause.
            String reason = "portal nije vratio archive URL";
            try {
                StreamSource source = host.portalClient(
                        portal, mac, true).createArchiveLink(programId);
                if (source.url != null && !source.url.isEmpty()) {
                    ArrayList<String> result = new ArrayList<>();
                    result.add(source.url);
                    if (generation != host.catchupGeneration) return;
                    host.runOnUiThread(new BackgroundTask(host, generation,
                            channelId, channel, program, result, callback));
                    return;
                }
            } catch (Exception portalError) {
                reason = MainActivity.describeError(portalError);
            }

            ArrayList<String> candidates = new ArrayList<>();
            ArrayList<Map<String, String>> commands =
                    SubtitleHelper.buildLinkRequests("tv_archive", programId);

            for (Map<String, String> commandParams : commands) {
                LinkedHashMap<String, String> params = new LinkedHashMap<>(
                        commandParams);
                params.put("mac", mac);
                params.put("JsHttpRequest", "1-xml");
                // Each request from buildLinkRequests also gets mac and JsHttpRequest, and is
                // joined with "&" when the portal URL already has a query, otherwise with "?".
                candidates.add(portal + (portal.contains("?") ? "&" : "?")
                        + StalkerClient.buildQuery(params));
            }
            // Candidates are tried in order until one response yields a stream URL; failures move
            // on to the next.
            for (String url : candidates) {
                try {
                    String liveUrl = host.portalRequest(url, mac, token);
                    String originalUrl = host.extractStreamUrl(liveUrl);
                    if (originalUrl != null) {
                        ArrayList<String> result = new ArrayList<>();
                        result.add(originalUrl);
                        if (generation != host.catchupGeneration) return;
                        host.runOnUiThread(new BackgroundTask(host, generation,
                                channelId, channel, program, result, callback));
                        return;
                    }
                } catch (Exception archiveError) {
                    reason = MainActivity.describeError(archiveError);
                }
            }
            throw new IOException(reason + " • server nije odobrio arhivsku emisiju");
        } catch (Exception failure) {
            // Errors reach the callback only while this request is still the current catch-up
            // generation.
            if (generation == host.catchupGeneration) {
                callback.onError(MainActivity.describeError(failure));
            }
        }
    }

    /**
     * Dispatches to the step chosen by type; values outside 0 to 7 all start archive playback.
     */
    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                fallback();
                return;
            case 1:
                catchup();
                return;
            case 2:
                resolveIntent();
                return;
            case 3:
                resolveCatchup();
                return;
            case 4:
                archiveUrls();
                return;
            case 5:
                catchupReady();
                return;
            case 6:
                catchupProgs();
                return;
            case 7:
                collectTvRecursive();
                return;
            default:
                moviePrimer();
                return;
        }
    }

    /**
     * Builds a step 5 task; the program argument only selects this overload and is not stored, and
     * urls go into data.
     */
    public BackgroundTask(MainActivity host, int generation, String channelId, Channel channel,
                          ArchiveRange program, ArrayList urls, Playback.TextCallback callback) {
        this.type = 5;
        this.host = host;
        this.generation = generation;
        this.channelId = channelId;
        this.channel = channel;
        this.data = urls;
        this.callback = callback;
    }

    /**
     * Builds a step 0 fallback task, with the login data kept in data.
     */
    public BackgroundTask(MainActivity host, int generation, Channel channel, String[] loginData,
                          StringCallback callback, String channelId) {
        this.type = 0;
        this.host = host;
        this.generation = generation;
        this.channel = channel;
        this.data = loginData;
        this.callback = callback;
        this.channelId = channelId;
    }

    /**
     * Used for the search steps 4 and 6 with the type supplied by the caller: the query goes into
     * channel and the result container into data.
     */
    public BackgroundTask(MainActivity host, String channelId, String query, int generation,
                          LinearLayout container, Object callback, int type) {
        this.type = type;
        this.host = host;
        this.channelId = channelId;
        this.channel = query;
        this.generation = generation;
        this.data = container;
        this.callback = callback;
    }

    /**
     * Builds a step 2 refresh task: channelId holds the source id, channel the settings JSON, data
     * the server and callback the source type string.
     */
    public BackgroundTask(MainActivity host, JSONObject preferences, String channelId, int generation,
                          String server, String sourceType) {
        this.type = 2;
        this.host = host;
        this.channel = preferences;
        this.channelId = channelId;
        this.generation = generation;
        this.data = server;
        this.callback = sourceType;
    }

    /**
     * Builds a step 3 catch-up resolution task, with the program stored in data.
     */
    public BackgroundTask(MainActivity host, ArchiveRange program, Channel channel, int generation,
                          String channelId, Playback.TextCallback callback) {
        this.type = 3;
        this.host = host;
        this.data = program;
        this.channel = channel;
        this.generation = generation;
        this.channelId = channelId;
        this.callback = callback;
    }
}
