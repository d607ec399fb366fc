/*
 * Applies the result of one subtitle translation request to MainActivity. Results whose request id
 * or media id no longer match are dropped. Otherwise the in-flight flag is cleared, and the task
 * stops if AI subtitles are off or the player or activity is closing. It then updates language
 * detection from the reported language and caches a non-blank translation. That translation is
 * shown only if its subtitle is still current; a blank one reports the failure once. Last, it
 * sends any queued subtitle that differs from the text just handled.
 */
package app.ui;

import android.os.SystemClock;

import pe.allerix.iptv.MainActivity;

public final class TranslationResultTask implements Runnable {
        public final MainActivity activity;
        public final int requestId;
        public final String videoId;
        public final String targetLanguage;
        public final String originalText;
        public final String translatedText;
        public final String cacheKey;
        public final int sequence;

        public TranslationResultTask(MainActivity activity, int requestId, String videoId, String targetLanguage, String originalText, String translatedText, String cacheKey, int sequence) {
            this.activity = activity;
            this.requestId = requestId;
            this.videoId = videoId;
            this.targetLanguage = targetLanguage;
            this.originalText = originalText;
            this.translatedText = translatedText;
            this.cacheKey = cacheKey;
            this.sequence = sequence;
        }

        @Override
        public final void run() {
            final MainActivity activity = this.activity;
            final int requestId = this.requestId;
            final String videoId = this.videoId;
            final String targetLanguage = this.targetLanguage;
            final String originalText = this.originalText;
            final String translatedText = this.translatedText;
            final String cacheKey = this.cacheKey;
            final int sequence = this.sequence;
            // A stale result returns before translationInFlight is cleared, so the flag stays with
            // the newer request.
            if (requestId != activity.translationRequestId || !videoId.equals(activity.currentMediaId())) return;
            activity.translationInFlight = false;
            if (!activity.aiSubtitlesEnabled) return;
            if (activity.isPlayerClosing() || activity.isFinishing() || activity.isDestroyed())
                return;
            // Empty, "und" and "auto" name no concrete language, so they leave sourceLanguage and
            // the detection counters unchanged.
            if (targetLanguage != null && !targetLanguage.isEmpty() && !"und".equals(targetLanguage)
                    && !"auto".equals(targetLanguage)) {
                activity.sourceLanguage = targetLanguage;
                // A new sentence-like sample with enough letters counts towards the detected language;
                // two samples of the same language confirm it.
                if (!originalText.equals(activity.lastLanguageSample)
                        && originalText.replaceAll("[^\\p{L}]", "").length() >= 12
                        && originalText.matches("(?s).*[.!?\u3002\uff01\uff1f].*")) {
                    activity.lastLanguageSample = originalText;
                    if (targetLanguage.equals(activity.candidateLanguage)) {
                        activity.candidateLanguageCount++;
                    } else {
                        activity.candidateLanguage = targetLanguage;
                        activity.candidateLanguageCount = 1;
                    }
                    // Two qualifying samples of the same language in a row set this to true. A
                    // different language resets the count to 1, which sets it back to false.
                    activity.sourceLanguageConfirmed = activity.candidateLanguageCount >= 2;
                }
            }

            if (translatedText != null && !translatedText.trim().isEmpty()) {
                // The cache is shared across threads, so the write takes its lock. The translation
                // is cached even when it arrives too late to be shown.
                synchronized (activity.translationCache) {
                    activity.translationCache.put(cacheKey, translatedText);
                }
                // Show the result only while its subtitle is still the current one.
                if (sequence == activity.subtitleSequence && originalText.equals(activity.currentSubtitleText)
                        && SystemClock.elapsedRealtime() <= activity.subtitleDisplayDeadline) {
                    // rememberTranslation runs on this thread before the display task is handed to
                    // runOnUiThread.
                    MainActivity.rememberTranslation(translatedText);
                    activity.runOnUiThread(new MainActivityTask3(activity, translatedText, 9));
                }
            } else if (!activity.translationFailureShown) {
                // The flag limits the failure status to once, instead of showing it on every blank
                // result.
                activity.translationFailureShown = true;
                activity.showStatus("AI prijevod trenutno nije dostupan \u2022 poku\u0161avam sljede\u0107i titl");
            }

            String queued = activity.queuedSubtitleText;
            // The queue slot is emptied before the check, so a queued subtitle is sent at most
            // once per result. It is sent only while it is still the current subtitle and is not
            // the text just translated.
            activity.queuedSubtitleText = "";
            if (queued != null && !queued.isEmpty() && queued.equals(activity.currentSubtitleText)
                    && !queued.equals(originalText))
                activity.translateSubtitle(queued);
        }
    }
