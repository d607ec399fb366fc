/*
 * Packs an l6 object and an AdMetaInfo so that one of two static l6 methods can be posted as a
 * Runnable, with kind picking the method.
 */
package app.dispatch2;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.l6;

public final class AdMetaRunnable implements Runnable {
    public final int kind;
    public final l6 thisRef;
    public final AdMetaInfo info;

    @Override
    public final void run() {
        // Kind 0 calls l6.b, and any other kind, including negatives, calls l6.a.
        switch (this.kind) {
            case 0:
                l6.b(this.thisRef, this.info);
                return;
            default:
                l6.a(this.thisRef, this.info);
                return;
        }
    }

    public AdMetaRunnable(l6 l6Var, AdMetaInfo adMetaInfo, int kind) {
        this.kind = kind;
        this.thisRef = l6Var;
        this.info = adMetaInfo;
    }
}
