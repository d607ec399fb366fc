// Stand-in for Media3's Player interface (androidx.media3.common.Player) as the first commit's media.MediaSource
// (the type a player reference is held under); app.player.Player implements it.
package media;

public interface MediaSource {
    boolean isPlaying();

    boolean isLoading();
}
