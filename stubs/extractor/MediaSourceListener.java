// Stand-in for Media3's ExtractorsFactory interface (androidx.media3.extractor.ExtractorsFactory),
// imported here as extractor.MediaSourceListener: addMetadata = setSubtitleParserFactory, setEnabled =
// experimentalSetTextTrackTranscodingEnabled, createTracks(For) = createExtractors. extractor.MediaExtractor
// implements it.
package extractor;

import android.net.Uri;

import java.util.Map;

public interface MediaSourceListener {
    void addMetadata(metadata.Metadata subtitleParserFactory);

    void setEnabled(boolean textTrackTranscodingEnabled);

    MediaTrack[] createTracks();

    MediaTrack[] createTracksFor(Uri uri, Map responseHeaders);
}
