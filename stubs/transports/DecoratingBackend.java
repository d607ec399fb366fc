// Stand-in for Google datatransport's backend that decorates events before they are stored
// (transports.DecoratingBackend, app.player.TaggedRunnable kind 6). Nothing is sent; decorate adds
// no metadata here and returns the event as it is.
package transports;

import backends.Backend;
import transport.PendingEvent;

public class DecoratingBackend implements Backend {
    public PendingEvent decorate(PendingEvent event) {
        return event;
    }
}
