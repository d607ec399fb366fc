// Stand-in for Media3's Player interface (androidx.media3.common.Player) as the first commit's L.MediaSource
// (the type a player reference is held under); app.player.Player implements it.
package L;

public interface MediaSource {
    boolean isPlaying();

    boolean isLoading();
}
