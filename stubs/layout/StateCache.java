// Stand-in for a list-view library cache of saved item states (origin unclear in the decompiled code),
// imported here as layout.StateCache: saved states by item position.
package layout;

import java.util.HashMap;

public class StateCache {
    public final HashMap<Integer, SavedState> entries = new HashMap<>();

    public StateCache() {
    }
}
