// Stand-in for Media3's TrackSelectionParameters, referenced here as n0.k_2 (u = overrides).
package n0;

import java.util.Map;

public class k_2 extends tracks.TrackParams {
    public final Map<Object, Object> u;

    public k_2(tracks.ParamsBuilder builder) {
        super(builder);
        this.u = this.overrides;
    }

    public k_2(tracks.TrackParams params) {
        this(new tracks.ParamsBuilder(params));
    }

    public k_2(j_2 builder) {
        this((tracks.ParamsBuilder) builder);
    }
}
