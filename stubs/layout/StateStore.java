// Stand-in for a list-view library state store (origin unclear in the decompiled code), imported here as
// layout.StateStore.
package layout;

public class StateStore {
    public final StateCache cache = new StateCache();

    public StateStore() {
    }
}
