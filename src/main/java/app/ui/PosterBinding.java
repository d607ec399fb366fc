/*
 * Holds a title, a source URL, the item's poster URL and a weak reference to the target ImageView,
 * so the binding does not keep the view alive.
 */
package app.ui;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class PosterBinding {
    public final String title;
    public final String sourceUrl;
    public final String posterUrl;
    public final Channel item;
    public final WeakReference imageView;

    public PosterBinding(String title, String sourceUrl, Channel item, ImageView imageView) {
        this.title = title;
        this.sourceUrl = sourceUrl;
        // A null item gives an empty poster URL.
        this.posterUrl = item == null ? "" : item.posterUrl;
        this.item = item;
        this.imageView = new WeakReference<>(imageView);
    }
}
