// Stand-in for Google datatransport's EventInternal under a readable name (transport.PendingEvent,
// app.player.TaggedRunnable kind 6); the same class as a2.h_2, which it extends.
package transport;

import java.util.Map;

import a2.h_2;

public class PendingEvent extends h_2 {
    public PendingEvent(String transportName, byte[] payload, Map<String, String> metadata) {
        super(transportName, payload, metadata);
    }
}
