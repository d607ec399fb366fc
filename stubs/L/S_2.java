// Stand-in for Media3's Player interface, referenced here as L.S_2 (g = isCommandAvailable); app.player.Player
// implements it.
package L;

public interface S_2 {
    boolean g(int command);

    boolean isPlaying();

    int getPlaybackState();
}
