// Stand-in for Media3's DefaultMediaSourceFactory, referenced here as k0.q_2: makes, for an item, a source whose
// period (k0.ProgressiveMediaPeriod) loads the item through the factory's DataSource.Factory (when it was given one)
// and its extractors factory (an extractor.MediaSourceListener); g keeps a transfer listener and c(factory) sets the
// subtitle parser factory, kept in field c.
package k0;

public class q_2 implements B_2 {
    public final Object dataSourceFactory;
    public final Object extractorsFactory;
    public Object transferListener;
    public d0.v_2 c;

    public q_2() {
        this(null);
    }

    /** dataSourceFactory: an R.g_2 (DataSource.Factory) the sources load through. */
    public q_2(Object dataSourceFactory) {
        this(dataSourceFactory, null);
    }

    /** DefaultMediaSourceFactory(DataSource.Factory, ExtractorsFactory). */
    public q_2(Object dataSourceFactory, Object extractorsFactory) {
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }

    public q_2 g(Object transferListener) {
        this.transferListener = transferListener;
        return this;
    }

    @Override
    public B_2 c(d0.v_2 option) {
        this.c = option;
        return this;
    }

    @Override
    public E_2 e(L.D_2 mediaItem) {
        return new Source(mediaItem);
    }

    /** The source of one item: its period reads the item through the factory's DataSource.Factory (else through
     *  the player's, which the player sets in fallbackFactory) and the extractors factory. */
    public final class Source extends E_2 {
        public final L.D_2 mediaItem;
        public R.g_2 fallbackFactory;
        public ProgressiveMediaPeriod period;

        Source(L.D_2 mediaItem) {
            this.mediaItem = mediaItem;
        }

        @Override
        public media.LoadResult getMediaItem() {
            return mediaItem;
        }

        @Override
        public Object getDataSourceFactory() {
            return dataSourceFactory;
        }

        @Override
        public app.source.MediaPeriod createPeriod(app.source.Patterns id, app.upstream.StallTimer allocator,
                                                   long startPositionUs) {
            period = new ProgressiveMediaPeriod(dataSourceFactory instanceof R.g_2 ? (R.g_2) dataSourceFactory
                    : fallbackFactory, mediaItem.stream.uri, extractorsFactory, allocator);
            period.transferListener = transferListener;
            return period;
        }

        @Override
        public void releasePeriod(app.source.MediaPeriod mediaPeriod) {
            if (mediaPeriod instanceof ProgressiveMediaPeriod) {
                ((ProgressiveMediaPeriod) mediaPeriod).release();
            }
        }
    }
}
