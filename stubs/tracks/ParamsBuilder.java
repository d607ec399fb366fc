// Stand-in for Media3's TrackSelectionParameters.Builder, imported here as tracks.ParamsBuilder (also
// trackselection.ParamsBuilder and selection.ParamsBuilder; those callers are pointed here).
package tracks;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Builds TrackParams from five settings only: disabled track types, overrides keyed by track
 * group, two preferred languages and a maximum video bitrate. Media3's builder also has settings
 * such as maximum video size and viewport limits, which this stub lacks.
 */
public class ParamsBuilder {
    public final Set<Integer> disabledTrackTypes = new HashSet<>();
    public final Map<Object, Object> overrides = new LinkedHashMap<>();
    public String preferredAudioLanguage;
    public String preferredTextLanguage;
    public int maxVideoBitrate = Integer.MAX_VALUE;

    public ParamsBuilder() {
    }

    public ParamsBuilder(TrackParams p) {
        disabledTrackTypes.addAll(p.disabledTrackTypes);
        overrides.putAll(p.overrides);
        preferredAudioLanguage = p.preferredAudioLanguage;
        preferredTextLanguage = p.preferredTextLanguage;
        maxVideoBitrate = p.maxVideoBitrate;
    }

    public ParamsBuilder setTrackTypeDisabled(int trackType, boolean disabled) {
        if (disabled) {
            disabledTrackTypes.add(trackType);
        } else {
            disabledTrackTypes.remove(trackType);
        }
        return this;
    }

    public ParamsBuilder setTypeDisabled(int trackType, boolean disabled) {
        return setTrackTypeDisabled(trackType, disabled);
    }

    /** Called with (trackType, disabled) by the caller: the same as setTrackTypeDisabled. */
    public ParamsBuilder setOverride(int trackType, boolean disabled) {
        return setTrackTypeDisabled(trackType, disabled);
    }

    public ParamsBuilder clearOverridesOfType(int trackType) {
        for (Iterator<Map.Entry<Object, Object>> it = overrides.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Object, Object> e = it.next();
            if (e.getKey() instanceof media.TrackGroup && ((media.TrackGroup) e.getKey()).type == trackType) {
                it.remove();
            }
        }
        return this;
    }

    public ParamsBuilder clearOverrides(int trackType) {
        return clearOverridesOfType(trackType);
    }

    public ParamsBuilder setOverrideForType(L.Z_2 override) {
        clearOverridesOfType(override.mediaTrackGroup.type);
        overrides.put(override.mediaTrackGroup, override);
        return this;
    }

    public ParamsBuilder addOverride(L.Z_2 override) {
        overrides.put(override.mediaTrackGroup, override);
        return this;
    }

    public TrackParams build() {
        return new TrackParams(this);
    }
}
