// Stand-in for Media3's ExoPlayer interface (androidx.media3.exoplayer.ExoPlayer). First-commit code
// only compares player objects with ExoPlayer references (app.player.events.DispatchAdapter) and
// the player view holds its player under this type; the player classes implement it.
package androidx.media3.exoplayer;

public interface ExoPlayer {
}
