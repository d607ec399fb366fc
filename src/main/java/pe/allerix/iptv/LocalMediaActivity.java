/*
 * Plays a local file from the launching Intent's URI full-screen, or shows it as a picture when
 * its MIME type or display name looks like an image. onCreate hashes the URI into a progress key,
 * takes the resume position from saved instance state or SharedPreferences, and builds the player,
 * overlay view and on-screen buttons. Lifecycle callbacks save that position and release the
 * player. Key presses, the options menu and onActivityResult lead into seeking, track selection
 * and setMediaWithSubtitle, all sharing the player, progressKey and subtitle fields.
 */
package pe.allerix.iptv;

import app.background.net.BackgroundManager;
import app.background.net.NetworkState;

import collect.FixedList;

import common.DurationArithmetic;

import app.dispatch.Logger2;

import app.media.DispatchRunnable;

import mediaitem.ClippingBuilder;
import mediaitem.ClippingProperties;
import mediaitem.ItemMetadata;
import mediaitem.LiveBuilder;
import mediaitem.LiveConfig;
import mediaitem.LoadResult;
import mediaitem.LocalConfig;
import mediaitem.MimeTypeUtil;
import mediaitem.RequestInfo;
import mediaitem.SubtitleBuilder;
import mediaitem.SubtitleConfig;
import app.format.TrackFormat;
import media.TrackGroup2;

import app.audio.mpeg.CustomRenderersFactory;
import app.audio.mpeg.IndexState;
import app.audio.mpeg.ThrottledLoadControl;

import player.FolderTask;
import app.player.Player;
import player.PlayerBuilder;
import player.ValueSupplier;

import app.playerui.OverlayView;
import app.playerui.SubtitleStyle;

import tracks.ParamsBuilder;
import tracks.TrackParams;

import app.ui.DeferredUiTask;
import app.ui.ListItemClickListener;
import app.ui.LocalMediaCallback;
import app.ui.LocalMediaClickListener;
import app.ui.LocalMediaTask;
import app.ui.PlayerEventListener;
import app.ui.PlayerMenuListener;
import app.ui.StyledAlertBuilder;
import app.ui.SubtitleController;
import app.ui.TextTranslator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.ui.SubtitleView;

import com.google.android.gms.internal.ads.ah;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class LocalMediaActivity extends Activity {
    public static final int INITIAL_INDEX = 0;
    /**
     * Stays null only when the Intent carries no data, in which case onCreate finishes the
     * activity at once.
     */
    public Uri mediaUri;
    public String mimeType;
    /**
     * Seconds moved per seek step; seekByStep multiplies it by 1000, so the default gives 10000
     * ms.
     */
    public int seekStepSeconds = 10;
    /**
     * Lowercase hex SHA-256 of the URI, always 64 characters, used as the SharedPreferences key
     * for this file's position.
     */
    public String progressKey;
    public long resumePosition;
    public boolean playWhenReady = true;
    public Player player;
    public OverlayView playerView;
    public SubtitleController subtitleLoader;
    public TextView infoView;
    /**
     * Set only by clearSavedProgress; once true, saveProgress deletes the stored position instead
     * of writing it.
     */
    public boolean progressCleared;
    /**
     * Lets showOpenErrorDialog open its dialog at most once per activity instance.
     */
    public boolean errorDialogShown;
    public android.graphics.Bitmap thumbnail;
    /**
     * Main-looper handler; onStart posts autoHideTask, onStop removes it and onDestroy clears
     * every pending callback.
     */
    public final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    public final ah autoHideTask = new ah(this, 19);
    /**
     * Set before the folder thread starts and not cleared in this class, so repeated next/previous
     * presses start at most one lookup.
     */
    public boolean adjacentLoadStarted;

    /**
     * Requires the folder_tree and folder_id extras, which only folder browsing supplies; without
     * them a toast is shown even if a lookup already ran.
     */
    public final void loadAdjacentMedia(boolean next) {
        String tree = getIntent().getStringExtra("folder_tree"), folder = getIntent().getStringExtra("folder_id");
        if (tree == null || folder == null) {
            Toast.makeText(this, "Otvorite datoteku kroz Pregledaj mape / USB", Toast.LENGTH_LONG).show();
            return;
        }
        if (adjacentLoadStarted) return;
        adjacentLoadStarted = true;
        new Thread(new FolderTask(this, tree, folder, next, 1), "GG-local-adjacent").start();
    }
    public Uri subtitleUri;
    public String subtitleMimeType;
    /**
     * Hands styling to subtitleLoader when it exists; otherwise styles the media3 SubtitleView
     * directly from the saved size preference.
     */
    public final void applySubtitleStyle() {
        if (subtitleLoader != null) subtitleLoader.applyStyle();
        else if (playerView != null && playerView.getSubtitleView() != null) {
            SubtitleView view = playerView.getSubtitleView();
            // The stored size index is clamped to 0..2 before indexing the fraction table: a
            // stored 5 becomes 2 and gives 0.0680 of the view height, while the default 1 gives
            // 0.0533.
            int saved = getSharedPreferences("local_progress_v145", MODE_PRIVATE).getInt("subtitle_size", 1);
            // Embedded styles and font sizes are turned off so the size and colours chosen here
            // are the ones shown.
            view.setApplyEmbeddedStyles(false);
            view.setApplyEmbeddedFontSizes(false);
            view.setFractionalTextSize(new float[]{0.0400f,0.0533f,0.0680f}[Math.max(0,Math.min(2,saved))]);
            view.setStyle(new SubtitleStyle(Color.WHITE,Color.argb(190,0,0,0),Color.TRANSPARENT,1,Color.BLACK,Typeface.DEFAULT_BOLD));
            // Cues are raised to 0.28 of the height while the controller is visible so they sit
            // above the controls, and drop to 0.10 otherwise.
            view.setBottomPaddingFraction(playerView.isControllerVisible()?0.28f:0.10f);
        }
    }

    /**
     * Replaces the media item with one that carries the subtitle as a side-loaded track; position
     * and play state are read first so playback resumes at the same point in the same paused or
     * playing state.
     */
    public final void setMediaWithSubtitle(Uri subtitle, String mime) {
        subtitleUri = subtitle;
        subtitleMimeType = mime;
        long position = player.getPosition();
        boolean running = player.getPlayWhenReady();
        SubtitleBuilder configuration = new SubtitleBuilder(subtitleUri);
        configuration.mimeType = MimeTypeUtil.normalize(subtitleMimeType);
        configuration.selectionFlags = 1;
        SubtitleConfig subtitleConfig = new SubtitleConfig(configuration);
        FixedList subtitles = FixedList.copyOf(Collections.singletonList(subtitleConfig));
        // the media item is rebuilt around the current URI with the chosen subtitle attached
        LocalConfig local = mediaUri != null
                ? new LocalConfig(mediaUri, null, null, Collections.EMPTY_LIST, null, subtitles, -9223372036854775807L)
                : null;
        // The rebuilt item has an empty id and no local configuration when mediaUri is null.
        player.setMediaItem(new LoadResult("", new ClippingProperties(new ClippingBuilder()), local,
                new LiveConfig(new LiveBuilder()), ItemMetadata.EMPTY, RequestInfo.EMPTY), position);
        // Copies the current track parameters and clears only the disabled flag for type 3, so
        // every other selection setting is kept.
        TrackParams params = player.getTrackParams();
        ParamsBuilder paramsBuilder = new ParamsBuilder(params);
        paramsBuilder.setTypeDisabled(3, false);
        player.setTrackParams(new TrackParams(paramsBuilder));
        // prepare must come after setMediaItem and the parameter change; play state is restored
        // last.
        player.prepare();
        player.setPlayWhenReady(running);
    }

    public final void showOpenErrorDialog(String message) {
        // Skips the dialog while the activity is finishing or destroyed, where showing a window is
        // not possible, and after it has been shown once.
        if (isFinishing() || isDestroyed() || errorDialogShown) return;
        errorDialogShown = true;
        new StyledAlertBuilder(this).setTitle("Otvori multimediju").setMessage(message)
                .setPositiveButton("Drugi player", new PlayerMenuListener(this, 5))
                .setNegativeButton("Natrag", new PlayerMenuListener(this, 6)).show();
    }

    public final void openExternalPlayer() {
        try {
            // Pauses local playback so two apps don't play at the same time.
            if (player != null) player.pause();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(mediaUri, mimeType != null ? mimeType : "*/*");
            // The read grant lets the chosen app open a content URI owned by another provider; an
            // unknown MIME type falls back to a wildcard so more apps are offered.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Odaberi player / preglednik"));
        } catch (Exception error) {
            // Any failure to start the chooser ends in this toast instead of a crash.
            Toast.makeText(this, "Nema dostupne aplikacije za ovaj format", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs from both onPause and onStop. A finished file, or one within 1500 ms of its end, has
     * its entry removed so it starts over next time: with duration 600000 and position 599000,
     * 599000 >= 598500 and the key is removed. Position 0 writes nothing.
     */
    public final void saveProgress() {
        if (player == null || progressKey == null) return;
        SharedPreferences preferences = getSharedPreferences("local_progress_v145", MODE_PRIVATE);
        if (progressCleared) {preferences.edit().remove(progressKey).apply(); return;}
        SharedPreferences.Editor editor = preferences.edit();
        long duration = player.getDuration(), position = player.getPosition();
        if (player.getPlaybackState() == Player.STATE_ENDED || (duration > 0 && position >= duration - 1500L)) editor.remove(progressKey);
        else if (position > 0) {
            // keep at most 200 saved positions by dropping one entry before adding a new key
            if (!preferences.contains(progressKey) && preferences.getAll().size() >= 200) {
                Iterator<String> keysIterator = preferences.getAll().keySet().iterator();
                while (keysIterator.hasNext()) {
                    String candidate = keysIterator.next();
                    // only 64-character SHA-256 progress keys are dropped, never settings
                    if (candidate.length() == 64) { editor.remove(candidate); break; }
                }
            }
            editor.putLong(progressKey, position);
        }
        editor.apply();
    }

    /**
     * direction is -1 or +1. The target is clamped to 0..duration-500: with duration 60000,
     * position 55000 and a 10 s step, 65000 becomes 59500; from position 3000 backwards, -7000
     * becomes 0. With unknown duration (<= 0) only the lower bound applies.
     */
    public final void seekByStep(int direction) {
        if (player == null || !player.isSeekable()) return;
        long step = seekStepSeconds * 1000L, duration = player.getDuration();
        long target = player.getPosition() + step * direction;
        if (duration > 0) target = Math.min(target, Math.max(0, duration - 500L));
        player.seekTo(Math.max(0, target));
    }

    public final void showOptionsMenu() {
        // In image mode there is no player, so MENU goes straight to the external chooser.
        if (player == null) {
            openExternalPlayer();
            return;
        }
        // The clicked position is what reaches PlayerMenuListener, so the order of these entries
        // matters to whatever it dispatches.
        new StyledAlertBuilder(this).setTitle("Lokalni mediji").setItems(new String[]{
                "Otvori titl (SRT / VTT)",
                "Isključi titlove",
                "Korak premotavanja",
                "Omjer slike",
                "Stop",
                "Drugi player",
                "Zvučni zapis",
                "Ugrađeni titlovi",
                "Brzina reprodukcije",
                "Veličina titlova",
                "Prethodna datoteka",
                "Sljedeća datoteka",
                "AI titlovi • automatski jezik",
                "Pronađi titl filma",
                "Pomak titlova",
                "Položaj titlova",
                "Stil titlova"}, new PlayerMenuListener(this, 0)).show();
    }

    /**
     * Uses player without a null check, so it is only valid in video mode. labels and actions are
     * parallel lists, so index i of the dialog runs actions.get(i); entry 0 is always the
     * automatic choice.
     */
    public final void showTrackSelector(int type) {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Runnable> actions = new ArrayList<>();
        labels.add("Automatski");
        actions.add(new DispatchRunnable(type, 4, this));
        for (TrackGroup2 group : player.getTracks().groups) if (group.trackGroup.type == type)
            for (int track = 0; track < group.length; track++) if (group.isTrackSupported(track)) {
                TrackFormat format = group.getFormat(track);
                String title = format.language != null ? format.language : "und";
                labels.add((group.selected[track] ? "✓ " : "") + (format.label != null ? format.label : title) + " • " + (format.mimeType != null ? format.mimeType : ""));
                actions.add(new DeferredUiTask(this, type, group, track));
            }
        // A size of 1 means only the automatic entry was added, so no track of this type exists.
        if (labels.size() == 1) { Toast.makeText(this, "Nema dostupnih zapisa", Toast.LENGTH_LONG).show(); return; }
        new StyledAlertBuilder(this).setTitle(type == 1 ? "Zvučni zapis" : "Ugrađeni titlovi").setItems(labels.toArray(new String[0]), new ListItemClickListener(0, actions)).show();
    }

    public final void clearSavedProgress() {
        if (player == null) return;
        // Setting the flag first makes later saveProgress calls, including those from onPause and
        // onStop, delete rather than rewrite the position.
        progressCleared = true;
        player.pause();
        player.seekTo(0L);
        getSharedPreferences("local_progress_v145",MODE_PRIVATE).edit().remove(progressKey).apply();
    }

    /**
     * Publishes a snapshot of connectivity and memory pressure to BackgroundManager under its
     * lock. The owner token is this instance's identity hash, the same value onStop passes to
     * endRequest.
     */
    public final void reportMemoryState() {
        try {
            android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
            ((android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memory);
            android.net.NetworkInfo network = ((android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            int owner = System.identityHashCode(this);
            // Heap pressure counts when used heap exceeds 85% of max, or 75% while the system
            // reports low memory: with a 256 MiB max and 200 MiB used (about 78%), only the second
            // case applies.
            NetworkState state = new NetworkState(true, network != null && network.isConnected(), false, false,
                    memory.totalMem <= 1782579200L,
                    used > Runtime.getRuntime().maxMemory() * 85 / 100
                            || memory.lowMemory && used > Runtime.getRuntime().maxMemory() * 75 / 100, 0, 0, 0);
            BackgroundManager manager = BackgroundManager.getInstance(this);
            synchronized (manager) { manager.ownerToken = owner; manager.state = state; }
        } catch (Exception ignored) {}
    }


    /**
     * After rotation or resize, relays out the player, restyles subtitles and requests insets
     * again.
     */
    @Override public final void onConfigurationChanged(android.content.res.Configuration c) {super.onConfigurationChanged(c);if(playerView!=null)playerView.requestLayout();if(subtitleLoader!=null)subtitleLoader.applyStyle();getWindow().getDecorView().requestApplyInsets();}
    @Override public final void onCreate(android.os.Bundle savedState) {
        super.onCreate(savedState);
        DurationArithmetic.init(this);
        // Keeps the screen on and hides the system bars for immersive playback.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        android.widget.FrameLayout root = new android.widget.FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        mediaUri = getIntent() == null ? null : getIntent().getData();
        // Without a URI there is nothing to play or hash, so the activity finishes before any view
        // or player exists.
        if (mediaUri == null) { finish(); return; }
        // saved playback positions are keyed by the SHA-256 hex of the media URI
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(mediaUri.toString().getBytes(StandardCharsets.UTF_8));
            // Two lowercase hex digits per byte of the 32-byte digest give exactly 64 characters,
            // which the pruning in saveProgress relies on.
            StringBuilder key = new StringBuilder(); for (byte b : digest) key.append(String.format(Locale.ROOT,"%02x",b&255)); progressKey = key.toString();
        } catch (NoSuchAlgorithmException error) {throw new IllegalStateException(error);}
        // After recreation, the position in saved instance state takes precedence over the stored
        // preference.
        resumePosition = savedState == null ? getSharedPreferences("local_progress_v145", MODE_PRIVATE).getLong(progressKey, 0L) : savedState.getLong("position", 0L);
        playWhenReady = savedState == null || savedState.getBoolean("playing", true);
        String name = getIntent().getStringExtra("name");
        if (name == null) name = "Lokalni fajl";
        // mimeType may stay null, which the image test and openExternalPlayer both allow for.
        try { mimeType = getContentResolver().getType(mediaUri); } catch (Exception error) {}

        infoView = new TextView(this);
        infoView.setTextColor(Color.WHITE);
        infoView.setTextSize(15);
        infoView.setGravity(Gravity.CENTER);
        infoView.setBackgroundColor(Color.argb(145, 0, 0, 0));
        infoView.setPadding(24, 10, 24, 10);

        // Either an image/ MIME type or a picture extension on the display name selects image
        // mode.
        boolean image = (mimeType != null && mimeType.startsWith("image/")) || name.toLowerCase(java.util.Locale.ROOT).matches(".*\\.(jpg|jpeg|png|webp|bmp|gif|heic|heif|avif)$");
        if (image) {
            android.widget.ImageView imageView = new android.widget.ImageView(this);
            imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
            root.addView(imageView, new android.widget.FrameLayout.LayoutParams(-1, -1));
            infoView.setText(name + " • BACK povratak • MENU drugi preglednik");
            // The image loads on its own thread so decoding never blocks the UI thread.
            new Thread(new app.tasks2.DispatchRunnable(24, this, imageView), "GG-local-image").start();
        } else {
            playerView = new OverlayView(this);
            playerView.setUseController(true);
            root.addView(playerView, new android.widget.FrameLayout.LayoutParams(-1, -1));
            infoView.setText(name + " • OK pauza • ←/→ premotavanje • MENU drugi player • BACK izlaz");
            CustomRenderersFactory renderers = new CustomRenderersFactory(this);
            renderers.fallbackEnabled = true;
            PlayerBuilder builder = new PlayerBuilder(this, renderers);
            IndexState profile = new IndexState();
            // Heaps of 192 MiB or less are flagged as constrained when the load control is built.
            boolean memory = Runtime.getRuntime().maxMemory() <= 192 * 1024 * 1024L;
            ThrottledLoadControl loadControl = new ThrottledLoadControl(profile, false, memory, 100);
            // Suppliers may only be set before build, which this check enforces.
            Logger2.check(!builder.built);
            builder.loadControlSupplier = new ValueSupplier(loadControl, 2);
            // Extractors re-type generic MPEG audio for the renderer above.
            builder.mediaSourceFactory = new k0.q_2(null, new app.ui.MediaSourceAdapter(new extractor.MediaExtractor()));
            player = builder.build();
            PlayerEventListener listener = new PlayerEventListener(this);
            player.listeners.add(listener);
            playerView.setPlayer(player);
            subtitleLoader = new SubtitleController(this, player, playerView, root,
                    new LocalMediaCallback(this));
            playerView.setControllerVisibilityListener(new LocalMediaCallback(this));
            infoView.setVisibility(android.view.View.GONE);
            applySubtitleStyle();
            // Negative resume positions are clamped to 0 before the item is set.
            player.setMediaItem(LoadResult.fromUri(mediaUri), Math.max(0, resumePosition));
            player.prepare();
            player.setPlayWhenReady(playWhenReady);
        }

        root.addView(infoView, new android.widget.FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        // The menu button is only added in video mode; images reach the external viewer through
        // the MENU key.
        if (player != null) {
            Button menuButton = new Button(this);
            menuButton.setText("⋮");
            menuButton.setContentDescription("Opcije reprodukcije");
            menuButton.setOnClickListener(new LocalMediaClickListener(this, 0));
            // 52 dp converted to pixels using the display density.
            int size = (int) (52 * getResources().getDisplayMetrics().density);
            root.addView(menuButton, new android.widget.FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }

        if (DurationArithmetic.supportsRotation(this)) {
            Button rotateButton = new Button(this);
            rotateButton.setText("↻ Zaslon");
            rotateButton.setAllCaps(false);
            rotateButton.setTextSize(14);
            rotateButton.setSingleLine(true);
            rotateButton.setTag("rotate_screen_v145");
            rotateButton.setContentDescription("Zaokreni zaslon");
            rotateButton.setOnClickListener(new LocalMediaClickListener(this, 1));
            float density = getResources().getDisplayMetrics().density;
            android.widget.FrameLayout.LayoutParams layout =
                    new android.widget.FrameLayout.LayoutParams(
                            (int) (156 * density),
                            (int) (48 * density),
                            Gravity.TOP | Gravity.END);
            // A 60 dp right margin places the rotate button just left of the 52 dp menu button.
            layout.rightMargin = (int) (60 * density);
            root.addView(rotateButton, layout);
        }

        setContentView(root);
        try {
            // A failure while translating view texts leaves the original texts in place.
            TextTranslator.translateTree(this, root);
        } catch (Throwable ignored) {}
        infoView.postDelayed(new LocalMediaTask(this, 1), 6500L);
    }

    /**
     * These two values are read back in onCreate when the activity is recreated.
     */
    @Override public final void onSaveInstanceState(android.os.Bundle outState) {if(player!=null){outState.putLong("position",player.getPosition());outState.putBoolean("playing",player.getPlayWhenReady());}super.onSaveInstanceState(outState);}
    /**
     * Reports memory state, then posts autoHideTask to run 15 s later.
     */
    @Override public final void onStart() { super.onStart(); reportMemoryState(); handler.postDelayed(autoHideTask,15_000); }
    /**
     * Removes the pending hide task, ends the background request with the token set in
     * reportMemoryState, and saves progress before pausing.
     */
    @Override public final void onStop() {
        handler.removeCallbacks(autoHideTask);
        BackgroundManager.getInstance(this).endRequest(System.identityHashCode(this));
        saveProgress();
        if (player != null) player.pause();
        super.onStop();
    }
    /**
     * Subtitle cues are refreshed when returning to the foreground.
     */
    @Override public final void onResume() {super.onResume();if(subtitleLoader!=null)subtitleLoader.refreshCues();}
    @Override public final void onPause() {saveProgress();super.onPause();}

    /**
     * Media keys act regardless of the controller. Center, Enter and left/right only toggle or
     * seek while the controller is hidden, so the visible controller gets navigation.
     */
    @Override public final boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean centerKey = keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == android.view.KeyEvent.KEYCODE_ENTER;
        if (keyCode == android.view.KeyEvent.KEYCODE_MENU) {showOptionsMenu();return true;}
        if (keyCode == android.view.KeyEvent.KEYCODE_MEDIA_STOP) {clearSavedProgress();return true;}
        if (keyCode == android.view.KeyEvent.KEYCODE_MEDIA_NEXT) {loadAdjacentMedia(true);return true;}
        if (keyCode == android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS) {loadAdjacentMedia(false);return true;}
        if (keyCode == android.view.KeyEvent.KEYCODE_MEDIA_PLAY) {if (player != null) player.play();return true;}
        else if (keyCode == android.view.KeyEvent.KEYCODE_MEDIA_PAUSE) {if (player != null) player.pause();return true;}
        else if (keyCode == android.view.KeyEvent.KEYCODE_MEDIA_REWIND) {seekByStep(-1);return true;}
        else if (keyCode == android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {seekByStep(1);return true;}

        boolean overlayShown = playerView != null && playerView.isControllerVisible();
        // A repeat count of 0 makes a held key toggle play and pause once.
        if (keyCode == android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || !overlayShown && centerKey) {if (player != null && event.getRepeatCount() == 0) {if (player.isPlaying()) player.pause();else player.play();}return true;}
        if (!overlayShown && keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {seekByStep(-1);return true;}
        if (!overlayShown && keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {seekByStep(1);return true;}
        return super.onKeyDown(keyCode, event);
    }

    @Override public final void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Only request 145 returning OK with a URI, and only in video mode, is handled.
        if (request != 145 || result != RESULT_OK || data == null || data.getData() == null || player == null) return;
        Uri uri = data.getData();
        String name = "";
        // The file name comes from the provider's display name; if the query fails, the name stays
        // empty and fails the extension check below.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (Exception ignored) {}
        String lower = name.toLowerCase(java.util.Locale.ROOT);
        if (!lower.endsWith(".srt") && !lower.endsWith(".vtt")) { Toast.makeText(this, "Odaberite SRT ili VTT titl", Toast.LENGTH_LONG).show(); return; }
        // Persistable permission is taken only when the grant flag is present, keeping access
        // across restarts; refusal is ignored.
        if ((data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0)
            try { getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);} catch (SecurityException ignored) {}
        // The MIME type is chosen by extension: .vtt gives WebVTT and anything else here is
        // SubRip.
        String mime=lower.endsWith(".vtt")?"text/vtt":"application/x-subrip";
        subtitleUri=uri;
        subtitleMimeType=mime;
        // subtitleLoader is told about the new file before the media item is rebuilt with it
        // attached.
        if(subtitleLoader!=null)subtitleLoader.ready(uri,mime);
        setMediaWithSubtitle(subtitleUri,subtitleMimeType);
    }

    @Override public final void onDestroy() {
        // Cancels every pending callback, including autoHideTask, before tearing down.
        handler.removeCallbacksAndMessages(null);
        // Stops the subtitle controller: bumping generation and stopping its executor and handler
        // keep late results from reaching a destroyed activity.
        if (subtitleLoader != null) {subtitleLoader.stopped=true;subtitleLoader.generation++;subtitleLoader.executor.shutdownNow();subtitleLoader.mainHandler.removeCallbacksAndMessages(null);}
        // The view is detached before the player is released, and the field is nulled so later
        // null checks skip it.
        if (player != null) {if(playerView!=null)playerView.setPlayer(null);player.release();player = null;}
        if (thumbnail != null) { thumbnail.recycle(); thumbnail = null; }
        super.onDestroy();
    }
}
