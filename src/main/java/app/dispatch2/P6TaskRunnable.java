/*
 * Runnable that passes a stored p6 instance to one of five static p6 methods chosen by mode. Mode
 * 0 calls p6.c, 1 calls p6.a, 2 calls p6.d, 3 calls p6.f, and any other value calls p6.b.
 */
package app.dispatch2;

import com.inmobi.media.p6;

public final class P6TaskRunnable implements Runnable {
    public final int mode;

    public final p6 target;

    public P6TaskRunnable(p6 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public final void run() {
        switch (mode) {
            case 0:
                p6.c(target);
                break;

            case 1:
                p6.a(target);
                break;

            case 2:
                p6.d(target);
                break;

            case 3:
                p6.f(target);
                break;

            default:
                p6.b(target);
                break;
        }
    }
}
