// Stand-in for Media3's ExoTrackSelection (androidx.media3.exoplayer.trackselection.ExoTrackSelection), imported
// here as app.selection.TrackSampleSource: a selection of tracks within one group.
package app.selection;

public interface TrackSampleSource {
    media.TrackGroup getTrackGroup();

    int length();

    app.format.TrackFormat getFormat(int index);

    int getIndexInTrackGroup(int index);
}
