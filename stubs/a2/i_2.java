// Stand-in for Google datatransport's TransportContext, shrunk to a2.i_2: a = backend name,
// b = extras, c = priority; a() gives a builder (H1.j_2). transport.EventContext and
// transport.DeliveryContext are the same class under readable names and extend this one.
package a2;

import java.util.Arrays;
import java.util.Objects;

import H1.j_2;
import X1.c_2;

public class i_2 {
    public final String a;
    public final byte[] b;
    public final c_2 c;

    public i_2(String backendName, byte[] extras, c_2 priority) {
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.a = backendName;
        this.b = extras;
        this.c = priority;
    }

    /** builder(), priority DEFAULT. */
    public static j_2 a() {
        j_2 builder = new j_2();
        builder.d = c_2.DEFAULT;
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof i_2)) {
            return false;
        }
        i_2 that = (i_2) other;
        return a.equals(that.a) && Arrays.equals(b, that.b) && c == that.c;
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, Arrays.hashCode(b), c);
    }
}
