// Stand-in for Media3's TrackOutput, referenced here as s0.F_2 (b = sampleData(data, length, flags), a = sampleMetadata).
package s0;

public interface F_2 extends app.extractor.SampleWriter {
    default void b(O.u_2 data, int length, int flags) {
        sampleData(data, length, flags);
    }

    default void a(long timeUs, int flags, int size, int offset, app.extractor.SampleCrypto cryptoData) {
        sampleMetadata(timeUs, flags, size, offset, cryptoData);
    }
}
