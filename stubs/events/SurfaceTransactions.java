// Stand-in for Media3's API 34 helper that applies a transaction with the next frame
// (AttachedSurfaceControl.applyTransactionOnDraw), imported here as events.SurfaceTransactions.
package events;

import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;

public final class SurfaceTransactions {
    private SurfaceTransactions() {
    }

    public static boolean apply(AttachedSurfaceControl surface, SurfaceControl.Transaction transaction) {
        return surface.applyTransactionOnDraw(transaction);
    }
}
