// Stand-in for Google datatransport's TransportContext.Builder, shrunk to H1.j_2:
// t(name) = setBackendName, c = extras, d = priority, e() = build (a2.i_2).
package H1;

import a2.i_2;
import X1.c_2;

public final class j_2 {
    public String a;
    public byte[] c;
    public c_2 d;

    public j_2() {
    }

    public j_2 t(String backendName) {
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        this.a = backendName;
        return this;
    }

    public i_2 e() {
        if (a == null || d == null) {
            throw new IllegalStateException("Missing required properties:" + (a == null ? " backendName" : "") + (d == null ? " priority" : ""));
        }
        return new i_2(a, c, d);
    }
}
