// Stand-in for Media3's TrackGroupArray (androidx.media3.exoplayer.source.TrackGroupArray), imported here as
// app.source.TrackGroups.
package app.source;

public class TrackGroups {
    public static final TrackGroups EMPTY = new TrackGroups();

    public final int length;
    private final media.TrackGroup[] groups;

    public TrackGroups(media.TrackGroup... groups) {
        this.groups = groups.clone();
        this.length = groups.length;
    }

    public media.TrackGroup get(int index) {
        return groups[index];
    }

    public int indexOf(media.TrackGroup group) {
        for (int i = 0; i < groups.length; i++) {
            // Matches by identity here; Media3 matches any equal group.
            if (groups[i] == group) {
                return i;
            }
        }
        return -1;
    }

    public boolean isEmpty() {
        return length == 0;
    }
}
