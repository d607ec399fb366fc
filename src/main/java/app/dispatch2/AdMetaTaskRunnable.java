/*
 * Runnable whose run passes a stored no instance and an AdMetaInfo to no.a when mode is 0. For
 * every other mode it passes them to no.b.
 */
package app.dispatch2;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.no;

public final class AdMetaTaskRunnable implements Runnable {
    public final int mode;

    public final no target;
    public final AdMetaInfo info;

    public AdMetaTaskRunnable(no target, AdMetaInfo info, int mode) {
        this.mode = mode;
        this.target = target;
        this.info = info;
    }

    public final void run() {
        switch (mode) {
            case 0:
                no.a(target, info);
                break;

            default:
                no.b(target, info);
                break;
        }
    }
}
