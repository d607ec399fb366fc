// Stand-in for Media3's TrackSelectionParameters (androidx.media3.common.TrackSelectionParameters), imported here as
// tracks.TrackParams (also trackselection.TrackParams and selection.TrackParams in the first commit; those callers
// are pointed here). n0.k_2 and app.tracks.TrackParameters extend it. The player keeps and returns it; nothing
// is selected from it since nothing is decoded.
package tracks;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TrackParams {
    public static final TrackParams DEFAULT = new TrackParams(new ParamsBuilder());

    /** Track types (C.TRACK_TYPE_*) that are turned off. */
    public final Set<Integer> disabledTrackTypes;
    /** Overrides keyed by track group (TrackGroup -> TrackSelectionOverride). */
    public final Map<Object, Object> overrides;
    public final String preferredAudioLanguage;
    public final String preferredTextLanguage;
    public final int maxVideoBitrate;

    public TrackParams(ParamsBuilder b) {
        this.disabledTrackTypes = Collections.unmodifiableSet(new HashSet<>(b.disabledTrackTypes));
        this.overrides = Collections.unmodifiableMap(new LinkedHashMap<>(b.overrides));
        this.preferredAudioLanguage = b.preferredAudioLanguage;
        this.preferredTextLanguage = b.preferredTextLanguage;
        this.maxVideoBitrate = b.maxVideoBitrate;
    }

    public ParamsBuilder buildUpon() {
        return new ParamsBuilder(this);
    }
}
