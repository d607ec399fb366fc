/*
 * Applies a requested playback speed to the activity. It does so only if the activity's player and
 * speed generation still equal those captured when the task was made, so a task for a replaced
 * player or a superseded request does nothing.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;
import app.player.Player;

public final class PlaybackSpeedUpdater implements Runnable {
    public final FrameRateMeter owner;
    public final Player player;
    public final int generation;
    public final float playbackSpeedBrightBackgroundColor;

    public PlaybackSpeedUpdater(FrameRateMeter frameRateMeter, Player player, int i, float f) {
        this.owner = frameRateMeter;
        this.player = player;
        this.generation = i;
        this.playbackSpeedBrightBackgroundColor = f;
    }

    @Override
    public final void run() {
        FrameRateMeter fromTextRenderer = this.owner;
        Player player = this.player;
        int generation = this.generation;
        float playbackSpeedBrightBackgroundColor = this.playbackSpeedBrightBackgroundColor;
        MainActivity mainActivity = fromTextRenderer.activity;
        // For example, generation 3 captured while the activity is now at 4 means a newer request
        // exists, so this one returns.
        if (player != mainActivity.player || generation != mainActivity.speedGeneration) {
            return;
        }
        mainActivity.playbackSpeed = playbackSpeedBrightBackgroundColor;
        // Both speed fields are updated before applyPlaybackSpeed and updateSpeedDisplay run.
        mainActivity.effectiveSpeed = mainActivity.toEffectiveSpeed(playbackSpeedBrightBackgroundColor);
        MainActivity.applyPlaybackSpeed(fromTextRenderer.activity, playbackSpeedBrightBackgroundColor);
        fromTextRenderer.activity.updateSpeedDisplay();
        float f = fromTextRenderer.activity.effectiveSpeed;
    }
}
