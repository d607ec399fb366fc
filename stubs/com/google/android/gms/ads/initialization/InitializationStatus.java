// Stand-in for Google Mobile Ads' InitializationStatus
// (com.google.android.gms.ads.initialization.InitializationStatus): which adapters are ready.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InitializationStatus {
    private final Map<String, Boolean> adapters;

    public InitializationStatus(Map<String, Boolean> adapters) {
        this.adapters = Collections.unmodifiableMap(new LinkedHashMap<>(adapters));
    }

    /** Adapter class name to whether that adapter is ready. */
    public Map<String, Boolean> getAdapterStatusMap() {
        return adapters;
    }

    public boolean isReady(String adapter) {
        return Boolean.TRUE.equals(adapters.get(adapter));
    }
}
