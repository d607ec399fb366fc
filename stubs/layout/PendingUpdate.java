// Stand-in for a list-view library lambda holding a captured reference (origin unclear in the decompiled
// code), imported here as layout.PendingUpdate; holder.element is the item binding.
package layout;

import kotlin.jvm.internal.Ref;

public class PendingUpdate {
    public final Ref.ObjectRef holder;

    public PendingUpdate(Ref.ObjectRef holder) {
        this.holder = holder;
    }
}
