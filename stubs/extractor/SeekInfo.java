// Stand-in for Media3's SeekMap (androidx.media3.extractor.SeekMap), imported here as extractor.SeekInfo.
package extractor;

public interface SeekInfo {
    boolean isSeekable();

    long getDurationUs();

    /** A stream that can't be sought, of unknown duration. */
    SeekInfo UNSEEKABLE = new SeekInfo() {
        @Override
        public boolean isSeekable() {
            return false;
        }

        @Override
        public long getDurationUs() {
            return -9223372036854775807L;
        }
    };
}
