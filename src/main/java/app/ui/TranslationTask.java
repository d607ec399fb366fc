/*
 * Translates a subtitle cue in two hops of one class. Mode 0 calls SubtitleHelper.translateText
 * and posts a mode 1 task to the controller's main handler with the result, or null if the call
 * threw. Mode 1 caches a success, may update the controller's detected-language tally and shows
 * the cue if it is still current. On failure it shows the source text and records a retry time one
 * minute ahead. Both hops do nothing once the controller is stopped or its generation no longer
 * equals the token.
 */
package app.ui;

import android.os.SystemClock;

import translation.TextSplit;

/** Subtitle translation; mode 0 translates on a worker thread, mode 1 applies the result on the main thread. */
public final class TranslationTask implements Runnable {
    public final int mode;
    public final SubtitleController owner;
    /**
     * The controller generation captured when the work was queued; both modes compare it with the
     * current one to drop stale work.
     */
    public final int token;
    public final String language;
    public final String sourceText;
    public final String text;
    public final Object result;
    /**
     * Carries the cue's text version, checked against textVersion before a result is shown.
     */
    public final int generation;

    /** Mode 0 constructor (background translation). */
    public TranslationTask(SubtitleController owner, int token, String text, String targetLanguage,
                           String displayCandidate, String normalizedCandidate, int cueVersion) {
        // In mode 0, language holds the subtitle text (param text), sourceText the target
        // language, text the display candidate and result the normalized candidate; run reads them
        // in that sense.
        this.mode = 0;
        this.owner = owner;
        this.token = token;
        this.language = text;
        this.sourceText = targetLanguage;
        this.text = displayCandidate;
        this.result = normalizedCandidate;
        this.generation = cueVersion;
    }

    /** Mode 1 constructor (apply result). */
    public TranslationTask(SubtitleController owner, int token, String targetLanguage,
                           TextSplit cached, String cueStamp, String sourceText,
                           int cueVersion) {
        // In mode 1, language holds the target language of the request, result the TextSplit (null
        // on failure), sourceText the cache key and text the subtitle text.
        this.mode = 1;
        this.owner = owner;
        this.token = token;
        this.language = targetLanguage;
        this.result = cached;
        this.sourceText = cueStamp;
        this.text = sourceText;
        this.generation = cueVersion;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                SubtitleController c = owner;
                int t = token;
                String ctx = language;
                String raw = sourceText;
                String cand = text;
                String normCand = (String) result;
                int cv = generation;
                // Checking first skips the translation call entirely if the controller stopped or
                // moved on while this task waited.
                if (!c.stopped && t == c.generation) {
                    TextSplit translated;
                    try {
                        translated = SubtitleHelper.translateText(c.activity, ctx, raw, cand);
                    } catch (Exception e) {
                        translated = null;
                    }
                    // The result goes back through the main handler, so mode 1 changes controller
                    // state on that handler's thread, while mode 0 only reads from the controller.
                    c.mainHandler.post(new TranslationTask(c, t, raw, translated, normCand, ctx, cv));
                }
                break;
            }
            default: {
                SubtitleController c = owner;
                int t = token;
                String normCand = language;
                TextSplit split = (TextSplit) result;
                String cand = sourceText;
                String norm = text;
                int cv = generation;
                // Stop and generation are checked again because either may have changed while the
                // translation ran.
                if (!c.stopped && t == c.generation) {
                    c.requestPending = false;
                    // If the app language changed after the request, the result is dropped and
                    // lastText is requested again. requestPending is cleared before this,
                    // whichever branch follows.
                    if (!normCand.equals(SubtitleHelper.getAppLanguage(c.activity))) {
                        c.translateSubtitle(c.lastText);
                    } else {
                        if (split != null) {
                            c.resultCache.put(cand, split.translatedText);
                            // A detection is counted only for text other than the current
                            // sourceId, with a real code (not empty, "auto" or "und"), at least 12
                            // letters and sentence-ending punctuation. "Where are you going
                            // tonight?" has 23 letters and a "?", so it counts.
                            if (!norm.equals(c.sourceId)
                                    && !split.detectedLanguage.isEmpty()
                                    && !split.detectedLanguage.equals("auto")
                                    && !split.detectedLanguage.equals("und")
                                    && norm.replaceAll("[^\\p{L}]", "").length() >= 12
                                    && norm.matches("(?s).*[.!?。！？].*")) {
                                c.sourceId = norm;
                                // retryCount counts consecutive counted lines in the same
                                // language: en, en, fr gives 1, 2, then 1 with prevStatus fr.
                                if (c.prevStatus.equals(split.detectedLanguage)) {
                                    c.retryCount = c.retryCount + 1;
                                } else {
                                    c.prevStatus = split.detectedLanguage;
                                    c.retryCount = 1;
                                }
                                // fallbackText takes the latest counted detection, whether or not
                                // the streak continued.
                                c.fallbackText = split.detectedLanguage;
                            }
                            // The translation is cached in any case, but shown only if no newer
                            // cue replaced the text (same textVersion and lastText).
                            if (cv == c.textVersion && norm.equals(c.lastText)) {
                                c.showCue(split.translatedText);
                            }
                        } else {
                            // On failure the cache key and a retry time one minute ahead are
                            // recorded, and the untranslated text is shown if it is still current.
                            c.lastKey = cand;
                            c.retryAfter = SystemClock.elapsedRealtime() + 60_000L;
                            if (cv == c.textVersion && norm.equals(c.lastText)) {
                                c.showCue(norm);
                            }
                            // autoRecognized lets the unavailable-translation toast appear only
                            // once; nothing here resets it.
                            if (!c.autoRecognized) {
                                c.autoRecognized = true;
                                c.showToast("Prijevod trenutačno nije dostupan • prikazujem izvorni titl");
                            }
                        }
                        // pendingText is consumed after either outcome. A queued text is
                        // translated next only if it differs from the one just handled and is
                        // still the current lastText.
                        String cur = c.pendingText;
                        c.pendingText = "";
                        if (!cur.isEmpty() && !cur.equals(norm) && cur.equals(c.lastText)) {
                            c.translateSubtitle(cur);
                        }
                    }
                }
                break;
            }
        }
    }
}
