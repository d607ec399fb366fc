// Stand-in for Media3's DefaultMediaSourceFactory, referenced here as k0.q_2: makes, for an item, a source that
// plays the item through the factory's DataSource.Factory (when it was given one); g keeps a transfer listener and
// c(factory) sets the subtitle parser factory, kept in field c. The extractors factory (an
// extractor.MediaSourceListener) is kept; nothing is demuxed.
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
        final Object factory = dataSourceFactory;
        return new E_2() {
            @Override
            public media.LoadResult getMediaItem() {
                return mediaItem;
            }

            @Override
            public Object getDataSourceFactory() {
                return factory;
            }

            /** Nothing is demuxed or decoded, so this source makes no periods. */
            @Override
            public app.source.MediaPeriod createPeriod(app.source.Patterns id, app.upstream.StallTimer allocator,
                                                       long startPositionUs) {
                throw new UnsupportedOperationException("media periods are not created: nothing is decoded");
            }

            @Override
            public void releasePeriod(app.source.MediaPeriod mediaPeriod) {
            }
        };
    }
}
