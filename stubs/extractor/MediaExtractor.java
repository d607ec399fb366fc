// Stand-in for Media3's DefaultExtractorsFactory (androidx.media3.extractor.DefaultExtractorsFactory), imported here
// as extractor.MediaExtractor. It makes the MPEG-TS extractor (extractor.TsExtractor), the one format the local
// server's streams use; it keeps the subtitle parser factory and the text transcoding flag it is given.
package extractor;

import android.net.Uri;

import java.util.Map;

public class MediaExtractor implements MediaSourceListener {
    public metadata.Metadata subtitleParserFactory;
    public boolean textTrackTranscodingEnabled;

    public MediaExtractor() {
    }

    @Override
    public synchronized void addMetadata(metadata.Metadata subtitleParserFactory) {
        this.subtitleParserFactory = subtitleParserFactory;
    }

    @Override
    public synchronized void setEnabled(boolean textTrackTranscodingEnabled) {
        this.textTrackTranscodingEnabled = textTrackTranscodingEnabled;
    }

    @Override
    public synchronized MediaTrack[] createTracks() {
        return new MediaTrack[] {new TsExtractor()};
    }

    @Override
    public synchronized MediaTrack[] createTracksFor(Uri uri, Map responseHeaders) {
        return createTracks();
    }
}
