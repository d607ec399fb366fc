// Stand-in for Google datatransport's EventInternal, shrunk to a2.h_2: an event with its
// transport name, payload and metadata; c() = toBuilder (S.o_2). transport.PendingEvent is the
// same class under a readable name and extends this one.
package a2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import S.o_2;

public class h_2 {
    public final String transportName;
    public final byte[] payload;
    public final Map<String, String> metadata;

    public h_2(String transportName, byte[] payload, Map<String, String> metadata) {
        this.transportName = transportName;
        this.payload = payload == null ? new byte[0] : payload;
        this.metadata = Collections.unmodifiableMap(new LinkedHashMap<String, String>(metadata == null ? Collections.<String, String>emptyMap() : metadata));
    }

    /** toBuilder. */
    public o_2 c() {
        return new o_2(transportName, payload, metadata);
    }
}
