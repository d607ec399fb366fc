/*
 * Runnable over a no instance whose run calls no.a for mode 0, no.c for mode 1 and no.b for every
 * other value, negatives included.
 */
package app.dispatch2;

import com.inmobi.media.no;

public final class NoTaskRunnable implements Runnable {
    public final int mode;

    public final no target;

    public NoTaskRunnable(no target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public final void run() {
        switch (mode) {
            case 0:
                no.a(target);
                break;

            case 1:
                no.c(target);
                break;

            default:
                no.b(target);
                break;
        }
    }
}
