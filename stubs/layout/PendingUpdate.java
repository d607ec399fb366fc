// Stand-in for a list-view library lambda holding a captured reference (origin unclear in the decompiled
// code), imported here as layout.PendingUpdate; holder.value is the item binding.
package layout;

import state.ValueHolder;

public class PendingUpdate {
    public final ValueHolder holder;

    public PendingUpdate(ValueHolder holder) {
        this.holder = holder;
    }
}
