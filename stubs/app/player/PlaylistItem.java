// Stand-in for the info of one Media3 playlist slot, imported here as app.player.PlaylistItem: its index.
package app.player;

public class PlaylistItem {
    public final int index;

    public PlaylistItem(int index) {
        this.index = index;
    }
}
