/*
 * Forwards MediaPlayer video-size changes, with the player and its new width and height, to one of
 * two static handlers. kind 0 casts thisRef to jw for jw.a, and any other kind casts it to ts for
 * ts.a.
 */
package app.dispatch2;

import android.media.MediaPlayer;

import com.inmobi.media.jw;
import com.inmobi.media.ts;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final int kind;
    public final Object thisRef;

    public VideoSizeListener(Object obj, int i) {
        this.kind = i;
        this.thisRef = obj;
    }

    @Override public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i2) {
        switch (kind) {
            case 0:
                jw.a((jw) this.thisRef, mediaPlayer, i, i2);
                return;
            default:
                ts.a((ts) this.thisRef, mediaPlayer, i, i2);
                return;
        }
    }
}
