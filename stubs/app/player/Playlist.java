// Stand-in for a Media3 playlist holder as the first commit's app.player.Playlist: its items (each with the info it
// was added with, an app.player.PlaylistItem) and the analytics collector its events go to.
package app.player;

public class Playlist {
    /** One playlist slot. */
    public static final class Entry {
        public final Object info;

        public Entry(Object info) {
            this.info = info;
        }
    }

    public Entry[] items = new Entry[0];
    public app.player.events.EventDispatcher eventDispatcher;

    public Playlist(app.player.events.EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }
}
