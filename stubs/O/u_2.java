// Stand-in for Media3's ParsableByteArray, referenced here as O.u_2 (E = reset(limit, data)); see
// app.dispatch.ParsableBytes.
package O;

public class u_2 extends app.dispatch.ParsableBytes {
    public u_2() {
        super(new byte[0]);
    }

    public u_2(byte[] data) {
        super(data);
    }

    /** Takes data as the new contents, readable up to limit, from position 0. */
    public void E(int limit, byte[] data) {
        this.data = data;
        this.position = 0;
        setLimit(limit);
    }
}
