// Stand-in for the player type as app.ui.SettingsSelectListener holds it (Media3's ExoPlayer), imported
// there as n0.PlayerTrackControl; app.player.Player implements it, so the activity's player is one.
package n0;

public interface PlayerTrackControl {
}
