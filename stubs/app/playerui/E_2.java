// Stand-in for Media3's PlayerView (androidx.media3.ui.PlayerView), referenced here as
// app.playerui.E_2; app.playerui.OverlayView extends it. It keeps its player, its controller
// settings and listener, its resize mode and a SubtitleView child; nothing is drawn beyond plain
// Views; the player's cues go to the subtitle view. With a controller in use, a tap shows or hides the (undrawn) controller.
package app.playerui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.SubtitleView;

public class E_2 extends FrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    public static final int RESIZE_MODE_FILL = 3;
    public static final int RESIZE_MODE_ZOOM = 4;

    private final SubtitleView subtitleView;
    private ExoPlayer player;
    private boolean useController = true;
    private boolean controllerVisible;
    private LocalListener controllerVisibilityListener;
    private int resizeMode = RESIZE_MODE_FIT;

    public E_2(Context context) {
        super(context);
        subtitleView = new SubtitleView(context, null);
        addView(subtitleView, new FrameLayout.LayoutParams(-1, -1));
        setFocusable(true);
    }

    public void setPlayer(ExoPlayer player) {
        // The player's cues (its text renderer's output) go to the subtitle view, as PlayerView's listener does.
        if (this.player instanceof app.player.Player) {
            ((app.player.Player) this.player).listeners.remove(cueListener);
        }
        this.player = player;
        if (player instanceof app.player.Player) {
            ((app.player.Player) player).listeners.add(cueListener);
        }
    }

    private final L.P_2 cueListener = new L.P_2() {
        @Override
        public void onCues(N.c_2 cueGroup) {
            subtitleView.setCues(cueGroup.cues);
        }
    };

    public ExoPlayer getPlayer() {
        return player;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            setControllerVisible(false);
        }
    }

    public boolean isControllerVisible() {
        return controllerVisible;
    }

    public void setControllerVisibilityListener(LocalListener listener) {
        this.controllerVisibilityListener = listener;
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController || player == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            setControllerVisible(!controllerVisible);
            performClick();
        }
        return true;
    }

    private void setControllerVisible(boolean visible) {
        if (controllerVisible == visible) {
            return;
        }
        controllerVisible = visible;
        if (controllerVisibilityListener != null) {
            controllerVisibilityListener.onVisibilityChanged(visible ? View.VISIBLE : View.GONE);
        }
    }
}
