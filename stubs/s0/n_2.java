// Stand-in for Media3's Extractor, referenced here as s0.n_2; same type as extractor.MediaTrack.
package s0;

public interface n_2 extends extractor.MediaTrack {
}
