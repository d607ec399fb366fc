// Stand-in for Google datatransport's PersistedEvent, shrunk to h2.b_2: a = row id,
// b = transport context, c = event.
package h2;

import a2.h_2;
import a2.i_2;

public final class b_2 {
    public final long a;
    public final i_2 b;
    public final h_2 c;

    public b_2(long id, i_2 context, h_2 event) {
        this.a = id;
        this.b = context;
        this.c = event;
    }
}
