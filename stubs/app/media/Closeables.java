// Stand-in for two small helpers the first commit reaches under app.media.Closeables: the ExoPlayer.Builder
// renderers-factory supplier (create = new DefaultRenderersFactory(context)) and Guava's
// Preconditions.checkPositionIndexes (checkRange).
package app.media;

import android.content.Context;

public class Closeables {
    public static app.player.BaseRenderersFactory create(Context context) {
        return new app.player.BaseRenderersFactory(context);
    }

    public static void checkRange(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("start " + start + ", end " + end + ", size " + size);
        }
    }
}
