// Stand-in for Media3's TrackSelectionParameters.Builder, imported here as app.tracks.TrackParametersBuilder.
package app.tracks;

public class TrackParametersBuilder extends tracks.ParamsBuilder {
    public TrackParametersBuilder(tracks.TrackParams params) {
        super(params);
    }
}
