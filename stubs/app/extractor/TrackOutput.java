// Stand-in for Media3's ExtractorOutput (androidx.media3.extractor.ExtractorOutput), imported here as
// app.extractor.TrackOutput; extractor.TrackOutput extends it.
package app.extractor;

public interface TrackOutput {
    SampleWriter track(int id, int type);

    void endTracks();

    void seekMap(extractor.SeekInfo seekMap);
}
