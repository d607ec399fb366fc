// Stand-in for Media3's MediaSource.MediaPeriodId, imported here as source.PeriodId (see app.source.MediaPeriodId).
package source;

public class PeriodId extends app.source.Patterns {
    public PeriodId(Object periodUid, long windowSequenceNumber) {
        super(periodUid, windowSequenceNumber);
    }

    /** The same period id with another period uid. */
    public PeriodId copyWithUid(Object newPeriodUid) {
        return new PeriodId(newPeriodUid, windowSequenceNumber);
    }
}
