// Stand-in for Media3's Player.Events (androidx.media3.common.Player.Events), referenced here as L.O_2:
// the set of event kinds (Player.EVENT_*) in one onEvents call; a(...) = containsAny.
package L;

import java.util.BitSet;

public class O_2 {
    private final BitSet events = new BitSet();

    public O_2(int... events) {
        for (int e : events) {
            this.events.set(e);
        }
    }

    public boolean contains(int event) {
        return events.get(event);
    }

    public boolean a(int... events) {
        for (int e : events) {
            if (this.events.get(e)) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return events.cardinality();
    }
}
