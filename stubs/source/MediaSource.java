// Stand-in for Media3's MediaSource interface (androidx.media3.exoplayer.source.MediaSource), imported here as
// source.MediaSource. source.BaseSource, app.source.FileAgeKeyExtractor, k0.E_2 and app.source.ForwardingMediaSource
// build on it in that order. The player plays a source's media item.
package source;

public interface MediaSource {
    media.LoadResult getMediaItem();
}
