/*
 * Sends clicks from menu, player and navigation buttons to MainActivity, using an action number
 * fixed at construction. Most actions forward to a single activity method; player actions also
 * reset the controls timeout. Play/pause restarts a failed or stopped player. The audio and
 * subtitle actions build single-choice dialogs whose picks go to OptionPickerListener. Any action
 * number not listed opens the more screen.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import app.player.Player;

import pe.allerix.iptv.LocalFolderActivityV145;
import pe.allerix.iptv.MainActivity;

public final class MenuClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        Channel ch;
        long position;
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                mainActivity.selectedTab = 0;
                mainActivity.showFirstTab();
                return;
            case 1:
                mainActivity.selectedTab = 1;
                mainActivity.showSecondTab();
                return;
            case 2:
            // Actions 2, 3, 15 and 17 all return to the menu.
            case 3:
            case 15:
            case 17:
                mainActivity.returnToMenu();
                return;
            case 4:
                // With no player, only the controls timeout is reset.
                if (mainActivity.player != null) {
                    mainActivity.player.verifyApplicationThread();
                    // In an error, idle or ended state the channel is restarted instead of
                    // toggled, at the later of the player position and the saved position.
                    // Example: a player at 0 after an error, with 120000 ms saved, resumes at
                    // 120000.
                    if (mainActivity.player.getPlayerError() != null || mainActivity.player.getPlaybackState() == Player.STATE_IDLE || mainActivity.player.getPlaybackState() == Player.STATE_ENDED) {
                        position = Math.max(mainActivity.player.getCurrentPosition(), mainActivity.getSavedPosition(mainActivity.currentChannel));
                        mainActivity.restartPlayback(mainActivity.currentChannel, position);
                        mainActivity.restartControlsTimeout();
                        return;
                    }
                    if (mainActivity.player.isPlaying()) {
                        mainActivity.player.pause();
                    } else {
                        mainActivity.player.play();
                    }
                    try {
                        // After each toggle the UI flags are reapplied and the controls view is
                        // brought to the front. Any failure here is swallowed, so the toggle
                        // itself still takes effect.
                        mainActivity.getWindow().getDecorView().setSystemUiVisibility(4102);
                        if (mainActivity.controlsView != null) {
                            mainActivity.controlsView.setVisibility(View.VISIBLE);
                            mainActivity.controlsView.bringToFront();
                        }
                    } catch (Throwable th) {
                    }
                }
                mainActivity.restartControlsTimeout();
                return;
            case 5:
                int i = 0;
                // trackIndex stays -1 when no audio track is selected, and the dialog then opens
                // with nothing checked.
                int trackIndex = -1;
                mainActivity.restartControlsTimeout();
                ArrayList<SlotEntry> audio = mainActivity.getTracks(1);
                if (audio.isEmpty()) {
                    mainActivity.showToast("Nema dodatnih audio jezika");
                    return;
                }
                CharSequence[] labels = new CharSequence[audio.size()];
                while (i < audio.size()) {
                    int i2 = i + 1;
                    // Each label falls back to "Audio n", numbered from 1.
                    labels[i] = MainActivity.trackLabel(audio.get(i), "Audio " + i2);
                    // A track counts as current when its group's selected flag at its index is
                    // set; if several are set, the last one wins.
                    if (audio.get(i).trackGroup.selected[audio.get(i).index]) {
                        trackIndex = i;
                    }
                    i = i2;
                }
                new StyledAlertBuilder(this.activity).setTitle("AUDIO • izaberi jezik").setSingleChoiceItems(labels, trackIndex, new OptionPickerListener(1, audio, this.activity)).setNegativeButton("Zatvori", null).show();
                return;
            case 6:
                int selection = -1;
                ArrayList<SlotEntry> subtitle = mainActivity.getTracks(3);
                if (subtitle.isEmpty()) {
                    mainActivity.showToast("Ovaj video nema ugrađeni tekstualni titl");
                    mainActivity.restartControlsTimeout();
                    return;
                }
                // Slot 0 is the off choice, so subtitle track i sits at label i + 1. Example: if
                // the second track is selected, selection becomes 2.
                CharSequence[] labels2 = new CharSequence[(subtitle.size() + 1)];
                labels2[0] = "ISKLJUČENO";
                int i3 = 0;
                while (i3 < subtitle.size()) {
                    int i4 = i3 + 1;
                    labels2[i4] = MainActivity.trackLabel(subtitle.get(i3), "Titl " + i4);
                    if (subtitle.get(i3).trackGroup.selected[subtitle.get(i3).index]) {
                        selection = i4;
                    }
                    i3 = i4;
                }
                new StyledAlertBuilder(this.activity).setTitle("TITL • obični titl").setSingleChoiceItems(labels2, selection, new OptionPickerListener(2, subtitle, this.activity)).setNegativeButton("Zatvori", null).show();
                // Unlike the audio action, the timeout is reset after the dialog opens, and also
                // on the empty path.
                mainActivity.restartControlsTimeout();
                return;
            case 7:
                mainActivity.restartControlsTimeout();
                mainActivity.openChannelOptions(mainActivity.currentChannel);
                return;
            case 8:
                mainActivity.restartControlsTimeout();
                // With closeOnBack set, this button acts like Back; otherwise it enters
                // fullscreen.
                if (mainActivity.closeOnBack) {
                    mainActivity.onBackPressed();
                } else {
                    mainActivity.enterFullscreen();
                }
                return;
            case 9:
                mainActivity.showChannelMenu(mainActivity.currentChannel);
                return;
            case 10:
                // Actions 10 and 12 step to the previous and next group.
                mainActivity.switchGroup(-1);
                return;
            case 11:
                mainActivity.showChannelList(false);
                return;
            case 12:
                mainActivity.switchGroup(1);
                return;
            case 13:
                // The seek buttons move one minute back or forward.
                mainActivity.seekBy(-60000L);
                mainActivity.restartControlsTimeout();
                return;
            case 14:
                mainActivity.seekBy(60000L);
                mainActivity.restartControlsTimeout();
                return;
            case 16:
                mainActivity.openSearch();
                return;
            case 18:
                // Catch-up opens the selected channel at the current time; nothing happens when no
                // channel is selected.
                ch = mainActivity.getSelectedChannel();
                if (ch != null) {
                    mainActivity.openCatchup(ch, System.currentTimeMillis());
                    return;
                }
                return;
            case 19:
                mainActivity.moveChannel(-1);
                // Channel stepping refreshes the channel info after the move.
                mainActivity.updateChannelInfo();
                return;
            case 20:
                mainActivity.moveChannel(1);
                mainActivity.updateChannelInfo();
                return;
            case 21:
                mainActivity.openSettings();
                return;
            case 22:
                // Actions 22 and 23 open the movie and series categories with their display
                // titles.
                mainActivity.openCategory("movie", "Filmovi");
                return;
            case 23:
                mainActivity.openCategory("series", "Serije");
                return;
            case 24:
                mainActivity.openLive();
                return;
            case 25:
                // Actions 25 to 27 open local media filtered to video, audio or image.
                mainActivity.openLocalMedia("video");
                return;
            case 26:
                mainActivity.openLocalMedia("audio");
                return;
            case 27:
                mainActivity.openLocalMedia("image");
                return;
            case 28:
                mainActivity.startActivity(new Intent(mainActivity, LocalFolderActivityV145.class));
                return;
            default:
                // Any action number not handled above opens the more screen.
                mainActivity.openMore();
                return;
        }
    }

    public MenuClickListener(MainActivity activity, int value) {
        this.action = value;
        this.activity = activity;
    }
}
