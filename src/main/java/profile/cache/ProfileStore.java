package profile.cache;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Keeps the working server profiles in preferences, one JSON entry per profile key:
 * {"values":{...},"lastSuccessAt":ms,"successCount":n}. A successful playback merges its lease's
 * metadata into the entry (recordSuccess); get reads it back as a ServerProfile.
 */
public final class ProfileStore {
    public static final String PREFIX = "server_profile_";
    public final SharedPreferences prefs;

    public ProfileStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The stored profile, or null when nothing was recorded for the key or the entry is unreadable. */
    public synchronized ServerProfile get(String profileKey) {
        String stored = prefs.getString(PREFIX + profileKey, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject entry = new JSONObject(stored);
            JSONObject values = entry.optJSONObject("values");
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            if (values != null) {
                Iterator<String> keys = values.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    map.put(name, values.optString(name, ""));
                }
            }
            return new ServerProfile(profileKey, map, entry.optLong("lastSuccessAt", 0L), entry.optInt("successCount", 0));
        } catch (JSONException unreadable) {
            return null;
        }
    }

    /**
     * Records that the lease's stream played: its metadata becomes the profile's values, the
     * success count goes up and the time is kept. Only a lease that is open and was opened for
     * this playlist, channel, epoch and stream counts. Returns true once the entry is written.
     */
    public synchronized boolean recordSuccess(ProfileLease lease, String playlistKey, String channelId, int epoch,
                                              String streamId, long startedAt, long wallTime) {
        if (lease == null || lease.profileKey == null || lease.profileKey.isEmpty()) {
            return false;
        }
        synchronized (lease) {
            if (lease.closed || lease.epoch != epoch || !lease.playlistKey.equals(playlistKey)
                    || !lease.channelId.equals(channelId) || !lease.streamId.equals(streamId)) {
                return false;
            }
        }
        ServerProfile previous = get(lease.profileKey);
        try {
            JSONObject values = new JSONObject();
            if (previous != null) {
                for (java.util.Map.Entry<String, String> entry : previous.values.entrySet()) {
                    values.put(entry.getKey(), entry.getValue());
                }
            }
            for (java.util.Map.Entry<String, String> entry : lease.metadataSnapshot().entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
            JSONObject entry = new JSONObject();
            entry.put("values", values);
            entry.put("lastSuccessAt", wallTime);
            entry.put("successCount", (previous == null ? 0 : previous.successCount) + 1);
            return prefs.edit().putString(PREFIX + lease.profileKey, entry.toString()).commit();
        } catch (JSONException failure) {
            return false;
        }
    }
}
