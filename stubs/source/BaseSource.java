// Stand-in for Media3's BaseMediaSource (androidx.media3.exoplayer.source.BaseMediaSource), imported here as
// source.BaseSource (see source.MediaSource). refreshSourceInfo keeps the timeline the source reports.
package source;

public abstract class BaseSource implements MediaSource {
    public media.TimerHandle timeline;

    protected void refreshSourceInfo(media.TimerHandle timeline) {
        this.timeline = timeline;
    }
}
