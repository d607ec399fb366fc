// Stand-in for Media3's MediaSource.MediaPeriodId (androidx.media3.exoplayer.source.MediaSource.MediaPeriodId),
// imported here as app.source.MediaPeriodId. app.source.Patterns, source.PeriodId, source.MediaPeriodKey and
// k0.C_2 extend it in that order.
package app.source;

public class MediaPeriodId {
    public final Object periodUid;
    public final long windowSequenceNumber;
    public final int adGroupIndex;
    public final int adIndexInAdGroup;
    public final int nextAdGroupIndex;

    public MediaPeriodId(Object periodUid, long windowSequenceNumber) {
        this(periodUid, -1, -1, windowSequenceNumber, -1);
    }

    public MediaPeriodId(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber,
                         int nextAdGroupIndex) {
        this.periodUid = periodUid;
        this.adGroupIndex = adGroupIndex;
        this.adIndexInAdGroup = adIndexInAdGroup;
        this.windowSequenceNumber = windowSequenceNumber;
        this.nextAdGroupIndex = nextAdGroupIndex;
    }

    public boolean isAd() {
        return adGroupIndex != -1;
    }

    /**
     * Always builds a new id here, unlike Media3, which hands back this same id when newPeriodUid
     * equals the current period uid.
     */
    public MediaPeriodId copyWithPeriodUid(Object newPeriodUid) {
        return new MediaPeriodId(newPeriodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber, nextAdGroupIndex);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaPeriodId)) {
            return false;
        }
        MediaPeriodId other = (MediaPeriodId) o;
        return java.util.Objects.equals(periodUid, other.periodUid) && adGroupIndex == other.adGroupIndex
                && adIndexInAdGroup == other.adIndexInAdGroup && windowSequenceNumber == other.windowSequenceNumber
                && nextAdGroupIndex == other.nextAdGroupIndex;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(periodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber, nextAdGroupIndex);
    }
}
