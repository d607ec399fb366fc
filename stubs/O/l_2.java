// Stand-in for Media3's ListenerSet.IterationFinishedEvent (androidx.media3.common.util.ListenerSet), referenced
// here as O.l_2: i(listener, flags) is called for each listener once the events queued in one iteration are sent.
package O;

public interface l_2 {
    void i(Object listener, L.o_2 flags);
}
