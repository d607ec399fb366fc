/*
 * Keeps string-keyed bitmaps in an LruCache whose size limit is measured in bitmap allocation
 * bytes.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache(int size) {
        super(size);
    }

    @Override
    public final int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }
}
