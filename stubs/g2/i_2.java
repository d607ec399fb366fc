// Stand-in for Google datatransport's Uploader, shrunk to g2.i_2 (app.player.events.DispatchAdapter
// kinds 4 and default): c = the event store, i = the store counting dropped events.
package g2;

import h2.h_2;

public class i_2 {
    public final h_2 c;
    public final h_2 i;

    public i_2(h_2 eventStore, h_2 droppedCounter) {
        this.c = eventStore;
        this.i = droppedCounter;
    }
}
