// Stand-in for Media3's TrackOutput, referenced here as s0.F_2 (b = sampleData(data, length, flags)).
package s0;

public interface F_2 extends app.extractor.SampleWriter {
    default void b(O.u_2 data, int length, int flags) {
        sampleData(data, length, flags);
    }
}
