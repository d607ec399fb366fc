// Stand-in for Media3's Extractor (androidx.media3.extractor.Extractor), imported here as extractor.MediaTrack (the
// first commit's app.extractor.MediaTrack import in MpegExtractorWrapper is pointed here). read returns 0 (continue),
// 1 (seek to the position holder's position) or -1 (end of input).
package extractor;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public interface MediaTrack {
    boolean sniff(app.extractor.ExtractorInput input);

    void init(app.extractor.TrackOutput output);

    int read(app.extractor.ExtractorInput input, app.format.PositionHolder seekPosition) throws IOException;

    void seek(long position, long timeUs);

    void release();

    default MediaTrack getUnderlyingImplementation() {
        return this;
    }

    default List getSniffFailureDetails() {
        return Collections.EMPTY_LIST;
    }
}
