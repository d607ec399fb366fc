// Stand-in for a list-view library item view (origin unclear in the decompiled code), imported here as
// layout.ItemView: its adapter position and the state it saves.
package layout;

public interface ItemView {
    /** The state to keep for this item, or null when there is none. */
    SavedState savedState();

    int position();
}
