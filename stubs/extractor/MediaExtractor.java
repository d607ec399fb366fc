// Stand-in for Media3's DefaultExtractorsFactory (androidx.media3.extractor.DefaultExtractorsFactory), imported here
// as extractor.MediaExtractor. Nothing is demuxed, so it makes no extractors.
package extractor;

import android.net.Uri;

import java.util.Map;

public class MediaExtractor {
    public MediaExtractor() {
    }

    public synchronized MediaTrack[] createTracks() {
        return new MediaTrack[0];
    }

    public synchronized MediaTrack[] createTracksFor(Uri uri, Map responseHeaders) {
        return createTracks();
    }
}
