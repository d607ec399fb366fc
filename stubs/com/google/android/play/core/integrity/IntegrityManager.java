// Stand-in for Play Integrity's IntegrityManager: without Google Play no token can be had, so each
// request ends in a failed Task.
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;

public final class IntegrityManager {
    IntegrityManager() {
    }

    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        return Task.forException(new IllegalStateException("Play Integrity API not available (no Google Play)"));
    }
}
