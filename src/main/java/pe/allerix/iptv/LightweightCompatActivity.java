package pe.allerix.iptv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.PreparedListener;

/**
 * A plain fallback player on the platform MediaPlayer, for devices where the main player cannot
 * show a stream. It plays one URI, given as the intent data or the "url" extra, with an optional
 * "name" extra shown while it loads. The loading text (hiddenView) goes away once the stream is
 * prepared (PreparedListener); if it is not prepared within PREPARE_TIMEOUT_MS, or the player
 * reports an error, the screen says so and closes. OK or play/pause pauses and resumes, BACK
 * closes.
 */
public final class LightweightCompatActivity extends Activity implements SurfaceHolder.Callback {
    public static final int counter;
    public static final long PREPARE_TIMEOUT_MS = 20000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable timeoutRunnable = new TimeoutTask(this);
    public MediaPlayer player;
    public View hiddenView;
    public SurfaceView surfaceView;
    public Uri streamUri;
    public boolean closing;

    static {
        counter = 0;
    }

    /** Runs when the stream was not prepared in time. */
    static final class TimeoutTask implements Runnable {
        final LightweightCompatActivity activity;

        TimeoutTask(LightweightCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.closeWithMessage("Stream se nije pokrenuo na vrijeme.");
        }
    }

    /** A player error closes the screen with a message. */
    static final class ErrorListener implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnVideoSizeChangedListener {
        final LightweightCompatActivity activity;

        ErrorListener(LightweightCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            activity.closeWithMessage("Ovaj uređaj ne može reproducirati stream (greška " + what + "/" + extra + ").");
            return true;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            activity.closeWithMessage(null);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            activity.fitVideo(width, height);
        }
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        String url = intent.getData() != null ? intent.getData().toString() : intent.getStringExtra("url");
        String name = intent.getStringExtra("name");

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        TextView loading = new TextView(this);
        loading.setTextColor(Color.WHITE);
        loading.setTextSize(20);
        loading.setGravity(Gravity.CENTER);
        loading.setText(name == null || name.trim().isEmpty() ? "Učitavanje…" : "Učitavanje… " + name.trim());
        hiddenView = loading;
        root.addView(loading, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        setContentView(root);

        if (url == null || url.trim().isEmpty()) {
            closeWithMessage("Nema adrese streama.");
            return;
        }
        streamUri = Uri.parse(url.trim());
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if (closing || player != null || streamUri == null) return;
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        ErrorListener listener = new ErrorListener(this);
        try {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            mp.setDisplay(holder);
            mp.setScreenOnWhilePlaying(true);
            mp.setOnPreparedListener(new PreparedListener(this));
            mp.setOnErrorListener(listener);
            mp.setOnCompletionListener(listener);
            mp.setOnVideoSizeChangedListener(listener);
            mp.setDataSource(this, streamUri);
            handler.postDelayed(timeoutRunnable, PREPARE_TIMEOUT_MS);
            mp.prepareAsync();
        } catch (Exception e) {
            closeWithMessage("Stream se ne može otvoriti.");
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        releasePlayer();
    }

    /** Keeps the video's aspect ratio inside the screen. */
    public final void fitVideo(int width, int height) {
        View parent = (View) surfaceView.getParent();
        if (width <= 0 || height <= 0 || parent == null || parent.getWidth() <= 0 || parent.getHeight() <= 0) return;
        float scale = Math.min(parent.getWidth() / (float) width, parent.getHeight() / (float) height);
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(width * scale), Math.round(height * scale), Gravity.CENTER));
    }

    /** Stops the prepare timeout and frees the MediaPlayer; safe to call more than once. */
    public final void releasePlayer() {
        handler.removeCallbacks(timeoutRunnable);
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                mp.reset();
            } catch (RuntimeException ignored) {
            }
            mp.release();
        }
    }

    /** Releases the player, shows the message if there is one and closes the screen. */
    public final void closeWithMessage(String message) {
        if (closing) return;
        closing = true;
        releasePlayer();
        if (message != null) Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean toggle = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        if (toggle || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            MediaPlayer mp = player;
            if (mp != null && hiddenView.getVisibility() != View.VISIBLE && event.getRepeatCount() == 0) {
                boolean playing = mp.isPlaying();
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || (toggle && !playing)) mp.start();
                else if (playing) mp.pause();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Without a surface there is nothing to show; playback does not go on in the background.
        if (!isChangingConfigurations()) closeWithMessage(null);
    }

    @Override
    public final void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
