/*
 * Runs one of several unrelated jobs, picked by the integer kind, using four untyped argument
 * slots. The jobs cover audio track release, SDK forwarding, the once-a-second player progress and
 * stall check, channel logo loading and preloading, error screens, search submission, series
 * episode display, chunked description translation, billing product details, and label
 * translation. Each case casts the slots to the types it expects, so a caller must fill them in
 * that case's order or run() throws ClassCastException. Two jobs chain through a second task: kind
 * 10 posts a kind-11 task to the UI thread, and kind 14 posts a kind-15 task, which falls to the
 * default branch.
 */
package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.inmobi.media.cp;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;
import pe.allerix.iptv.PurchaseActivityV124;

import app.media.StallTimer;
import app.background.net.BackupManager;
import app.audio.mpeg.LanguageCodes;
import app.audio.mpeg.VodSession;
import app.audio.mpeg.CachedEndpoint;
import app.ui.ImageLoadTask;
import app.ui.BackgroundTask;
import app.ui.Channel;
import app.ui.ChannelListAdapter2;
import app.ui.LabelHolder;
import app.ui.TextTranslator;
import app.ui.MenuClickListener3;
import app.ui.MenuClickListener4;
import app.ui.MainActivityCallbacks;
import app.ui.LanguageUtils;
import app.ui.EncryptingEditor;
import app.ui.EncryptedPreferences;
import app.text.SubtitleCue;

/**
 * Two translation paths build new instances of this class to hand their results to the main
 * thread.
 */
public final class DispatchTask implements Runnable {
    /**
     * Values 0 to 14 select a case. Any other value runs the default branch, which casts the first
     * slot to a List of LabelHolder.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Stores the arguments as given with no checks. The meaning of each slot depends on kind.
     */
    public DispatchTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // The track, callback, handler and config token are released or notified together.
                // The finally block runs even though the try block returns, so the callback and
                // the counter are handled whether release succeeds or throws.
                AudioTrack track = (AudioTrack) this.first;
                AudioSinkListener callback = (AudioSinkListener) this.second;
                Handler handler = (Handler) this.third;
                TrackConfig token = (TrackConfig) this.fourth;
                // flush discards any buffered audio before release frees the track's resources.
                try {
                    track.flush();
                    track.release();
                    return;
                } finally {
                    // Nothing is posted when there is no callback or when the handler's looper
                    // thread has ended, so a listener on a dead thread is skipped.
                    if (callback != null && handler.getLooper().getThread().isAlive()) {
                        handler.post(new StallTimer(12, callback, token));
                    }
                    // The pending-release count is shared by every release task and is guarded by
                    // one lock. For example, with two releases pending, the first finish leaves 1
                    // and the second leaves 0, which shuts down the shared executor and leaves
                    // that field null.
                    synchronized (TranslateTask.releaseLock) {
                        int i = TranslateTask.pendingReleases - 1;
                        TranslateTask.pendingReleases = i;
                        if (i == 0) {
                            TranslateTask.releaseExecutor.shutdown();
                            TranslateTask.releaseExecutor = null;
                        }
                    }
                }
            }
            // Passes the three string slots, together with the first slot, unchanged to a static
            // helper. Nothing else happens in this case.
            case 1: {
                String name = (String) this.third;
                String value = (String) this.fourth;
                cp.a((cp) this.first, (String) this.second, name, value);
                return;
            }
            // Passes the context, a string, the JSON config and the initialization listener
            // straight to the SDK's static entry point.
            case 2: {
                JSONObject config = (JSONObject) this.third;
                SdkInitializationListener listener = (SdkInitializationListener) this.fourth;
                InMobiSdk.a((Context) this.first, (String) this.second, config, listener);
                return;
            }
            // Progress tick posted on the activity's progress handler. It reschedules itself every
            // 1000 ms only while playback is active and the player exists and is not releasing, so
            // leaving any of those states ends the chain.
            case 3: {
                MainActivity activity = (MainActivity) this.first;
                TextView timeLabel = (TextView) this.second;
                boolean[] tracking = (boolean[]) this.third;
                SeekBar seekBar = (SeekBar) this.fourth;
                String[] strings = MainActivity.stringTable;
                activity.getClass();
                try {
                    if (activity.playerActive) {
                        if (activity.player != null && !activity.isPlayerReleasing()) {
                            long durationMs = activity.player.M();
                            long positionMs = activity.player.H();
                            VodSession vodSession = activity.vodSession;
                            if (vodSession != null) {
                                // Lets the VOD session renew. It passes a player value and a flag
                                // that is also false whenever the user has paused.
                                vodSession.maybeRenew(activity.player.R(), activity.player.O() && !activity.userPaused);
                            }
                            VodSession currentSession = activity.vodSession;
                            // In VOD mode, if the session has moved to an endpoint with a
                            // different URL, the activity's URL and headers follow it. The headers
                            // are copied into a new HashMap, so later changes to the endpoint's
                            // map do not reach the activity.
                            if (currentSession != null && currentSession.lastUsedEndpoint != null && activity.playbackMode == activity.vodMode) {
                                CachedEndpoint cachedEndpoint = activity.vodSession.lastUsedEndpoint;
                                if (!cachedEndpoint.url.equals(activity.streamUrl)) {
                                    String url = cachedEndpoint.url;
                                    activity.streamUrl = url;
                                    activity.currentUrl = url;
                                    activity.streamHeaders = new HashMap(cachedEndpoint.headers);
                                }
                            }
                            // Only clips longer than 0 and at most 60000 ms go to handleShortClip.
                            // For example, 45000 ms is checked, while 0 or 60001 falls through to
                            // the normal display. When handleShortClip returns true, the tick
                            // reschedules without touching the label or the seek bar.
                            if (durationMs > 0 && durationMs <= 60000 && activity.handleShortClip()) {
                                activity.progressHandler.postDelayed(activity.progressRunnable, 1000L);
                                return;
                            }
                            activity.setShortClipMode(false);
                            timeLabel.setText(MainActivity.formatDuration(positionMs) + " / " + MainActivity.formatDuration(durationMs));
                            // The seek bar uses a 0–1000 scale. For example, 30000 ms of 120000 ms
                            // gives 250. Math.min caps it at 1000 if the position runs past the
                            // duration. The bar is left alone while tracking[0] is set, and when
                            // the duration is unknown.
                            if (!tracking[0] && durationMs > 0) {
                                long scale = 1000;
                                seekBar.setProgress((int) Math.min(scale, (positionMs * scale) / durationMs));
                            }
                            // Saves when the whole-second position is a multiple of 5. For
                            // example, 10400 ms gives 10 and saves, while 11999 ms gives 11 and
                            // does not. Because the tick runs every second, a position held on
                            // such a second saves on each tick.
                            if ((positionMs / 1000) % 5 == 0) {
                                activity.saveProgress();
                            }
                            long now = SystemClock.elapsedRealtime();
                            // Playing requires that the user has not paused, that tracking[0] is
                            // clear, and that no recovery is under way. Only then can the stall
                            // check below fire.
                            boolean playing = activity.player.O() && !activity.userPaused && !tracking[0] && !activity.recovering;
                            // A backward jump of more than 1 s, such as a seek from 90000 to 30000
                            // ms, resets the baseline. Without this, the lower position would
                            // never count as progress and would look like a stall.
                            if (positionMs + 1000 < activity.lastPosition) {
                                activity.lastPosition = positionMs;
                                activity.resumePosition = positionMs;
                                activity.lastProgressTime = now;
                            }
                            long lastPosition = activity.lastPosition;
                            // Movement of more than 250 ms counts as progress and restarts the
                            // stall clock.
                            if (positionMs > lastPosition + 250) {
                                activity.lastPosition = positionMs;
                                activity.lastProgressTime = now;
                            } else if (!playing || activity.player.P() == 4 || activity.player.P() == 1) {
                                activity.lastProgressTime = now;
                            } else {
                                // Zero means no baseline has been taken yet. Seeding it here stops
                                // the first check from measuring from time 0.
                                if (activity.lastProgressTime == 0) {
                                    activity.lastProgressTime = now;
                                }
                                long lastRecovery = activity.lastRecoveryTime;
                                // Recovery needs an 8 s stall and at least 15 s since the last
                                // recovery. For example, with the last recovery at 80000, the last
                                // progress at 100000 and now at 108500, the gaps are 28500 and
                                // 8500, so recovery runs.
                                if (lastRecovery <= 0 || now - lastRecovery >= 15000) {
                                    long lastProgress = activity.lastProgressTime;
                                    if (now - lastProgress >= 8000) {
                                        // Recovery never resumes earlier than the furthest point
                                        // already recorded.
                                        activity.resumePosition = Math.max(activity.resumePosition, positionMs);
                                        // A successful start restarts the stall clock, so another
                                        // attempt needs a fresh 8 s stall. A false return leaves
                                        // the clock as it was.
                                        if (activity.recoverPlayback()) {
                                            activity.lastProgressTime = now;
                                        }
                                    }
                                }
                            }
                            activity.progressHandler.postDelayed(activity.progressRunnable, 1000L);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Throwable ignored) {
                    // Any exception in a tick still reschedules under the same conditions as the
                    // normal path, so one failed update does not stop the progress loop.
                    if (activity.playerActive) {
                        if (activity.player != null && !activity.isPlayerReleasing()) {
                            activity.progressHandler.postDelayed(activity.progressRunnable, 1000L);
                            return;
                        }
                        return;
                    }
                    return;
                }
            }
            // Background logo load for one channel. It tries the cached file first, downloads if
            // that gives no bitmap, then decodes again. A bitmap found either way is cached in
            // memory under the key and set on the UI thread through ImageLoadTask.
            case 4: {
                Channel channel = (Channel) this.second;
                String key = (String) this.third;
                ImageView imageView = (ImageView) this.fourth;
                String[] strings = MainActivity.stringTable;
                MainActivity activity = (MainActivity) this.first;
                activity.getClass();
                try {
                    File logoFile = activity.getLogoFile(channel);
                    // A missing or zero-length file is not decoded at all and leads straight to a
                    // download.
                    Bitmap bitmap = (logoFile == null || !logoFile.exists() || logoFile.length() <= 0) ? null : BackupManager.decodeSampledBitmap(logoFile);
                    if (bitmap == null) {
                        activity.downloadLogo(channel);
                        if (logoFile != null && logoFile.exists()) {
                            bitmap = BackupManager.decodeSampledBitmap(logoFile);
                        }
                    }
                    if (bitmap != null) {
                        // The memory cache is filled before the UI post, so a lookup by this key
                        // can hit even before the view updates.
                        activity.logoCache.put(key, bitmap);
                        activity.runOnUiThread(new ImageLoadTask(activity, key, imageView, bitmap, 0));
                        return;
                    }
                    // With no bitmap, or after any exception, the view is left unchanged.
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            }
            // Shows a refresh error only if the request's profile key still matches the current
            // profile. An error that arrives after a profile switch is dropped.
            case 5: {
                String[] strings = MainActivity.stringTable;
                MainActivity activity = (MainActivity) this.first;
                String profileKey = activity.currentProfileKey();
                String requestKey = (String) this.second;
                if (requestKey.equals(profileKey)) {
                    activity.contentLayout.removeAllViews();
                    TextView errorView = activity.makeText(15, "Greška: " + MainActivity.describeError((Exception) this.third));
                    errorView.setTextColor(Color.rgb(230, 120, 120));
                    activity.contentLayout.addView(errorView);
                    // Only for the "mac" profile type, a diagnostics button is added. The screen
                    // state and errorButton are recorded so other screen code can find this error
                    // view.
                    if ("mac".equals((String) this.fourth)) {
                        Space space = new Space(activity);
                        activity.contentLayout.addView(space, new LinearLayout.LayoutParams(1, activity.dp(12)));
                        View diagnosticsButton = activity.createButton("PRIKAŽI STALKER DIJAGNOSTIKU");
                        activity.contentLayout.addView(diagnosticsButton, new LinearLayout.LayoutParams(activity.dp(330), activity.dp(54)));
                        diagnosticsButton.setOnClickListener(new MenuClickListener3(activity, 23));
                        activity.screenState = "stalker_refresh_error";
                        activity.errorButton = diagnosticsButton;
                    }
                }
                return;
            }
            // Submits a search. It clears the field, hides the keyboard, bumps the search
            // generation and passes the new value to the background task. The previous search is
            // cancelled with interruption, and purge removes cancelled tasks still waiting in the
            // executor queue.
            case 6: {
                String[] strings = MainActivity.stringTable;
                MainActivity activity = (MainActivity) this.first;
                activity.getClass();
                EditText editText = (EditText) this.second;
                String query = editText.getText().toString().trim();
                String profileKey = activity.currentProfileKey();
                editText.setText("");
                editText.clearFocus();
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                int generation = activity.searchGeneration + 1;
                activity.searchGeneration = generation;
                Future future = activity.searchFuture;
                if (future != null) {
                    future.cancel(true);
                }
                ThreadPoolExecutor executor = activity.searchExecutor;
                executor.purge();
                LinearLayout resultsLayout = (LinearLayout) this.third;
                resultsLayout.removeAllViews();
                // Counts code points, not chars, so a character stored as a surrogate pair counts
                // once. For example, "a" shows the minimum-length message and "ab" starts a
                // search.
                if (query.codePointCount(0, query.length()) < 2) {
                    resultsLayout.addView(activity.makeText(15, "Upiši najmanje 2 znaka."));
                    return;
                } else {
                    resultsLayout.addView(activity.makeText(15, "Pretražujem…"));
                    // The future is kept so the next submission can cancel this search.
                    activity.searchFuture = executor.submit(new BackgroundTask(activity, profileKey, query, generation, resultsLayout, (Button) this.fourth, 4));
                    return;
                }
            }
            case 7: {
                String[] strings = MainActivity.stringTable;
                ((MainActivity) this.first).showChannelList((ListView) this.second, (ChannelListAdapter2) this.third, (String) this.fourth, 6);
                return;
            }
            // Shows loaded episodes only if the same series object is still selected, compared by
            // identity, and the screen is still in the loading-episodes state. Late results for
            // another series are dropped.
            case 8: {
                MainActivity activity = (MainActivity) this.first;
                if (activity.selectedSeries == ((Channel) this.second) && "series_loading_episodes_v131".equals(activity.screenState)) {
                    activity.showEpisodes((Channel) this.second, (String) this.third, (ArrayList) this.fourth);
                    return;
                }
                return;
            }
            // Has the same guard as kind 8. It replaces the loading view with the error text and a
            // series diagnostics button.
            case 9: {
                MainActivity activity = (MainActivity) this.first;
                if (activity.selectedSeries == ((Channel) this.second) && "series_loading_episodes_v131".equals(activity.screenState)) {
                    activity.contentLayout.removeAllViews();
                    Channel series = (Channel) this.second;
                    activity.setHeader(series.name + " • Sezona " + ((String) this.third), "Greška");
                    TextView errorView = activity.makeText(16, "Ne mogu učitati epizode: " + MainActivity.describeError((Exception) this.fourth));
                    errorView.setTextColor(Color.rgb(230, 120, 120));
                    activity.contentLayout.addView(errorView);
                    Space space = new Space(activity);
                    activity.contentLayout.addView(space, new LinearLayout.LayoutParams(1, activity.dp(12)));
                    View diagnosticsButton = activity.createButton("PRIKAŽI SERIES DIJAGNOSTIKU");
                    activity.contentLayout.addView(diagnosticsButton, new LinearLayout.LayoutParams(activity.dp(320), activity.dp(54)));
                    diagnosticsButton.setOnClickListener(new MenuClickListener4(activity, 1));
                    return;
                }
                return;
            }
            // Translates a description on a worker thread and posts the outcome to the UI thread
            // as kind 11. Every outcome carries a status string. On any failure the original
            // description is kept as the text.
            case 10: {
                String[] strings = MainActivity.stringTable;
                MainActivity activity = (MainActivity) this.first;
                activity.getClass();
                MainActivityCallbacks translator = new MainActivityCallbacks(activity, 3);
                String description = (String) this.second;
                String targetLanguage = (String) this.third;
                androidx.room.n_2 result;
                translation:
                {
                    // Whitespace-only input yields empty text. A missing target language returns
                    // the description unchanged.
                    if (description.trim().isEmpty()) {
                        result = new androidx.room.n_2("", false, "EMPTY");
                    } else if (targetLanguage == null || targetLanguage.isEmpty()) {
                        result = new androidx.room.n_2(description, false, "NO_TARGET");
                    } else {
                        // Split into chunks of at most 480 UTF-8 bytes, preferring to break at whitespace
                        ArrayList<String> chunks = new ArrayList<>();
                        // Splits the text into chunks of at most 480 UTF-8 bytes. Leading
                        // whitespace is skipped first, and trailing whitespace ends the loop
                        // without adding an empty chunk.
                        int start = 0;
                        while (start < description.length()) {
                            while (start < description.length() && Character.isWhitespace(description.charAt(start))) {
                                start++;
                            }
                            if (start == description.length()) {
                                break;
                            }
                            int lastSpace = -1;
                            int pos = start;
                            int bytes = 0;
                            while (pos < description.length()) {
                                int codePoint = description.codePointAt(pos);
                                int charCount = Character.charCount(codePoint);
                                // Counts each whole code point, so a surrogate pair adds 4 bytes
                                // once rather than two broken halves.
                                bytes += new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8).length;
                                if (bytes > 480) {
                                    break;
                                }
                                if (Character.isWhitespace(codePoint)) {
                                    lastSpace = pos;
                                }
                                pos += charCount;
                            }
                            // Cuts at the last whitespace unless the text has ended or that
                            // whitespace lies within 40 chars of the chunk start; in either case
                            // it cuts at the byte limit. For example, 600 ASCII letters with no
                            // spaces give chunks 0–479 and 480–599.
                            int end = (pos >= description.length() || lastSpace <= start + 40) ? pos : lastSpace;
                            chunks.add(description.substring(start, end).trim());
                            start = end;
                        }
                        // More than 24 chunks, roughly over 11520 bytes, are refused before any
                        // translation request.
                        if (chunks.size() > 24) {
                            result = new androidx.room.n_2(description, false, "DESCRIPTION_TOO_LONG");
                        } else {
                            // One 25 s budget covers all chunks. It is checked before and after
                            // each request, and thread interruption from cancellation also stops
                            // the loop.
                            long deadline = SystemClock.elapsedRealtime() + 25000;
                            StringBuilder sb = new StringBuilder();
                            for (String chunk : chunks.toArray(new String[0])) {
                                if (Thread.currentThread().isInterrupted() || SystemClock.elapsedRealtime() >= deadline) {
                                    result = new androidx.room.n_2(description, false, "CANCELLED_OR_DEADLINE");
                                    break translation;
                                }
                                SubtitleCue translated;
                                try {
                                    // A failure on any chunk fails the whole description. Partial
                                    // translations are never returned.
                                    translated = translator.translate(chunk, targetLanguage);
                                } catch (Exception e) {
                                    result = new androidx.room.n_2(description, false, "PROVIDER_UNAVAILABLE");
                                    break translation;
                                }
                                if (SystemClock.elapsedRealtime() >= deadline) {
                                    result = new androidx.room.n_2(description, false, "DEADLINE");
                                    break translation;
                                }
                                String text = translated.text;
                                if (text.isEmpty()) {
                                    result = new androidx.room.n_2(description, false, "EMPTY_RESPONSE");
                                    break translation;
                                }
                                // A reply identical to its chunk, ignoring case, counts as
                                // translated only if the detected language matches the target. If
                                // either side is Chinese, the full tags must match after '_'
                                // becomes '-', so zh-CN and zh-TW differ. Otherwise the normalized
                                // codes must match, and an empty detected language fails. For
                                // example, "Hello" with target en passes when detected as en and
                                // fails when detected as de.
                                if (text.equalsIgnoreCase(chunk)) {
                                    String detected = translated.language.replace('_', '-');
                                    String target = targetLanguage.replace('_', '-');
                                    Locale locale = Locale.ROOT;
                                    boolean detectedChinese = detected.toLowerCase(locale).startsWith("zh");
                                    boolean unchanged;
                                    if (detectedChinese || target.toLowerCase(locale).startsWith("zh")) {
                                        unchanged = !detected.equalsIgnoreCase(target);
                                    } else {
                                        unchanged = detected.isEmpty() || !LanguageCodes.normalizeLanguage(detected).equals(LanguageCodes.normalizeLanguage(target));
                                    }
                                    if (unchanged) {
                                        result = new androidx.room.n_2(description, false, "UNCHANGED_FOREIGN_TEXT");
                                        break translation;
                                    }
                                }
                                // Translated chunks are joined with single spaces.
                                if (sb.length() > 0) {
                                    sb.append(' ');
                                }
                                sb.append(text);
                            }
                            result = new androidx.room.n_2(sb.toString(), true, "OK");
                        }
                    }
                }
                // Uses the five-argument constructor, so the UI task gets the source key from this
                // task's fourth slot, the result, and the target language.
                activity.runOnUiThread(new DispatchTask(activity, (String) this.fourth, result, targetLanguage, description));
                return;
            }
            case 11: {
                MainActivity activity = (MainActivity) this.first;
                String source = (String) this.second;
                // The pending views are taken out even when the activity is finishing, so no entry
                // stays behind for this source.
                ArrayList views = activity.pendingTranslationViews.remove(source);
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    androidx.room.n_2 outcome = (androidx.room.n_2) this.third;
                    LinkedHashMap retryAt = activity.translationRetryAt;
                    boolean success = outcome.b;
                    String language = (String) this.fourth;
                    String translated = outcome.a;
                    // A result counts only if it succeeded and the target language is still
                    // current. A success for a language the user has since changed is handled like
                    // a failure and scheduled for retry.
                    if (success && language.equals(activity.targetLanguage())) {
                        activity.translations.put(source, translated);
                        // The translation goes into both the in-memory map and the encrypted
                        // preferences, and any pending retry for this source is cleared.
                        EncryptingEditor editor = (EncryptingEditor) activity.prefs.edit();
                        editor.putString(source, translated);
                        editor.apply();
                        retryAt.remove(source);
                    } else {
                        // The retry map holds at most 128 entries. When full, the first key in
                        // iteration order is evicted before a retry is added 60 s from now.
                        if (retryAt.size() >= 128) {
                            retryAt.remove(retryAt.keySet().iterator().next());
                        }
                        retryAt.put(source, Long.valueOf(SystemClock.elapsedRealtime() + 60000));
                    }
                    if (views != null) {
                        int size = views.size();
                        for (int i = 0; i < size; i++) {
                            // Views are held weakly. A collected view, or one that fails isBoundTo
                            // for this source and language, is skipped so that a reused row is not
                            // overwritten.
                            TextView view = (TextView) ((WeakReference) views.get(i)).get();
                            if (view != null && activity.isBoundTo(view, source, language)) {
                                if (success) {
                                    view.setText(translated);
                                } else {
                                    activity.setTranslationState(view, "failed");
                                }
                            }
                        }
                    }
                }
                return;
            }
            // Deferred logo preload. It runs only while the activity is alive and resumed, no
            // player is shown, and the same attached list, adapter and profile still show the live
            // channel screen. Otherwise it does nothing.
            case 12: {
                MainActivity activity = (MainActivity) this.first;
                ListView listView = (ListView) this.second;
                ListAdapter listAdapter = (ListAdapter) this.third;
                String profileKey = (String) this.fourth;
                String[] strings = MainActivity.stringTable;
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.resumed && !activity.playerActive && listView.isAttachedToWindow() && listView == activity.channelListView && listView.getAdapter() == listAdapter && profileKey.equals(activity.currentProfileKey()) && "live_channels".equals(activity.screenState)) {
                    // A scroll within the last 750 ms or an active fling postpones the preload by
                    // 1000 ms.
                    if (!activity.wasScrolledWithin(750L) && !activity.flinging) {
                        // Preloads from the first visible row for the visible count, but at least
                        // 8 rows. For example, first 20 and last 25 gives 6, raised to 8.
                        activity.preloadLogos(MainActivity.snapshot(activity.channels), Math.max(0, listView.getFirstVisiblePosition()), Math.max(8, (listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()) + 1), listView);
                        return;
                    } else {
                        activity.scheduleLogoPreload(listView, profileKey, 1000L);
                        return;
                    }
                }
                return;
            }
            // Handles a billing product-details reply for one product ID.
            case 13: {
                PurchaseActivityV124 purchaseActivity = (PurchaseActivityV124) this.first;
                String productId = (String) this.second;
                BillingResult billingResult = (BillingResult) this.third;
                QueryProductDetailsResult queryProductDetailsResult = (QueryProductDetailsResult) this.fourth;
                // A reply that arrives after the activity is destroyed is ignored.
                if (purchaseActivity.destroyed) {
                    return;
                }
                // Earlier details and offer tokens are cleared first, so a failed query, or one
                // that finds no match, leaves the product unavailable.
                purchaseActivity.productDetailsById.remove(productId);
                purchaseActivity.offerTokenById.remove(productId);
                // Response code 0 is the billing library's OK code. Only then is the details list
                // read.
                if (billingResult.getResponseCode() == 0) {
                    for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
                        if (productId.equals(productDetails.getProductId())) {
                            if ("gold_pro_yearly".equals(productId) && productDetails.getSubscriptionOfferDetails() != null) {
                                for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : productDetails.getSubscriptionOfferDetails()) {
                                    List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();
                                    // The yearly product is taken only from base plan "annual"
                                    // with no offer ID and exactly one pricing phase billed P1Y
                                    // with recurrence mode 1. The first matching offer wins.
                                    if ("annual".equals(subscriptionOfferDetails.getBasePlanId()) && subscriptionOfferDetails.getOfferId() == null && pricingPhaseList.size() == 1 && "P1Y".equals(pricingPhaseList.get(0).getBillingPeriod()) && pricingPhaseList.get(0).getRecurrenceMode() == 1) {
                                        purchaseActivity.productDetailsById.put(productId, productDetails);
                                        purchaseActivity.offerTokenById.put(productId, subscriptionOfferDetails.getOfferToken());
                                        purchaseActivity.proButton.setText("Kupi PRO — " + pricingPhaseList.get(0).getFormattedPrice() + " / godinu");
                                        break;
                                    }
                                }
                            } else if ("gold_unlimited_lifetime".equals(productId) && productDetails.getOneTimePurchaseOfferDetails() != null) {
                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                // The lifetime product is taken only when its one-time offer has
                                // no rental or preorder details.
                                if (oneTimePurchaseOfferDetails.getRentalDetails() == null && oneTimePurchaseOfferDetails.getPreorderDetails() == null) {
                                    purchaseActivity.productDetailsById.put(productId, productDetails);
                                    purchaseActivity.offerTokenById.put(productId, oneTimePurchaseOfferDetails.getOfferToken());
                                    purchaseActivity.unlimitedButton.setText("Kupi UNLIMITED — " + oneTimePurchaseOfferDetails.getFormattedPrice() + " jednokratno");
                                }
                            }
                        }
                    }
                }
                // A product left without an offer token gets the "currently unavailable" text on
                // its own button.
                if (!purchaseActivity.offerTokenById.containsKey(productId)) {
                    ("gold_pro_yearly".equals(productId) ? purchaseActivity.proButton : purchaseActivity.unlimitedButton).setText(("gold_pro_yearly".equals(productId) ? "PRO godišnja" : "UNLIMITED doživotna") + " — trenutačno nije dostupna");
                }
                purchaseActivity.updateButtonStates();
                // Once billing is ready, fewer than two tokens shows the missing-licences notice.
                // With both tokens and no purchase under way, the neutral notice is shown. Before
                // billing is ready, the status is left as it is.
                if (purchaseActivity.billingReady && purchaseActivity.offerTokenById.size() < 2) {
                    purchaseActivity.statusView.setText("Neke licence još nisu dostupne u Google Playu za ovaj račun ili uređaj.");
                    return;
                } else {
                    if (!purchaseActivity.billingReady || purchaseActivity.purchaseInProgress) {
                        return;
                    }
                    purchaseActivity.statusView.setText("Plaćanje i potvrdu cijene vodi Google Play.");
                    return;
                }
            }
            case 14: {
                // Translates one label on a worker thread. The context is held weakly, so a
                // finished context skips the translation, but the pending entry is still removed.
                WeakReference contextRef = (WeakReference) this.first;
                String text = (String) this.second;
                String language = (String) this.third;
                String requestKey = (String) this.fourth;
                Context context = (Context) contextRef.get();
                String translated = "";
                if (context != null) {
                    try {
                        // The second provider is tried only when the first throws or returns an
                        // empty string.
                        translated = TextTranslator.translateWithGoogle(text, language);
                    } catch (Throwable ignored) {
                    }
                    if (translated.isEmpty()) {
                        try {
                            translated = TextTranslator.translateWithMyMemory(text, language);
                        } catch (Throwable ignored) {
                        }
                    }
                    if (translated == null) {
                        translated = "";
                    } else {
                        // HTML entities and tags are decoded, and whitespace runs are collapsed to
                        // single spaces before the text is cached or shown.
                        translated = Html.fromHtml(translated, 0).toString().replaceAll("\\s+", " ").trim();
                    }
                    // Only non-empty translations are cached, under a key made from the language
                    // and the source text. Failures while caching are ignored.
                    if (!translated.isEmpty()) {
                        try {
                            SharedPreferences.Editor preferencesEditor = EncryptedPreferences.getInstance(context).edit();
                            String cacheKey = TextTranslator.cacheKey(language, text);
                            EncryptingEditor encryptingEditor = (EncryptingEditor) preferencesEditor;
                            encryptingEditor.putString(cacheKey, translated);
                            encryptingEditor.apply();
                        } catch (Throwable ignored) {
                        }
                    }
                }
                HashMap pending = TextTranslator.PENDING;
                List list;
                // The pending map is shared across threads and guarded by its own monitor.
                // Removing the key hands every waiting label to this task exactly once.
                synchronized (pending) {
                    list = (List) pending.remove(requestKey);
                }
                if (list != null && !list.isEmpty() && !translated.isEmpty()) {
                    // Posts a kind-15 task to the main handler, which runs the default branch
                    // below, with the waiting labels, the context, the language and the
                    // translation.
                    TextTranslator.MAIN.post(new DispatchTask(list, context, language, translated, 15));
                    return;
                }
                return;
            }
            default:
                // Updates each waiting label on the main thread. Labels whose view has been
                // collected are skipped. A null context skips every label.
                for (LabelHolder labelHolder : (List<LabelHolder>) this.first) {
                    TextView labelView = (TextView) labelHolder.view.get();
                    if (labelView != null) {
                        CharSequence text = labelView.getText();
                        Context context = (Context) this.second;
                        if (context != null) {
                            String localeCode = LanguageUtils.localeCode(LanguageUtils.savedLanguage(context));
                            // Applies only if the app's saved language still maps to the language
                            // that was translated. A translation for a language the user has since
                            // changed is not applied.
                            if (((String) this.third).equals(localeCode) && text != null) {
                                String combined = labelHolder.label + labelHolder.hint;
                                // Replaces the text only while the view still shows label plus
                                // hint, or the hint alone. For example, if the label is "Genre: "
                                // and the view shows "Genre: " plus the hint, it becomes "Genre: "
                                // plus the translation. Text the view has since changed is kept.
                                if (text.toString().equals(combined) || text.toString().equals(labelHolder.hint)) {
                                    labelView.setText(labelHolder.label + ((String) this.fourth));
                                }
                            }
                        }
                    }
                }
                return;
        }
    }

    /**
     * Builds the kind-11 task that kind 10 posts. The four slots hold the activity, the source
     * key, the result and the target language.
     */
    public DispatchTask(MainActivity activity, String source, androidx.room.n_2 outcome, String language, String description) {
        this.kind = 11;
        this.first = activity;
        this.second = source;
        this.third = outcome;
        this.fourth = language;
    }
}
