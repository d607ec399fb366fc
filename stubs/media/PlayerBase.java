// Stand-in for Media3's Player interface, imported here as media.PlayerBase; app.player.Player implements it.
package media;

public interface PlayerBase {
    boolean isPlaying();
}
