// Stand-in for Media3's TrackSelectionParameters.Builder, referenced here as n0.j_2
// (d = clearOverridesOfType, i and h = setTrackTypeDisabled, e = addOverride, f = setOverrideForType).
package n0;

public class j_2 extends tracks.ParamsBuilder {
    public j_2(tracks.TrackParams params) {
        super(params);
    }

    public j_2(k_2 params) {
        super(params);
    }

    public j_2 d(int trackType) {
        clearOverridesOfType(trackType);
        return this;
    }

    public j_2 i(int trackType, boolean disabled) {
        setTrackTypeDisabled(trackType, disabled);
        return this;
    }

    public j_2 h(int trackType, boolean disabled) {
        return i(trackType, disabled);
    }

    public j_2 e(L.Z_2 override) {
        addOverride(override);
        return this;
    }

    public j_2 f(L.Z_2 override) {
        setOverrideForType(override);
        return this;
    }
}
