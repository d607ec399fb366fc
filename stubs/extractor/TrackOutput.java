// Stand-in for Media3's ExtractorOutput, imported here as extractor.TrackOutput (see app.extractor.TrackOutput);
// its tracks are app.extractor.SampleWriter (Media3's TrackOutput).
package extractor;

public interface TrackOutput extends app.extractor.TrackOutput {
}
