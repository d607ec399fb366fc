/*
 * Pairs a display label with the entry at trackGroupIndex in tracks.a and an index into that
 * entry. The groupIndex field holds the trackIndex argument, not trackGroupIndex.
 */
package app.playerui;

import L.d0_2;
import L.e0_2;

public final class TrackItem {
    public final String label;
    public final int groupIndex;
    public final d0_2 trackInfo;

    public TrackItem(e0_2 tracks, int trackGroupIndex, int trackIndex, String label) {
        this.trackInfo = (d0_2) tracks.a.get(trackGroupIndex);
        this.groupIndex = trackIndex;
        this.label = label;
    }
}
