/*
 * Runnable that calls one static method of lo on a stored lo instance, picked by mode. Mode 0 runs
 * lo.c, 1 runs lo.b, 2 runs lo.a, and any other value runs lo.e.
 */
package app.dispatch2;

import com.inmobi.media.lo;

public final class LoTaskRunnable implements Runnable {
    public final int mode;

    public final lo loader;

    public LoTaskRunnable(lo loader, int mode) {
        this.mode = mode;
        this.loader = loader;
    }

    public final void run() {
        switch (mode) {
            case 0:
                lo.c(loader);
                break;

            case 1:
                lo.b(loader);
                break;

            case 2:
                lo.a(loader);
                break;

            default:
                lo.e(loader);
                break;
        }
    }
}
