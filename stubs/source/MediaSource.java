// Stand-in for Media3's MediaSource interface (androidx.media3.exoplayer.source.MediaSource), imported here as
// source.MediaSource. source.BaseSource, app.source.FileAgeKeyExtractor, k0.E_2 and app.source.ForwardingMediaSource
// build on it in that order. The player plays a source's media item.
package source;

public interface MediaSource {
    media.LoadResult getMediaItem();

    /** The DataSource.Factory (R.g_2) this source loads through, or null for the player's default. */
    default Object getDataSourceFactory() {
        return null;
    }

    app.source.MediaPeriod createPeriod(app.source.Patterns id, app.upstream.StallTimer allocator, long startPositionUs);

    void releasePeriod(app.source.MediaPeriod mediaPeriod);
}
