// Stand-in for Media3's MediaSource.MediaPeriodId, imported here as source.MediaPeriodKey (see app.source.MediaPeriodId).
package source;

public class MediaPeriodKey extends PeriodId {
    public MediaPeriodKey(Object periodUid, long windowSequenceNumber) {
        super(periodUid, windowSequenceNumber);
    }
}
