// Stand-in for Google datatransport's EventInternal.Builder, shrunk to S.o_2:
// h(name, value) = addMetadata, k() = build (a2.h_2).
package S;

import java.util.LinkedHashMap;
import java.util.Map;

import a2.h_2;

public final class o_2 {
    private final String transportName;
    private final byte[] payload;
    private final Map<String, String> metadata;

    public o_2(String transportName, byte[] payload, Map<String, String> metadata) {
        this.transportName = transportName;
        this.payload = payload;
        this.metadata = new LinkedHashMap<String, String>(metadata);
    }

    public o_2 h(String name, String value) {
        metadata.put(name, value);
        return this;
    }

    /**
     * No required-field check, unlike datatransport's build(), which throws IllegalStateException
     * for unset ones.
     */
    public h_2 k() {
        return new h_2(transportName, payload, metadata);
    }
}
