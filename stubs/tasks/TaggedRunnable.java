// Stand-in for a Google Mobile Ads internal runnable that hands a result value to its target
// (com.google.android.gms.internal.ads), imported here as tasks.TaggedRunnable; unrelated to the
// app's app.player.TaggedRunnable. LicenseClient.dispatchEvent uses kind 2: deliver value to target.a.
package tasks;

import com.google.android.gms.internal.ads.zb;

public final class TaggedRunnable implements Runnable {
    private final int kind;
    private final Object target;
    private final Object value;

    public TaggedRunnable(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        if (kind != 2) throw new IllegalStateException("Unknown kind " + kind);
        ((zb) target).a(value);
    }
}
