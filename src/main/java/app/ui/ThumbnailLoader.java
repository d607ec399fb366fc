/*
 * Kind 0 decodes a cached thumbnail file, or downloads and saves the image when no usable bitmap
 * comes from the cache, then trims the cache directory. It stores the bitmap in the activity's
 * memory cache and posts an ImageLoadTask to show it. If anything throws, it posts itself as kind
 * 1 on the UI thread. Kind 1 loads fallbackUrl into the view, but only while the activity is alive
 * and the view's tag still equals the original url.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

import app.background.net.BackupManager;
import pe.allerix.iptv.MainActivity;

/** Disk-cache thumbnail loader; falls back to another image on failure. */
public final class ThumbnailLoader implements Runnable {
    public final int kind;
    public final MainActivity a;
    public final String url;
    public final ImageView target;
    public final String fallbackUrl;

    public ThumbnailLoader(MainActivity activity, String url, ImageView target, String fallbackUrl, int kind) {
        this.kind = kind;
        this.a = activity;
        this.url = url;
        this.target = target;
        this.fallbackUrl = fallbackUrl;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        switch (kind) {
            case 0:
                String url = this.url;
                ImageView image = this.target;
                String[] strings = MainActivity.stringTable;
                MainActivity activity = a;
                activity.getClass();
                try {
                    File file = activity.thumbnailFile(url);
                    // A zero-length cache file counts as a miss, so an empty file is fetched again
                    // rather than decoded.
                    if (file.exists() && file.length() > 0L) {
                        bitmap = BackupManager.decodeSampledBitmap(file);
                    }
                    // This branch also runs when the file exists but decoding returned null, so
                    // the cached copy is overwritten.
                    if (bitmap == null) {
                        BackupManager.saveArtwork(activity.imageSource(url), file);
                        bitmap = BackupManager.decodeSampledBitmap(file);
                        // Directory cap: 48 MiB when memory is low, else 96 MiB (96 × 1 048 576 =
                        // 100 663 296 bytes), enforced after each save.
                        BackupManager.trimDirectory(file.getParentFile(),
                                (activity.isLowMemory() ? 48L : 96L) * 1_048_576L);
                    }
                    if (bitmap != null) {
                        // The memory cache is trimmed before each insert. The view is not touched
                        // here; ImageLoadTask kind 2 applies the bitmap on the UI thread.
                        activity.trimImageCache();
                        activity.imageCache.put(url, bitmap);
                        activity.runOnUiThread(new ImageLoadTask(activity, url, image, bitmap, 2));
                    }
                } catch (Throwable ignored) {
                    // Catching Throwable covers errors as well as exceptions. The retry is skipped
                    // when fallbackUrl is empty or equals the url that just failed, so it cannot
                    // loop on the same image.
                    activity.trimImageCache();
                    String fallback = fallbackUrl;
                    if (!fallback.isEmpty() && !fallback.equals(url)) {
                        // The retry keeps the original url as the key for the tag check and passes
                        // fallbackUrl as the image to load.
                        activity.runOnUiThread(new ThumbnailLoader(activity, url, image, fallback, 1));
                    }
                }
                break;
            default:
                String token = this.url;
                ImageView view = target;
                String fallback = fallbackUrl;
                String[] strings2 = MainActivity.stringTable;
                MainActivity p = a;
                p.getClass();
                try {
                    // The tag check skips the fallback if the view has since been bound to another
                    // url, as in a reused list row; any error from loading is swallowed.
                    if (!p.isFinishing() && !p.isDestroyed()
                            && token.equals(String.valueOf(view.getTag()))) {
                        p.loadImage(view, fallback, null);
                    }
                } catch (Throwable ignored) {
                }
                break;
        }
    }
}
