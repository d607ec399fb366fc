// Stand-in for Media3's DefaultMediaSourceFactory (androidx.media3.exoplayer.source.DefaultMediaSourceFactory),
// imported here as source.ExtractorSourceFactory: a media source factory (k0.q_2) that keeps its context and
// extractors factory.
package source;

import android.content.Context;

public class ExtractorSourceFactory extends k0.q_2 {
    public final Context context;
    public final extractor.MediaExtractor extractorsFactory;

    public ExtractorSourceFactory(Context context, extractor.MediaExtractor extractorsFactory) {
        this.context = context;
        this.extractorsFactory = extractorsFactory;
    }
}
