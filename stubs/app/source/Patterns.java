// Stand-in for Media3's MediaSource.MediaPeriodId, imported here as app.source.Patterns (see app.source.MediaPeriodId).
package app.source;

public class Patterns extends MediaPeriodId {
    public Patterns(Object periodUid, long windowSequenceNumber) {
        super(periodUid, windowSequenceNumber);
    }

    public Patterns(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber,
                    int nextAdGroupIndex) {
        super(periodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber, nextAdGroupIndex);
    }
}
