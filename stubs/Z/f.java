// Stand-in for Media3's MediaSourceEventListener.EventDispatcher, referenced here as Z.f: a is the window index and
// b the media period id the events are sent for.
package Z;

public class f {
    public final int a;
    public final Object b;

    public f(int windowIndex, Object mediaPeriodId) {
        this.a = windowIndex;
        this.b = mediaPeriodId;
    }
}
