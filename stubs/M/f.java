// Stand-in for the frame-rate check of Media3's video utilities (a frame rate counts as known when it is a
// positive finite number), referenced here as M.f: w(frameRate) is that check; app.ui.FrameRateMeter calls it on a
// format's frame rate (-1 when the format sets none) and on its own estimate.
package M;

public final class f {
    private f() {
    }

    public static boolean w(float frameRate) {
        return frameRate > 0 && !Float.isInfinite(frameRate) && !Float.isNaN(frameRate);
    }
}
