package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.media3.ui.SubtitleView;

import com.google.android.gms.internal.ads.ah;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import profile.cache.LruMap;
import caption.Cue;
import collect.ObjectListIterator;
import app.dispatch.ListPopulateRunnable;
import app.dispatch.NamedThreadFactory;
import app.audio.mpeg.FileRecord;
import app.player.Player;
import app.playerui.OverlayView;
import app.playerui.SubtitleStyle;
import tracks.ParamsBuilder;
import tracks.TrackParams;
import app.util.CommonUtils;
import pe.allerix.iptv.LocalMediaActivity;
import pe.allerix.iptv.PrivacyActivityV100;

/**
 * Draws subtitle text in its own SubtitleView over the player and hides the player's own subtitle
 * view while a cue is shown. enable() and disable() bump generation, and each translation task
 * carries the generation and textVersion read when it was queued.
 */
public final class SubtitleController {
    /**
     * Fractional text sizes indexed by the subtitle_size preference. The index is clamped to 0..2,
     * so a stored 5 gives 0.0670.
     */
    private static final float[] SUBTITLE_SIZES = new float[] {0.0400f, 0.0533f, 0.0670f};

    public final LocalMediaActivity activity;

    public final Player player;

    public final OverlayView playerView;

    public final LocalMediaCallback callback;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker and a queue of four. When the queue is full the oldest waiting task is dropped
     * rather than the new one, so a burst of changes keeps the newest work.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(4), new NamedThreadFactory(1), new ThreadPoolExecutor.DiscardOldestPolicy());

    public final SubtitleView subtitleView;

    public final LruMap resultCache = new LruMap(256, 0.75f, true, 2);

    public int requestId;
    public volatile int generation;

    public boolean enabled;
    public String lastText = "";

    public String pendingText = "";

    public boolean requestPending;
    public Uri videoUri;
    public String mediaName;

    public String subtitleData;

    public String fallbackText = "";
    public String prevStatus = "";
    public int retryCount;

    public String sourceId = "";
    public long startTimeMs;

    /**
     * When non-null, refreshCues reads cues from this list instead of the player. It must be
     * sorted by startMs ascending for the binary search there.
     */
    public ArrayList timedCues;

    public boolean autoRecognized;
    public String lastKey = "";

    public long retryAfter;
    public int textVersion;

    public volatile boolean stopped;

    /**
     * The view starts hidden and fills the frame. startTask is posted, so it runs on the main
     * looper after the constructor has returned.
     */
    public SubtitleController(LocalMediaActivity activity, Player player, OverlayView playerView, FrameLayout frameLayout, LocalMediaCallback callback) {
        ah startTask = new ah(this, 20);
        this.activity = activity;
        this.player = player;
        this.playerView = playerView;
        this.callback = callback;
        SubtitleView subtitleView = new SubtitleView(activity, null);
        this.subtitleView = subtitleView;
        subtitleView.setVisibility(View.GONE);
        frameLayout.addView(subtitleView, new FrameLayout.LayoutParams(-1, -1));
        applyStyle();
        SubtitleCueListener cueListener = new SubtitleCueListener(this);
        player.listeners.add(cueListener);
        this.mainHandler.post(startTask);
    }

    /**
     * Applies the same style, size and padding to this view and to the player's own subtitle view,
     * so switching between them keeps the look. Style 1 gives yellow text (-256 is 0xFFFFFF00),
     * and any other style gives white. Style 2 adds a black background at alpha 180.
     */
    public final void applyStyle() {
        SharedPreferences sp = activity.getSharedPreferences("local_progress_v145", 0);
        int size = sp.getInt("subtitle_size", 1);
        int position = sp.getInt("subtitle_position", 0);
        int style = sp.getInt("subtitle_style", 0);
        int textColor = style == 1 ? -256 : -1;
        int bgColor = style == 2 ? Color.argb(180, 0, 0, 0) : 0;
        SubtitleStyle subtitleStyle = new SubtitleStyle(textColor, bgColor, 0, 1, -16777216, null);
        subtitleView.setStyle(subtitleStyle);
        subtitleView.setFractionalTextSize(SUBTITLE_SIZES[Math.max(0, Math.min(2, size))]);
        // Position 1 pins the padding at 0.35. Otherwise it is 0.28 while the controller shows and
        // 0.10 when it is hidden, read at call time, so this must run again when the controller
        // toggles.
        subtitleView.setBottomPaddingFraction(position == 1 ? 0.35f : (playerView.isControllerVisible() ? 0.28f : 0.10f));
        if (playerView.getSubtitleView() != null) {
            // Styles and sizes embedded in the stream are turned off so the chosen ones win.
            playerView.getSubtitleView().setApplyEmbeddedStyles(false);
            playerView.getSubtitleView().setApplyEmbeddedFontSizes(false);
            playerView.getSubtitleView().setFractionalTextSize(SUBTITLE_SIZES[Math.max(0, Math.min(2, size))]);
            playerView.getSubtitleView().setStyle(subtitleStyle);
            playerView.getSubtitleView().setBottomPaddingFraction(position == 1 ? 0.35f : (playerView.isControllerVisible() ? 0.28f : 0.10f));
        }
    }

    /**
     * Text that changes is shown as-is at once, then replaced by a cached result if there is one.
     * Otherwise at most one request is in flight, and later text waits in pendingText, where only
     * the newest survives.
     */
    public final void translateSubtitle(String text) {
        if (!enabled || stopped) return;
        String text2 = CommonUtils.stripBrackets(text);
        if (!text2.equals(lastText)) {
            lastText = text2;
            textVersion++;
            if (!text2.isEmpty()) showCue(text2);
        }
        // Empty text clears the view and drops any parked text, and no request is made.
        if (text2.isEmpty()) {
            pendingText = "";
            subtitleView.setCues(java.util.Collections.emptyList());
            return;
        }
        String appLang = SubtitleHelper.getAppLanguage(activity);
        String key = com.google.ads.interactivemedia.v3.impl.data.a_2.k(appLang, "|", text2);
        String cached = (String) resultCache.get(key);
        if (cached != null) {
            showCue(cached);
            return;
        }
        // The same key as lastKey is not requested again until the retryAfter time has passed.
        if (key.equals(lastKey) && android.os.SystemClock.elapsedRealtime() < retryAfter) {
            return;
        }
        pendingText = text2;
        // A request is already running, so the text stays parked for later.
        if (requestPending) return;
        pendingText = "";
        requestPending = true;
        int gen = generation;
        int ver = textVersion;
        // The fallback text is sent only once retryCount reaches 2, and an empty string before
        // that.
        String fallback = retryCount >= 2 ? fallbackText : "";
        executor.execute(new TranslationTask(this, gen, text2, appLang, fallback, key, ver));
    }

    /**
     * Bumping generation marks any queued or running task as started under the old state. The
     * player's own subtitle view becomes visible again.
     */
    public final void disable() {
        enabled = false;
        generation++;
        requestPending = false;
        pendingText = "";
        subtitleView.setCues(java.util.Collections.emptyList());
        subtitleView.setVisibility(View.GONE);
        if (playerView.getSubtitleView() != null) {
            playerView.getSubtitleView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets retry state and clears the cache so nothing from an earlier session is reused.
     */
    public final void enable() {
        enabled = true;
        generation++;
        requestPending = false;
        fallbackText = "";
        prevStatus = "";
        retryCount = 0;
        sourceId = "";
        autoRecognized = false;
        lastKey = "";
        resultCache.clear();

        TrackParams params = player.getTrackSelectionParameters();
        ParamsBuilder paramsBuilder = new ParamsBuilder(params);
        // Track type 3 is the text type in Media3 numbering, and it is turned back on so cues
        // reach the player.
        paramsBuilder.setTrackTypeDisabled(3, false);
        player.setTrackSelectionParameters(new TrackParams(paramsBuilder));
        String appLang = SubtitleHelper.getAppLanguage(activity);
        showToast("AI prepoznaje jezik titla → " + LanguageUtils.displayName(appLang));
        // The cues already on screen are translated now instead of waiting for the next cue
        // change.
        StringBuilder sb = new StringBuilder();
        player.verifyApplicationThread();
        ObjectListIterator iterator = player.currentCueGroup.cues.listIterator(0);
        while (iterator.hasNext()) {
            Cue cue = (Cue) iterator.next();
            CharSequence text = cue.text;
            if (text != null) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(text);
            }
        }
        translateSubtitle(sb.toString());
    }

    /**
     * The previous file's parsed cues are cleared before loading. The new requestId goes to the
     * loader with the Uri.
     */
    public final void ready(Uri uri, String str) {
        subtitleData = null;
        videoUri = uri;
        mediaName = str;
        startTimeMs = 0L;
        timedCues = null;
        int id = ++requestId;
        executor.execute(new ListPopulateRunnable(this, uri, id, 6));
    }

    /**
     * Reads the whole stream into memory, capped at 2,200,000 bytes. Exactly that size passes, and
     * one byte more throws IOException before it is written. On any failure the stream is closed,
     * and a close error is attached as suppressed.
     */
    public final String readFile(Uri uri) throws IOException {
        String decodeText;
        InputStream openInputStream = activity.getContentResolver().openInputStream(uri);
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (true) {
                int read = openInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                if (byteArrayOutputStream.size() + read > 2200000) {
                    throw new IOException();
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }

            decodeText = SubtitleHelper.decodeText(byteArrayOutputStream.toByteArray());
        } catch (Throwable error) {
            if (openInputStream != null) {
                try {
                    openInputStream.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
            }
            throw error;
        }
        openInputStream.close();
        return decodeText;
    }

    /**
     * With timedCues, the position is taken relative to startTimeMs. The binary search leaves low
     * at the first cue starting after pos. Only the 16 cues before it are checked for overlap. For
     * example, starts at 1000, 4000 and 6000 with pos 5000 give low 2, so cues 0 and 1 are
     * checked.
     */
    public final void refreshCues() {
        if (!enabled || stopped) return;
        StringBuilder sb = new StringBuilder();
        if (timedCues != null) {
            long pos = player.getCurrentPosition() - startTimeMs;
            int low = 0, high = timedCues.size();
            while (low < high) {
                int mid = (low + high) >>> 1;
                if (((FileRecord) timedCues.get(mid)).startMs <= pos) low = mid + 1;
                else high = mid;
            }
            int start = Math.max(0, low - 16);
            for (int i = start; i < low; i++) {
                FileRecord cue = (FileRecord) timedCues.get(i);
                if (pos >= cue.startMs && pos < cue.endMs) {
                    if (sb.length() > 0) sb.append('\n');
                    // Cue text is HTML, and appending the parsed result keeps only its characters.
                    sb.append(Html.fromHtml(cue.text, 0));
                }
            }
        } else {
            player.verifyApplicationThread();
            ObjectListIterator iterator = player.currentCueGroup.cues.listIterator(0);
            while (iterator.hasNext()) {
                Cue cue = (Cue) iterator.next();
                CharSequence text = cue.text;
                if (text != null) {
                    if (sb.length() > 0) sb.append('\n');
                    sb.append(text);
                }
            }
        }
        translateSubtitle(sb.toString());
    }

    /**
     * Prefills a search dialog from the "name" extra. The year is the last standalone 19xx or 20xx
     * number. The title has its extension cut off, dots and underscores turned into spaces, and
     * everything from the year on removed. Season and episode are found only if they come before
     * the year. For example, "Name.S02E05.2010.mkv" gives title Name, year 2010, season 02 and
     * episode 05.
     */
    public final void promptForSearch() {
        int policyVersion = PrivacyActivityV100.DEFAULT_MODE;
        Activity act = activity;
        String name = act.getIntent().getStringExtra("name");
        if (name == null) name = "";

        String year = "";
        java.util.regex.Pattern pYear = java.util.regex.Pattern.compile("(?<![0-9])((?:19|20)[0-9]{2})(?![0-9])");
        java.util.regex.Matcher mYear = pYear.matcher(name);
        while (mYear.find()) year = mYear.group(1);

        String title = name.replaceFirst("(?i)\\.(mkv|mp4|avi|mov|webm|m4v|ts)$", "").replaceAll("[._]", " ");
        if (!year.isEmpty()) {
            int idx = title.lastIndexOf(year);
            title = title.substring(0, Math.max(0, idx)).replaceAll("[ (\\[]+$", "").trim();
        }

        String season = "", episode = "";
        java.util.regex.Pattern pEp = java.util.regex.Pattern.compile("(?i)\\bS([0-9]{1,3})E([0-9]{1,3})\\b");
        java.util.regex.Matcher mEp = pEp.matcher(title);
        if (mEp.find()) {
            season = mEp.group(1);
            episode = mEp.group(2);
            title = title.substring(0, mEp.start()).trim();
        }

        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 12, 24, 12);

        EditText etTitle = new EditText(act);
        EditText etYear = new EditText(act);
        EditText etSeason = new EditText(act);
        EditText etEpisode = new EditText(act);

        etTitle.setHint("Naslov filma ili serije");
        etTitle.setText(title);
        etYear.setHint("Godina filma / prve sezone serije");
        etYear.setText(year);
        etYear.setInputType(InputType.TYPE_CLASS_NUMBER);
        etSeason.setHint("Sezona • prazno za film");
        etSeason.setText(season);
        etSeason.setInputType(InputType.TYPE_CLASS_NUMBER);
        etEpisode.setHint("Epizoda • prazno za film");
        etEpisode.setText(episode);
        etEpisode.setInputType(InputType.TYPE_CLASS_NUMBER);

        layout.addView(etTitle);
        layout.addView(etYear);
        layout.addView(etSeason);
        layout.addView(etEpisode);

        new StyledAlertBuilder(act)
                .setTitle("Automatski titl • potvrdi naslov")
                .setView(layout)
                .setPositiveButton("Traži", new SubtitleSearchClickListener(this, etTitle, etYear, etSeason, etEpisode))
                .setNegativeButton("Odustani", null)
                .show();
    }

    /**
     * -3.4028235E38f is -Float.MAX_VALUE, and it and Integer.MIN_VALUE are the unset markers of
     * Media3's Cue, so the view's default placement applies. The player's own subtitle view is
     * made invisible so two copies are not drawn.
     */
    public final void showCue(String text) {
        List cues = java.util.Collections.singletonList(
                new Cue(text, null, null, null,
                        -3.4028235E38f, Integer.MIN_VALUE, Integer.MIN_VALUE,
                        -3.4028235E38f, Integer.MIN_VALUE, Integer.MIN_VALUE,
                        -3.4028235E38f, -3.4028235E38f, -3.4028235E38f,
                        false, -16777216, Integer.MIN_VALUE, 0.0f));
        subtitleView.setCues(cues);
        subtitleView.setVisibility(View.VISIBLE);
        if (playerView.getSubtitleView() != null) {
            playerView.getSubtitleView().setVisibility(View.INVISIBLE);
        }
    }

    public final void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
}
