package app.ui;

import android.os.Looper;

/**
 * Receives the version code Google Play offers this device (-1 when Play could not be asked, 0
 * when Play offers no update). The Play check is then over: a status-3 catalog release is offered
 * only if Play has it, so the code is kept as minRetryVersion, and the cached catalog is offered
 * again unless a catalog refresh is still running (that refresh offers it when it ends).
 */
public final class PlayVersionCallback {
    public final UpdateChecker checker;
    public final boolean manual;

    public PlayVersionCallback(UpdateChecker checker, boolean manual) {
        this.checker = checker;
        this.manual = manual;
    }

    public final void accept(long versionCode) {
        // UI state is only touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            checker.mainHandler.post(() -> accept(versionCode));
            return;
        }
        checker.checking = false;
        checker.minRetryVersion = versionCode;
        if (checker.catalog != null && !checker.checkRunning.get()) {
            checker.offerUpdate(manual);
        }
    }
}
