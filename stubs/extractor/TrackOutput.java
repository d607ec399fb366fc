// Stand-in for Media3's ExtractorOutput, imported here as extractor.TrackOutput (see app.extractor.TrackOutput).
package extractor;

public interface TrackOutput extends app.extractor.TrackOutput {
    @Override
    TrackSink track(int id, int type);
}
