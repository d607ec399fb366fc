// Stand-in for Google datatransport's TransportContext under a readable name
// (transport.EventContext, app.events); the same class as a2.i_2, which it extends.
package transport;

import X1.c_2;
import a2.i_2;

public class EventContext extends i_2 {
    public EventContext(String backendName, byte[] extras, c_2 priority) {
        super(backendName, extras, priority);
    }
}
