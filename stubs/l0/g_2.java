// Stand-in for a Media3 value holder referenced here as l0.g_2 (app.player.events.ExtractorSupplier wraps
// its a in a one-element ImmutableList); only a is read.
package l0;

public class g_2 {
    public final Object a;

    public g_2(Object a) {
        this.a = a;
    }
}
