// Stand-in for Media3's TrackOutput, imported here as extractor.TrackSink (see app.extractor.SampleWriter).
package extractor;

public interface TrackSink extends app.extractor.SampleWriter {
}
