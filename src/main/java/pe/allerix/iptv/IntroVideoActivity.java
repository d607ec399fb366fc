package pe.allerix.iptv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.player.Player;
import app.playerui.OverlayView;
import app.ui.IntroPlayerListener;
import app.ui.IntroTimeoutTask;
import mediaitem.LoadResult;
import player.PlayerBuilder;

/**
 * The launcher. On the first run it plays the intro video (res/raw/intro_video) once and then
 * goes on to MainActivity; once the intro has been seen it goes to MainActivity at once. Started
 * from the settings with the "replay_intro_v4105" extra it plays the intro again and just closes.
 * IntroPlayerListener ends the intro when the video ends or fails; IntroTimeoutTask mode 0 gives
 * up when the decoder showed no frame within NO_FRAME_TIMEOUT_MS, mode 1 when the intro runs past
 * MAX_INTRO_MS. Any key (OK, BACK) skips it.
 */
public final class IntroVideoActivity extends Activity {
    public static final int ZERO;
    public static final String REPLAY_EXTRA = "replay_intro_v4105";
    public static final String PREFS = "intro_v4105";
    public static final String SEEN_KEY = "seen";
    public static final long NO_FRAME_TIMEOUT_MS = 6000L;
    public static final long MAX_INTRO_MS = 15000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Player player;
    public OverlayView playerView;
    /** Set once the intro is ending, so that only the first end (video end, error, timeout, key) acts. */
    public boolean finishing;
    /** Set by IntroPlayerListener when the first frame is shown (the decoder works); read by the no-frame timeout. */
    public boolean playbackFailed;
    public boolean replayRequested;

    static {
        ZERO = 0;
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        replayRequested = getIntent().getBooleanExtra(REPLAY_EXTRA, false);
        if (!replayRequested && introSeen()) {
            finishing = true;
            goToMain();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        playerView = new OverlayView(this);
        playerView.setUseController(false);
        root.addView(playerView, new FrameLayout.LayoutParams(-1, -1));
        setContentView(root);

        player = new PlayerBuilder(this).build();
        player.listeners.add(new IntroPlayerListener(this));
        playerView.setPlayer(player);
        player.setMediaItem(LoadResult.fromUri(introUri()));
        player.prepare();
        player.setPlayWhenReady(true);
        handler.postDelayed(new IntroTimeoutTask(this, 0), NO_FRAME_TIMEOUT_MS);
        handler.postDelayed(new IntroTimeoutTask(this, 1), MAX_INTRO_MS);
    }

    /** The intro video shipped in the app's raw resources. */
    public final Uri introUri() {
        return Uri.parse("android.resource://" + getPackageName() + "/raw/intro_video");
    }

    public final SharedPreferences introPrefs() {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    public final boolean introSeen() {
        return introPrefs().getBoolean(SEEN_KEY, false);
    }

    /** Remembers that the intro was shown, so later starts go straight to the main screen. */
    public final void markIntroSeen() {
        introPrefs().edit().putBoolean(SEEN_KEY, true).apply();
    }

    public final void releasePlayer() {
        Player current = player;
        player = null;
        if (current != null) {
            if (playerView != null) playerView.setPlayer(null);
            current.release();
        }
    }

    /** Starts the main screen and closes the intro. */
    public final void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Ends the intro early (error, timeout, key): shows the message when there is one, then goes on
     * to the main screen, or just closes for a replay. The intro counts as seen, so a device that
     * cannot play it is not stopped by it on every start.
     */
    public final void finishWithMessage(String message) {
        if (isFinishing()) return;
        finishing = true;
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        if (message != null) Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        if (replayRequested) {
            finish();
        } else {
            markIntroSeen();
            goToMain();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean skip = keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_ESCAPE;
        if (skip && event.getRepeatCount() == 0) {
            if (!finishing) finishWithMessage(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        super.onDestroy();
    }
}
