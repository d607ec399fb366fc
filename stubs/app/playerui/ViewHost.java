// Stand-in for Media3's PlayerControlView (androidx.media3.ui.PlayerControlView), imported here as
// app.playerui.ViewHost. Fields under the names its first-commit helpers use: player, dialog (the settings
// window), audioOptions (the settings rows: 0 speed, 1 audio track), subtitleOptions (audio track list),
// speedOptions (speed list), modeOptions (text track list, whose state the mode button shows), controls
// (the layout manager), castState (showPlayButtonIfSuppressed), repeatFlags (repeatToggleModes), menuOpen
// (hide the controls when the settings window closes). The list adapters are set by whoever builds the view.
// A plain FrameLayout: it holds its player and settings, draws nothing itself, and its update methods read
// the player's state into its buttons.
package app.playerui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

public class ViewHost extends FrameLayout {
    public L.S_2 player;
    public final PopupWindow dialog;
    public final ListView optionsList;
    public final PlayerControlListener listener;
    public final ItemPickListener controls;
    public final OptionsAdapter audioOptions;
    public m1.x_2 subtitleOptions;
    public m1.x_2 speedOptions;
    public m1.x_2 modeOptions;
    public final float[] speeds;
    public final ImageView playButton;
    public final ImageView pauseButton;
    public final ImageView forwardButton;
    public final ImageView rewindButton;
    public final ImageView castButton;
    public final ImageView repeatButton;
    public final ImageView shuffleButton;
    public final ImageView audioButton;
    public final ImageView subtitleButton;
    public final ImageView speedButton;
    public final ImageView modeButton;
    public Drawable modeOnIcon;
    public Drawable modeOffIcon;
    public CharSequence modeOnDescription;
    public CharSequence modeOffDescription;
    public boolean castState;
    public int repeatFlags;
    public boolean menuOpen;

    /** settingTitles/settingIcons are the settings rows (0 speed, 1 audio track); speeds the speed choices. */
    public ViewHost(Context context, String[] settingTitles, Drawable[] settingIcons, float[] speeds) {
        super(context);
        this.speeds = speeds;
        this.listener = new PlayerControlListener(this);
        this.controls = new ItemPickListener(this);
        this.audioOptions = new OptionsAdapter(this, settingTitles, settingIcons);
        this.optionsList = new ListView(context);
        // RotateClickListener finds this view from a clicked row through the list's tag.
        this.optionsList.setTag(this);
        this.dialog = new PopupWindow(optionsList, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.dialog.setOnDismissListener(listener);
        playButton = button(context);
        pauseButton = button(context);
        forwardButton = button(context);
        rewindButton = button(context);
        castButton = button(context);
        repeatButton = button(context);
        shuffleButton = button(context);
        audioButton = button(context);
        subtitleButton = button(context);
        speedButton = button(context);
        modeButton = button(context);
    }

    private ImageView button(Context context) {
        ImageView b = new ImageView(context);
        b.setOnClickListener(listener);
        return b;
    }

    public void setPlayer(L.S_2 player) {
        if (this.player != null) {
            ((app.player.Player) this.player).removeListener(listener);
        }
        this.player = player;
        if (player != null) {
            ((app.player.Player) player).addListener(listener);
        }
        updateAll();
    }

    public void updateAll() {
        updatePlayState();
        updateProgress();
        updateNavigation();
        updateVolume();
        updateSeekButtons();
        updateTrackLabels();
        updateSpeed();
        updateSubtitles();
    }

    public static void setSpeed(ViewHost host, float speed) {
        if (host.player != null && host.player.g(13)) {
            ((app.player.Player) host.player).setPlaybackParameters(new media.PlaybackRate(speed));
        }
    }

    /** Shows the given list in the settings window below anchor. */
    public void showOptions(m1.x_2 adapter, View anchor) {
        if (adapter == null) {
            return;
        }
        dialog.dismiss();
        menuOpen = true;
        optionsList.setAdapter(adapter);
        dialog.showAsDropDown(anchor);
    }

    public int positionOf(View row) {
        return optionsList.getPositionForView(row);
    }

    /** A settings row was picked: 0 opens the speed list, 1 the audio track list. */
    public void settingClicked(int position) {
        if (position == 0) {
            showOptions(speedOptions, speedButton);
        } else if (position == 1) {
            showOptions(subtitleOptions, audioButton);
        } else {
            dialog.dismiss();
        }
    }

    /** A track list's header row: audio clears the audio overrides, otherwise text tracks are turned off. */
    public void trackHeaderClicked(boolean audio) {
        if (player != null && player.g(29)) {
            U.G_2 p = (U.G_2) player;
            n0.j_2 b = new n0.j_2(p.S());
            p.n0(new n0.k_2(audio ? b.d(1).i(1, false) : b.d(3).i(3, true)));
        }
        dialog.dismiss();
    }

    public void updatePlayState() {
        castButton.setActivated(player != null && !O.C_2.X(player, castState));
    }

    /** No time bar in this stand-in: the position is read by whoever shows one. */
    public void updateProgress() {
    }

    public void updateNavigation() {
        repeatButton.setEnabled(player != null && player.g(15));
        repeatButton.setImageLevel(player == null ? 0 : ((app.player.Player) player).getRepeatMode());
    }

    public void updateVolume() {
        shuffleButton.setEnabled(player != null && player.g(14));
        shuffleButton.setActivated(player != null && ((app.player.Player) player).getShuffleModeEnabled());
    }

    public void updateSeekButtons() {
        playButton.setEnabled(player != null && player.g(9));
        pauseButton.setEnabled(player != null && player.g(7));
        rewindButton.setEnabled(player != null && player.g(11));
        forwardButton.setEnabled(player != null && player.g(12));
    }

    /** Row enablement of the settings list follows the player's commands. */
    public void updateTrackLabels() {
        audioOptions.notifyDataSetChanged();
    }

    public void updateSpeed() {
        speedButton.setEnabled(player != null && player.g(13));
        if (player != null && audioOptions.subtitles.length > 0) {
            audioOptions.subtitles[0] = ((app.player.Player) player).getPlaybackParameters().speed + "x";
        }
        audioOptions.notifyDataSetChanged();
    }

    /** Reads the selected audio track's label into settings row 1 and enables the buttons by track type. */
    public void updateSubtitles() {
        boolean hasAudio = false;
        boolean hasText = false;
        if (player != null && player.g(30)) {
            media.TrackInfo tracks = ((app.player.Player) player).getTracks();
            for (media.TrackGroup2 g : tracks.groups) {
                hasAudio |= g.getType() == 1;
                hasText |= g.getType() == 3;
                for (int i = 0; i < g.length; i++) {
                    if (g.getType() == 1 && g.selected[i] && audioOptions.subtitles.length > 1) {
                        app.format.TrackFormat f = g.getFormat(i);
                        audioOptions.subtitles[1] = f.label != null ? f.label : f.language != null ? f.language : f.id;
                    }
                }
            }
        }
        subtitleButton.setEnabled(hasAudio);
        modeButton.setEnabled(hasText);
        audioOptions.notifyDataSetChanged();
    }
}
