// Stand-in for Media3's API 34 helper that makes a surface transaction (androidx.media3 SurfaceView sync,
// new SurfaceControl.Transaction()), imported here as graphics.Transactions.
package graphics;

import android.view.SurfaceControl;

public final class Transactions {
    private Transactions() {
    }

    public static SurfaceControl.Transaction create() {
        return new SurfaceControl.Transaction();
    }
}
