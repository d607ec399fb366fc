// Stand-in for Play Integrity's IntegrityManagerFactory (com.google.android.play.core.integrity),
// which needs Google Play on the device. Its manager refuses every token request.
package com.google.android.play.core.integrity;

import android.content.Context;

public final class IntegrityManagerFactory {
    private IntegrityManagerFactory() {
    }

    public static IntegrityManager create(Context context) {
        return new IntegrityManager();
    }
}
