// Stand-in for Media3's MediaSource.MediaPeriodId, referenced here as k0.C_2 (see app.source.MediaPeriodId).
package k0;

public class C_2 extends source.MediaPeriodKey {
    public C_2(Object periodUid, long windowSequenceNumber) {
        super(periodUid, windowSequenceNumber);
    }
}
