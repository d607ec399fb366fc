/*
 * Immutable holder that pairs a TrackGroup2 with an index and a TrackFormat; it does nothing
 * beyond its constructor.
 */
package app.ui;

import app.format.TrackFormat;
import media.TrackGroup2;

public final class SlotEntry {

    public final TrackGroup2 trackGroup;

    public final int index;

    public final TrackFormat format;

    public SlotEntry(TrackGroup2 trackGroup, int index, TrackFormat format) {
        this.trackGroup = trackGroup;
        this.index = index;
        this.format = format;
    }
}
