// Stand-in for Media3's Player interface, imported here as media.PlayerControl; app.player.Player implements it.
package media;

public interface PlayerControl {
    LoadResult getCurrentMediaItem();

    boolean isPlaying();

    void play();

    void pause();
}
