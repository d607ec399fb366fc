// Stand-in for Media3's Tracks.Group (androidx.media3.common.Tracks.Group), imported here as media.TrackGroup2
// (the first commit also imports it as mediaitem.TrackGroup2 and tracks.TrackGroup2; those callers are pointed here).
// The group's TrackGroup is read under several field names: mediaGroup, group, trackGroup, info.
package media;

import app.format.TrackFormat;

public class TrackGroup2 {
    public final int length;
    public final TrackGroup mediaGroup;
    public final TrackGroup group;
    public final TrackGroup trackGroup;
    public final TrackGroup info;
    public final boolean adaptiveSupported;
    public final int[] trackSupport;
    public final boolean[] selected;

    public TrackGroup2(TrackGroup mediaTrackGroup, boolean adaptiveSupported, int[] trackSupport, boolean[] trackSelected) {
        this.length = mediaTrackGroup.length;
        this.mediaGroup = mediaTrackGroup;
        this.group = mediaTrackGroup;
        this.trackGroup = mediaTrackGroup;
        this.info = mediaTrackGroup;
        this.adaptiveSupported = adaptiveSupported;
        this.trackSupport = trackSupport.clone();
        this.selected = trackSelected.clone();
    }

    public int getType() {
        return mediaGroup.type;
    }

    public TrackFormat getFormat(int trackIndex) {
        return mediaGroup.getFormat(trackIndex);
    }

    public TrackFormat format(int trackIndex) {
        return getFormat(trackIndex);
    }

    /** FORMAT_HANDLED (4) counts as supported. */
    public boolean isTrackSupported(int trackIndex) {
        return trackSupport[trackIndex] == 4;
    }

    public boolean isSupported(int trackIndex) {
        return isTrackSupported(trackIndex);
    }

    public boolean isSelected(int trackIndex) {
        return selected[trackIndex];
    }

    public boolean isSelected() {
        for (boolean b : selected) {
            if (b) {
                return true;
            }
        }
        return false;
    }
}
