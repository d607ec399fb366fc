/*
 * Handles list-dialog choices around playback, with a mode fixed at construction. Mode 0 chooses
 * internal or external playback of a channel. Mode 1 is a player control menu. Mode 2 plays
 * another channel or episode. Modes 4 and 5 act on a text. Every other mode, including 3 from the
 * resume prompt, clears the dialog-open flag and acts on the player only when the prompt's channel
 * or item is still current. Only the fields a mode needs are set; the rest stay null.
 */
package app.ui;

import android.content.DialogInterface;

import pe.allerix.iptv.MainActivity;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {

    /**
     * Values 0, 1, 2, 4 and 5 have their own branches; any other value, including 3, takes the
     * default branch.
     */
    public final int mode;

    public final MainActivity activity;

    /**
     * The channel the dialog is about; null when built for a catalogue item or a text.
     */
    public final Channel dialog;

    /** The film or episode of a resume prompt (mode 3 built for a catalogue item). */
    public final CatalogItem item;

    /** Mode 4: the transcript to read aloud; mode 5: the audio URL to open. */
    public final String text;

    public ChoiceClickListener(int mode, MainActivity activity, Channel dialog) {

        this.mode = mode;

        this.activity = activity;

        this.dialog = dialog;

        this.item = null;

        this.text = null;
    }

    /** The resume prompt of a catalogue item; only mode 3 ("start over") is built this way. */
    public ChoiceClickListener(int mode, MainActivity activity, CatalogItem item) {

        this.mode = mode;

        this.activity = activity;

        this.dialog = null;

        this.item = item;

        this.text = null;
    }

    /** Elena's text-or-audio choice: choice 0 reads text aloud (mode 4), 1 opens text as audio (mode 5). */
    public ChoiceClickListener(MainActivity activity, String text, int choice) {

        this.mode = choice == 0 ? 4 : 5;

        this.activity = activity;

        this.dialog = null;

        this.item = null;

        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface selectDialog, int which) {

        switch (mode) {

            case 0:

                if (which == 0) {

                    // Play once in the internal player, then switch back to external mode
                    EncryptingEditor externalPrefs = (EncryptingEditor) activity.prefs.edit();

                    externalPrefs.putInt("external_player_mode", 0);

                    externalPrefs.apply();

                    activity.playChannel(dialog);

                    // Each apply is a separate edit, so the mode is 0 only while playChannel runs;
                    // if playChannel throws, the reset to 1 is skipped.
                    externalPrefs = (EncryptingEditor) activity.prefs.edit();

                    externalPrefs.putInt("external_player_mode", 1);

                    externalPrefs.apply();

                    break;

                }

                if (dialog == null) {

                } else {

                    // Any other row opens the channel externally, passing a mode-1 PlayerCallback
                    // for the same activity and channel.
                    activity.openExternally(dialog, new PlayerCallback(1, activity, dialog));

                }

                break;

            case 1:

                if (which == 0) {

                    if (activity.player != null) {

                        if (activity.player.k()) activity.player.l();

                        else activity.player.m();

                    }

                } else {

                    // Rows 1 to 5 map to seekBy -10000, seekBy 10000, channel info, external
                    // player and channel actions; higher rows do nothing.
                    if (which == 1) activity.seekBy(-10000L);

                    else if (which == 2) activity.seekBy(10000L);

                    else if (which == 3) activity.showChannelInfo(dialog);

                    else if (which == 4) {

                        if (dialog != null) activity.openExternally(dialog, new PlayerCallback(1, activity, dialog));

                    }

                    else if (which == 5) activity.showChannelActions(dialog);

                }

                break;

            case 2:

                activity.hideOverlays();

                // When isFullscreen is set, onBackPressed runs before the new channel starts.
                if (activity.isFullscreen) activity.onBackPressed();

                activity.logEvent("episode_navigation_v137");

                activity.playChannel(dialog);

                break;

            case 4:

                activity.readAloud(text);

                break;

            case 5:

                try {

                    activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(text)));

                } catch (Throwable launchFailure) {

                    activity.showNotice("Audio verziju nisam mogla pokrenuti.");

                }

                break;

            default:

            // dialogOpen is cleared and onChannelDialogClosed notified before the player is
            // touched; the player step compares the catalogue item when one is set, else the
            // channel, and any exception it throws is swallowed so closing never fails.
            activity.dialogOpen = false;

            activity.onChannelDialogClosed(dialog);

            try {

                if ((item == null ? activity.currentChannel == dialog : activity.selectedItem == item) && activity.player != null) {

                    activity.player.o(5, 0L);

                    activity.player.m();

                }

            } catch (Throwable ignored) {
            }
            break;
        }
    }
}
