// Stand-in for Media3's SeekMap (androidx.media3.extractor.SeekMap), imported here as extractor.SeekInfo.
package extractor;

public interface SeekInfo {
    boolean isSeekable();

    long getDurationUs();
}
