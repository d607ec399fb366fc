/*
 * Shows subtitle text in step with playback by reading the player position and reposting itself
 * every 100 ms. Each run checks that the subtitle generation, the enabled flag, the current
 * channel and the playback session still match the values captured at construction. If any differ,
 * or the player is null, it returns without reposting, which ends the loop. showSubtitleText is
 * called only when the joined text changes.
 */
package app.ui;

import java.util.ArrayList;

import app.audio.mpeg.FileRecord;
import app.player.Player;
import pe.allerix.iptv.MainActivity;

public final class SubtitleCueRunnable implements Runnable {
    public final MainActivity activity;
    public final int generation;
    public final Channel category;
    public final int session;
    public final ArrayList cues;
    /**
     * Starts empty, so nothing is sent while no cue is active.
     */
    public String lastText;

    public SubtitleCueRunnable(MainActivity mainActivity, int generation, Channel channel, int session, ArrayList cues) {
        this.activity = mainActivity;
        this.generation = generation;
        this.category = channel;
        this.session = session;
        this.cues = cues;
        this.lastText = "";
    }

    @Override
    public final void run() {
        if (this.generation == this.activity.subtitleGeneration && this.activity.subtitlesEnabled && this.activity.currentChannel == this.category && this.session == this.activity.playbackSession) {
            Player player = this.activity.player;
            if (player == null) {
                return;
            }
            long positionMs = player.getPositionMs();
            StringBuilder builder = new StringBuilder();
            ArrayList cueList = this.cues;
            int size = cueList.size();
            int i = 0;
            // Cues are ordered by start time; join every cue active at the current position
            while (true) {
                if (i < size) {
                    FileRecord cue = (FileRecord) cueList.get(i);
                    if (cue.startMs > positionMs) {
                        break;
                    }
                    // A cue counts while start <= position < end. At 5000 ms a cue from 4000 to
                    // 5000 is already over, and overlapping active cues are joined with newlines.
                    if (positionMs < cue.endMs) {
                        if (builder.length() > 0) {
                            builder.append('\n');
                        }
                        builder.append(cue.text);
                    }
                    i++;
                } else {
                    break;
                }
            }
            String text = builder.toString();
            if (!text.equals(this.lastText)) {
                this.lastText = text;
                this.activity.showSubtitleText(text);
            }
            this.activity.subtitleHandler.postDelayed(this, 100L);
        }
    }
}
