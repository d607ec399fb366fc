/*
 * Runnable over an nf0 instance whose run calls nf0.c for mode 0, nf0.a for mode 1 and nf0.b for
 * any other mode.
 */
package app.dispatch2;

import com.inmobi.media.nf0;

public final class NfTaskRunnable implements Runnable {
    public final int mode;

    public final nf0 target;

    public NfTaskRunnable(nf0 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public final void run() {
        switch (mode) {
            case 0:
                nf0.c(target);
                break;

            case 1:
                nf0.a(target);
                break;

            default:
                nf0.b(target);
                break;
        }
    }
}
