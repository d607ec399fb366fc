// Stand-in for Media3's MediaSource.MediaSourceCaller, imported here as source.SourceListener.
package source;

public interface SourceListener {
    void onSourceUpdated(BaseSource source, media.TimerHandle timeline);
}
