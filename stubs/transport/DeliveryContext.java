// Stand-in for Google datatransport's TransportContext as the scheduler sees it
// (transport.DeliveryContext, app.player.TaggedRunnable kind 6): backendName names the backend.
package transport;

import X1.c_2;

public class DeliveryContext extends EventContext {
    public final String backendName;

    public DeliveryContext(String backendName, byte[] extras, c_2 priority) {
        super(backendName, extras, priority);
        this.backendName = backendName;
    }
}
