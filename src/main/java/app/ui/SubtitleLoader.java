/*
 * Finds a subtitle for a movie or series episode off the UI thread and delivers the result to the
 * UI thread. It tags the run with the request id and session id and builds an id, adding the
 * season and episode for series. A cached local file checked within 30 days is reused. Otherwise
 * it fetches the subtitle list over HTTP, picks a time-matched entry, saves it, and caches its uri
 * and language. Any failure other than cancellation or thread interruption posts a
 * PlaybackRetryTask, and the tags are cleared in finally.
 */
package app.ui;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.CancellationException;

import license.LicenseClient;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

public final class SubtitleLoader implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final String sessionId;
    public final String videoId;
    public final String contentType;
    public final Channel episode;
    public final Channel item;
    public final long maxAge;

    public SubtitleLoader(MainActivity activity, int requestId, String sessionId, String videoId, String contentType, Channel episode, Channel item, long maxAge) {
        this.activity = activity;
        this.requestId = requestId;
        this.sessionId = sessionId;
        this.videoId = videoId;
        this.contentType = contentType;
        this.episode = episode;
        this.item = item;
        this.maxAge = maxAge;
    }

    @Override
    public final void run() {
        String type = "series";
        MainActivity a = this.activity;
        String contentType = this.contentType;
        Channel item = this.item;
        // Both tags are set before any work and removed in the finally block, so every exit clears
        // them, including the cached-file return and exceptions.
        a.subtitleRunRequestId.set(Integer.valueOf(this.requestId));
        a.subtitleLanguage.set(this.sessionId);
        try {
            try {
                a.throwIfCancelled();
                boolean isSeries = type.equals(contentType);
                String id = this.videoId;
                if (isSeries) {
                    Channel e = this.episode;
                    String season = MainActivity.seasonNumber(e.seasonName);
                    int episodeNumber = MainActivity.episodeNumber(e);
                    // Rejects an unconfirmed episode, a season that isn't 1 to 3 digits, or an
                    // episode number outside 1 to 999. The IOException reaches the outer catch and
                    // posts the retry task.
                    if (!e.episodeConfirmed || !season.matches("[0-9]{1,3}") || episodeNumber <= 0 || episodeNumber > 999) {
                        throw new IOException("Sezona ili epizoda nije potvr\u0111ena");
                    }
                    // For example, id "abc" with season "2" and episode 5 becomes "abc:2:5".
                    id = id + ":" + season + ":" + episodeNumber;
                }
                // The key is derived from the full id, so each episode of a series gets its own
                // cache entry.
                String cacheKey = "verified_subtitle_v146_" + MainActivity.hashKey(id);
                // reuse a cached subtitle file checked within the last 30 days
                try {
                    // A missing entry parses as an empty object, whose uri is empty and so fails
                    // the file: check.
                    JSONObject cached = new JSONObject(a.prefs.getString(cacheKey, "{}"));
                    String cachedUri = cached.optString("uri");
                    String cachedLanguage = cached.optString("language", "und");
                    if (cachedUri.startsWith("file:")) {
                        String path = Uri.parse(cachedUri).getPath();
                        // 2592000000 ms is 30 days. An older check or a deleted file falls through
                        // to a fresh download.
                        if (new File(path).isFile() && System.currentTimeMillis() - cached.optLong("checked", 0L) < 2592000000L) {
                            a.throwIfCancelled();
                            a.runOnUiThread(new DispatchTask(a, item, this.requestId, this.sessionId, this.episode, cachedUri, cachedLanguage));
                            return;
                        }
                    }
                } catch (CancellationException e2) {
                    throw e2;
                } catch (Exception e3) {
                }
                // Only "series" selects the series endpoint, and any other content type is looked
                // up as a movie. The id is URL-encoded, so ':' is sent as %3A.
                String url = "https://opensubtitles-v3.strem.io/subtitles/" + ("series".equals(contentType) ? "series" : "movie") + "/" + URLEncoder.encode(id, "UTF-8") + ".json";
                String response = a.httpGet(url);
                a.throwIfCancelled();
                JSONArray subtitles = new JSONObject(response).optJSONArray("subtitles");
                // A missing array and an empty one are both treated as having no subtitles.
                if (subtitles == null || subtitles.length() == 0) {
                    throw new IOException("Nema dostupnih titlova");
                }
                long duration = this.maxAge;
                // A length of 1000 ms or less, or of 28800000 ms (8 hours) or more, is treated as
                // unusable and replaced by fetchDuration.
                if (duration <= 1000 || duration >= 28800000) {
                    duration = a.fetchDuration(this.videoId, contentType);
                }
                LicenseClient match = a.pickSubtitle(subtitles, this.sessionId, duration);
                a.throwIfCancelled();
                if (match == null) {
                    throw new IOException("Nema vremenski uskla\u0111enog titla");
                }
                String subtitleUri = a.saveSubtitle(match, id);
                // The match's secondary object is read as JSON, and a missing lang gives an empty
                // language.
                String language = ((JSONObject) match.secondary).optString("lang", "");
                // Stores uri, language and the current time as checked, which is what the 30-day
                // test above reads back.
                a.prefs.edit().putString(cacheKey, new JSONObject().put("uri", subtitleUri).put("language", language).put("checked", System.currentTimeMillis()).toString()).apply();
                // True when the subtitle language differs from sessionId ignoring case. For
                // example, "en" against "EN" gives false.
                boolean hasTitle = !language.equalsIgnoreCase(this.sessionId);
                a.runOnUiThread(new CategoryLoadTask(a, item, this.requestId, this.sessionId, hasTitle, this.episode, subtitleUri, language));
            } catch (Exception e4) {
                // Cancellation and interruption end the run silently, and only other failures post
                // a retry task with mode 3.
                if (!(e4 instanceof CancellationException) && !Thread.currentThread().isInterrupted()) {
                    a.runOnUiThread(new PlaybackRetryTask(a, item, this.requestId, 3));
                }
            }
        } finally {
            a.subtitleRunRequestId.remove();
            a.subtitleLanguage.remove();
        }
    }
}
