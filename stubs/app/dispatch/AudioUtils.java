// Stand-in for Media3's Util (androidx.media3.common.util.Util), imported here as app.dispatch.AudioUtils: the SDK
// level (under both names the callers use) and post (run at once when already on the handler's thread).
package app.dispatch;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class AudioUtils {
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    public static final int sdkInt = SDK_INT;

    private AudioUtils() {
    }

    public static boolean post(Handler handler, Runnable runnable) {
        Looper looper = handler.getLooper();
        if (!looper.getThread().isAlive()) {
            return false;
        }
        if (looper == Looper.myLooper()) {
            runnable.run();
            return true;
        }
        return handler.post(runnable);
    }
}
