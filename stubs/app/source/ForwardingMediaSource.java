// Stand-in for Media3's WrappingMediaSource (androidx.media3.exoplayer.source.WrappingMediaSource), imported here as
// app.source.ForwardingMediaSource. It plays its child's item and makes its child's periods; when the child
// reports a timeline, prepareSourceInternal(timeline) is called (onChildSourceInfoRefreshed in Media3; the first
// commit's subclass overrides it under this name). post runs a task on the source's own thread.
package app.source;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class ForwardingMediaSource extends k0.E_2 implements source.SourceListener {
    public final FileAgeKeyExtractor mediaSource;
    private Handler handler;

    public ForwardingMediaSource(FileAgeKeyExtractor mediaSource) {
        this.mediaSource = mediaSource;
    }

    @Override
    public media.LoadResult getMediaItem() {
        return mediaSource.getMediaItem();
    }

    @Override
    public Object getDataSourceFactory() {
        return mediaSource.getDataSourceFactory();
    }

    /** Starts listening to the child: its timelines come back through prepareSourceInternal. */
    public void prepareChildSource() {
        mediaSource.prepareSource(this);
    }

    @Override
    public void onSourceUpdated(source.BaseSource source, media.TimerHandle timeline) {
        if (timeline instanceof app.common.TimerHandle) {
            prepareSourceInternal((app.common.TimerHandle) timeline);
        } else {
            refreshSourceInfo(timeline);
        }
    }

    public void prepareSourceInternal(app.common.TimerHandle timeline) {
        refreshSourceInfo(timeline);
    }

    @Override
    public MediaPeriod createPeriod(Patterns id, app.upstream.StallTimer allocator, long startPositionUs) {
        return mediaSource.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        mediaSource.releasePeriod(mediaPeriod);
    }

    @Override
    public void releaseSource(source.SourceListener caller) {
        super.releaseSource(caller);
        if (released) {
            mediaSource.releaseSource(this);
            synchronized (this) {
                if (handler != null) {
                    handler.getLooper().quitSafely();
                    handler = null;
                }
            }
        }
    }

    public final void post(Runnable task) {
        Handler h;
        synchronized (this) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread("MediaSource");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            h = handler;
        }
        h.post(task);
    }
}
