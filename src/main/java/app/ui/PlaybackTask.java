/*
 * A Runnable for two follow-ups on the current channel, chosen by kind. Kind 0 shows a notice only
 * if the user is still on that channel. Any other kind switches to the channel, or, if it is
 * already current and a subtitle path is set, reloads the current stream.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;

public final class PlaybackTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Channel channel;

    @Override
    public final void run() {
        MainActivity main;
        Channel current;
        switch (kind) {
            case 0:
                main = this.activity;
                if (main.currentChannel == this.channel) {
                    main.showToast("Pretraga titlova trenutačno nije dostupna. Reprodukcija se nastavlja.");
                    return;
                }
                return;
            default:
                long position;
                boolean playing;
                main = this.activity;
                current = main.currentChannel;
                Channel dataChannel = this.channel;
                if (current != dataChannel) {
                    // The subtitle path is cleared before playChannel, so the new channel does not
                    // start with the old channel's path.
                    main.currentChannel = dataChannel;
                    main.subtitlePath = null;
                    main.playChannel(dataChannel);
                } else if (main.subtitlePath == null || main.isPlaybackLocked()) {
                    return;
                } else {
                    // Reload the current stream with the subtitle, keeping position and play state
                    if (main.player == null) {
                        // Position and play state are read before ensurePlayer. With no player,
                        // the reload starts at 0 and stays paused.
                        position = 0;
                    } else {
                        position = main.player.getCurrentPosition();
                    }
                    if (main.player == null || !main.player.getPlayWhenReady()) {
                        playing = false;
                    } else {
                        playing = true;
                    }
                    main.ensurePlayer();
                    // The rebuilt source is set at the saved position and prepared. play() runs
                    // only if the player was set to play before.
                    main.player.setMediaSource(main.buildMediaSource(main.currentUrl), position);
                    main.player.prepare();
                    if (playing) {
                        main.player.play();
                        return;
                    }
                    return;
                }
        }
    }

    public PlaybackTask(int kind, MainActivity activity, Channel channel) {
        this.kind = kind;
        this.activity = activity;
        this.channel = channel;
    }
}
