// Stand-in for a list-view library controller (origin unclear in the decompiled code), imported here as
// layout.ListController: keeps the saved item states, a dirty flag set when they change, and
// redraws the list on refresh.
package layout;

public abstract class ListController {
    public final StateStore stateStore = new StateStore();
    public boolean dirty;

    /** Redraws the list from the current data and saved states. */
    public abstract void refresh();
}
