/*
 * Per-provider working state that bundles a profile lease, its server profile, config JSON and key
 * with progress fields. The deadline is fixed at construction as 8500 ms after the current
 * elapsed-realtime time. bestIndex starts at -1. status and results are volatile, so values
 * written on one thread are seen on others; results starts as the immutable empty map.
 */
package app.ui;

import android.os.SystemClock;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import profile.cache.ProfileLease;
import profile.cache.ServerProfile;

public final class ProviderState {

    public final ProfileLease lease;

    public final ServerProfile profile;

    public final JSONObject config;

    public final String key;

    public int stage;

    public final long deadline = SystemClock.elapsedRealtime() + 8500;

    public int bestIndex = -1;

    public volatile String status = "";

    public volatile Map results = Collections.EMPTY_MAP;

    public String label = "";

    public String note = "";
    public String baseUrl = "";

    public final LinkedHashMap entries = new LinkedHashMap();

    /** The resolved stream (PlayerListener): where it came from, its stream key and variant. */
    public String origin = "";
    public String streamKey = "";
    public String variantKey = "";

    public ProviderState(ProfileLease lease, ServerProfile profile, JSONObject config, String key) {
        this.lease = lease;
        this.profile = profile;
        this.config = config;
        this.key = key;
    }
}
