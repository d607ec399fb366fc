/*
 * Searches in the background for a subtitle that fits the playing title. It confirms the title
 * through lookupWikidataItem, fetches the subtitle listing for the resulting item id (adding
 * season and episode for series), then downloads candidates and keeps the one whose timing best
 * fits the video duration. The chosen text is written to a local cache directory, which is pruned
 * first, and handed to the main thread through a PlayerTaskRunnable. Any failure, including an
 * unconfirmed title or no fitting subtitle, posts a DispatchRunnable with code 5 instead. The task
 * quits without posting when the controller is stopped, the thread is interrupted, or
 * controller.generation has moved past its requestId. During downloads it also quits if the app
 * language changes.
 */
package app.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.audio.mpeg.FileRecord;
import app.audio.mpeg.LanguageCodes;
import app.audio.mpeg.SubtitleParser;
import app.callback.TitleMatchCallback;
import app.media.DispatchRunnable;
import app.metadata.wikidata.WikidataUtils;
import app.player.PlayerTaskRunnable;
import app.portal.CollectionFactory;

public final class SubtitleSearchTask implements Runnable {
    public final SubtitleController owner;
    public final int requestId;
    public final String title;
    public final String year;
    public final boolean isSeries;
    public final String language;
    public final String season;
    public final String episode;
    public final long durationMs;

    public SubtitleSearchTask(SubtitleController owner, int requestId, String title, String year, boolean isSeries, String language, String season, String episode, long durationMs) {
        this.owner = owner;
        this.requestId = requestId;
        this.title = title;
        this.year = year;
        this.isSeries = isSeries;
        this.language = language;
        this.season = season;
        this.episode = episode;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        SubtitleController controller = this.owner;
        int requestId = this.requestId;
        String title = this.title;
        String year = this.year;
        boolean isSeries = this.isSeries;
        String language = this.language;
        String season = this.season;
        String episode = this.episode;
        long durationMs = this.durationMs;
        try {
            if (controller.stopped || requestId != controller.generation || Thread.currentThread().isInterrupted()) {
                return;
            }
            String mediaType = "movie";
            // A null match means the title was not confirmed; the IOException sends the task to
            // the outer catch, which reports failure.
            SearchQuery movieMatch = WikidataUtils.lookupWikidataItem(title, year, isSeries ? "series" : mediaType, language, new TitleMatchCallback(controller, 26));
            if (movieMatch == null) {
                throw new IOException("Naslov nije jednoznačno potvrđen");
            }
            String itemId = movieMatch.query;
            if (isSeries) {
                mediaType = "series";
            }
            // Series requests append :season:episode with the numbers parsed, so leading zeros are
            // dropped: season 01 and episode 5 give ":1:5".
            String episodeSuffix = isSeries ? ":" + Integer.parseInt(season) + ":" + Integer.parseInt(episode) : "";
            StringBuilder urlBuilder = new StringBuilder("https://opensubtitles-v3.strem.io/subtitles/");
            urlBuilder.append(mediaType);
            urlBuilder.append("/");
            urlBuilder.append(itemId);
            urlBuilder.append(episodeSuffix);
            urlBuilder.append(".json");
            // A response without a subtitles array counts as no subtitles; a body that is not
            // valid JSON throws and also ends in the failure post.
            JSONArray subtitles = new JSONObject(SubtitleHelper.fetchWithRetry(2200000, controller.activity, urlBuilder.toString())).optJSONArray("subtitles");
            if (subtitles == null) {
                throw new IOException("Nema titlova");
            }
            LinkedHashMap byLanguage = new LinkedHashMap();
            // Entries are grouped by normalized language in the order each language first appears,
            // each group a deque so candidates can be taken from its front.
            for (int index = 0; index < subtitles.length(); index++) {
                JSONObject entry = subtitles.optJSONObject(index);
                if (entry != null) {
                    ((ArrayDeque) byLanguage.computeIfAbsent(LanguageCodes.normalizeLanguage(entry.optString("lang")), new CollectionFactory(1))).add(entry);
                }
            }
            // Up to 6 candidates in the preferred language, then round-robin over all languages up to 18
            ArrayList candidates = new ArrayList();
            ArrayDeque preferred = (ArrayDeque) byLanguage.get(LanguageCodes.normalizeLanguage(language));
            if (preferred != null) {
                for (int count = 0; count < 6 && !preferred.isEmpty(); count++) {
                    candidates.add(preferred.removeFirst());
                }
            }
            // Each pass takes one entry from every non-empty language in insertion order, the
            // preferred one included, and stops at 18 candidates or when a pass adds nothing. With
            // 8 preferred entries and 2 in one other language: 6 preferred are taken first, then
            // two passes add 2 each, giving 10.
            while (true) {
                if (candidates.size() >= 18) {
                    break;
                }
                Iterator iterator = byLanguage.values().iterator();
                boolean added = false;
                while (iterator.hasNext()) {
                    ArrayDeque queue = (ArrayDeque) iterator.next();
                    if (!queue.isEmpty()) {
                        candidates.add(queue.removeFirst());
                        added = true;
                        if (candidates.size() >= 18) {
                            break;
                        }
                    }
                }
                if (!added) {
                    break;
                }
            }
            // Pick the subtitle whose last cue ends closest to the known duration
            Iterator candidateIterator = candidates.iterator();
            long bestDiff = Long.MAX_VALUE;
            String bestSubtitle = null;
            while (true) {
                if (candidateIterator.hasNext()) {
                    JSONObject candidate = (JSONObject) candidateIterator.next();
                    // Checked before each download, so a newer search, a stop, an interrupt or a
                    // changed app language abandons the task with no post at all.
                    if (controller.stopped || Thread.currentThread().isInterrupted() || requestId != controller.generation || !language.equals(SubtitleHelper.getAppLanguage(controller.activity))) {
                        return;
                    }
                    try {
                        String text = SubtitleHelper.fetchWithRetry(2200000, controller.activity, candidate.optString("url"));
                        ArrayList cues = SubtitleParser.parseCues(text);
                        // Files with fewer than 20 cues are skipped, and a download or parse error
                        // drops only that candidate.
                        if (cues.size() >= 20) {
                            long lastEnd = ((FileRecord) cues.get(cues.size() - 1)).endMs;
                            long diff = durationMs > 0 ? Math.abs(durationMs - lastEnd) : 0L;
                            // With a known duration, a candidate must end within max(300000 ms, 7%
                            // of the duration). For a 7200000 ms film the limit is 504000 ms, so a
                            // last cue at 6900000 ms (diff 300000) qualifies. With a duration of 0
                            // or less, every diff is 0, so the first file with 20 or more cues
                            // wins and later ones never beat it.
                            if (!(durationMs > 0) || diff <= Math.max(300000L, (durationMs * 7) / 100)) {
                                if (diff < bestDiff) {
                                    bestSubtitle = text;
                                    bestDiff = diff;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                } else if (bestSubtitle == null) {
                    throw new IOException("Nema titla koji odgovara trajanju filma");
                } else {
                    // Failing both to find and to create the directory is reported as a storage
                    // error through the outer catch.
                    File dir = new File(controller.activity.getFilesDir(), "local_subtitles_v145");
                    if (dir.isDirectory() || dir.mkdirs()) {
                        File[] files = dir.listFiles();
                        if (files != null) {
                            // Trim the cache to fewer than 39 files and under 30408704 bytes, sparing the file in use
                            Arrays.sort(files, Comparator.comparingLong(new LongExtractor(0)));
                            long totalSize = 0;
                            for (File existing : files) {
                                totalSize += existing.length();
                            }
                            // Files are deleted from the front of the order given by
                            // LongExtractor(0). A file that fails to delete, or that matches the
                            // path of controller.videoUri, stays and is not subtracted from the
                            // totals.
                            int remaining = files.length;
                            for (File cached : files) {
                                if (remaining < 39 && totalSize < 30408704) {
                                    break;
                                }
                                if (controller.videoUri == null || !cached.equals(new File(controller.videoUri.getPath()))) {
                                    long size = cached.length();
                                    if (cached.delete()) {
                                        totalSize -= size;
                                        remaining--;
                                    }
                                }
                            }
                        }
                        // The format is chosen by content: text that starts with WEBVTT after
                        // trimming is saved as .vtt, and anything else as .srt.
                        String mimeType = bestSubtitle.trim().startsWith("WEBVTT") ? "text/vtt" : "application/x-subrip";
                        StringBuilder nameBuilder = new StringBuilder();
                        // Names take the form item id, dash, current time in milliseconds, then
                        // the extension.
                        nameBuilder.append(movieMatch.query);
                        nameBuilder.append("-");
                        nameBuilder.append(System.currentTimeMillis());
                        nameBuilder.append("text/vtt".equals(mimeType) ? ".vtt" : ".srt");
                        File outFile = new File(dir, nameBuilder.toString());
                        // A write error is rethrown after closing the stream, with any close error
                        // attached as suppressed, and so ends in the failure post.
                        FileOutputStream stream = new FileOutputStream(outFile);
                        try {
                            stream.write(bestSubtitle.getBytes("UTF-8"));
                        } catch (Throwable error) {
                            try {
                                stream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        stream.close();
                        // The result goes to the main thread with requestId and language alongside
                        // the file and its MIME type.
                        controller.mainHandler.post(new PlayerTaskRunnable(controller, requestId, language, outFile, mimeType, 1));
                        return;
                    } else {
                        throw new IOException("Pohrana nedostupna");
                    }
                }
            }
        } catch (Exception ignored) {
            // Every exception path, including the IOExceptions thrown above, reports failure to
            // the main handler with requestId and code 5.
            controller.mainHandler.post(new DispatchRunnable(requestId, 5, controller));
        }
    }
}
