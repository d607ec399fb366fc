// Stand-in for Media3's TrackOutput (androidx.media3.extractor.TrackOutput), imported here as
// app.extractor.SampleWriter (license.LicenseClient pointed here from extractor.TrackSink).
package app.extractor;

import java.io.IOException;

public interface SampleWriter {
    void format(app.format.TrackFormat format);

    int sampleDataFromInput(app.format.DataInput input, int length, boolean allowEndOfInput) throws IOException;

    void sampleData(app.dispatch.ParsableBytes data, int length, int flags);

    void sampleMetadata(long timeUs, int flags, int size, int offset, SampleCrypto cryptoData);

    default void setFirstSampleTimestamp(long firstSampleTimestampUs) {
    }
}
