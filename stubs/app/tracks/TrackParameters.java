// Stand-in for Media3's TrackSelectionParameters, imported here as app.tracks.TrackParameters.
package app.tracks;

public class TrackParameters extends tracks.TrackParams {
    public TrackParameters(tracks.ParamsBuilder builder) {
        super(builder);
    }

    public TrackParameters(tracks.TrackParams params) {
        super(new tracks.ParamsBuilder(params));
    }
}
