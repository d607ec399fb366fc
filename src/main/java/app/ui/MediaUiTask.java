/*
 * Runs one step of MainActivity's media browser work, chosen by mode. Mode 0 shows a loaded list,
 * mode 1 loads a poster into the caches, mode 2 loads a thumbnail away from the UI thread, mode 3
 * binds that thumbnail on the UI thread, and any other mode fills a detail panel. The five Object
 * slots carry different values per mode and are cast back in run, so the constructor used must
 * match the mode. Mode 2 builds a mode 3 task and posts it with runOnUiThread; mode 3 can hand
 * work back to imageExecutor when no bitmap was found; mode 1 posts an ImageBindTask. Bitmaps
 * found in modes 1 and 2 go into activity.bitmapCache under the given cache key.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.background.net.BackupManager;
import pe.allerix.iptv.MainActivity;
import tasks.IndexedTask;

public final class MediaUiTask implements Runnable {

    public final int mode;

    public final MainActivity activity;

    /**
     * The slots are reused per mode. Mode 0 holds session key, type, label, item list and cache
     * file. Mode 1 holds poster key, url, cache key, Channel and ImageView. Mode 2 holds cache
     * key, active flag, file loader, ImageView and completion Runnable. Mode 3 holds cache key,
     * ImageView, bitmap, active flag and Runnable. Other modes hold title view, Channel, year
     * view, detail view and poster view.
     */
    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    public final Object fifth;

    /**
     * General constructor that stores the slots in order; mode 2 uses it to build its mode 3
     * follow-up.
     */
    public MediaUiTask(MainActivity activity, Object first, Object second, Object third, Object fourth, Object fifth, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                // Shows the loaded media list if the browser still shows the same screen
                File cacheFile = (File) fifth;
                // A result is dropped if it belongs to an older session key, or if the screen is
                // no longer media_browser_ followed by the type; for example, type movie must
                // match media_browser_movie.
                if (((String) first).equals(activity.getSessionKey())) {
                    String type = (String) second;
                    if ("media_browser_".concat(type).equals(activity.currentScreen)) {
                        ArrayList items = (ArrayList) fourth;
                        String label = (String) third;
                        // A non-empty list clears the content container, then adds the header and
                        // the grouped items.
                        if (!items.isEmpty()) {
                            activity.contentContainer.removeAllViews();
                            activity.showMediaBrowserHeader(type, label);
                            activity.showMediaItems(type, label, MainActivity.groupMediaItems(type, items));
                        } else {
                            // An empty result deletes the cache file, ignoring any failure, and
                            // shows the empty browser view.
                            try {
                                cacheFile.delete();
                            } catch (Throwable unused) {
                            }
                            activity.showEmptyMediaBrowser(type, label);
                        }
                    }
                }
                return;
            }
            case 1: {
                String key = (String) first;
                Channel channel = (Channel) fourth;
                String url = (String) second;
                String cacheKey = (String) third;
                ImageView view = (ImageView) fifth;
                try {
                    // Sources are tried in order until one decodes: the poster file for key, a
                    // copy of the title's poster file, a copy of the downloaded image for url, and
                    // finally a fresh download through savePoster.
                    File file = activity.getPosterCacheFile(key);
                    Bitmap bitmap = file.exists() && file.length() > 0L ? BackupManager.decodeSampledBitmap(file) : null;
                    if (bitmap == null) {
                        // Reuse a poster already cached under the title's key
                        String altKey = MainActivity.posterKeyFor(channel.title);
                        // The alternate key is skipped when it is empty or equal to key, because
                        // then the copy would read the same file it writes.
                        if (!altKey.isEmpty() && !altKey.equals(key)) {
                            File altFile = activity.getPosterCacheFile(altKey);
                            if (altFile.exists() && altFile.length() > 0L) {
                                // Copies in 8 KiB chunks until read returns -1 or 0. Copy errors
                                // are ignored, and the target is decoded only if it ends up
                                // non-empty.
                                try (FileInputStream in = new FileInputStream(altFile);
                                     FileOutputStream out = new FileOutputStream(file)) {
                                    byte[] buffer = new byte[8192];
                                    while (true) {
                                        int read = in.read(buffer);
                                        if (read <= 0) {
                                            break;
                                        }
                                        out.write(buffer, 0, read);
                                    }
                                } catch (Throwable unused) {
                                }
                                if (file.exists() && file.length() > 0L) {
                                    bitmap = BackupManager.decodeSampledBitmap(file);
                                }
                            }
                        }
                    }
                    // The url-based steps and the directory trim run only when url is non-empty
                    // and the local files gave no bitmap.
                    if (bitmap == null && !url.isEmpty()) {
                        try {
                            File downloaded = activity.getDownloadedImageFile(url);
                            if (downloaded.exists() && downloaded.length() > 0L) {
                                try (FileInputStream in = new FileInputStream(downloaded);
                                     FileOutputStream out = new FileOutputStream(file)) {
                                    byte[] buffer = new byte[8192];
                                    while (true) {
                                        int read = in.read(buffer);
                                        if (read <= 0) {
                                            break;
                                        }
                                        out.write(buffer, 0, read);
                                    }
                                }
                                bitmap = BackupManager.decodeSampledBitmap(file);
                            }
                        } catch (Throwable unused) {
                        }
                        // When the downloaded copy was absent or did not decode, the image is
                        // fetched from the resolved url into the poster file.
                        if (bitmap == null) {
                            BackupManager.savePoster(activity.resolveImageUrl(url), file);
                            bitmap = BackupManager.decodeSampledBitmap(file);
                        }
                        // Keep the poster cache directory at most 48 MiB
                        BackupManager.trimDirectory(file.getParentFile(), 50331648L);
                    }
                    // A decoded bitmap is cached and then bound on the UI thread; if every source
                    // failed, nothing is posted.
                    if (bitmap != null) {
                        activity.bitmapCache.put(cacheKey, bitmap);
                        activity.runOnUiThread(new ImageBindTask(activity, cacheKey, view, bitmap, 1));
                    }
                } catch (Throwable unused) {
                }
                return;
            }
            case 2: {
                Callable fileLoader = (Callable) third;
                AtomicBoolean active = (AtomicBoolean) second;
                // Nothing is loaded once the active flag is cleared or the activity is finishing
                // or destroyed.
                if (active.get() && !activity.isFinishing() && !activity.isDestroyed()) {
                    LruCache cache = activity.bitmapCache;
                    String cacheKey = (String) first;
                    // The memory cache is checked first. The loader is called only on a miss, and
                    // its file is decoded only if it is a non-empty regular file.
                    Bitmap bitmap = (Bitmap) cache.get(cacheKey);
                    if (bitmap == null) {
                        try {
                            File file = (File) fileLoader.call();
                            if (file != null && file.isFile() && file.length() > 0L) {
                                bitmap = BackupManager.decodeSampledBitmap(file);
                            }
                        } catch (Exception unused) {
                        }
                    }
                    if (bitmap != null) {
                        cache.put(cacheKey, bitmap);
                    }
                    // A null bitmap is posted too, so mode 3 can decide whether to retry. The
                    // follow-up carries the cache key, view, bitmap, flag and Runnable in its
                    // first five slots.
                    activity.runOnUiThread(new MediaUiTask(activity, cacheKey, (ImageView) fourth, bitmap, active, (Runnable) fifth, 3));
                }
                return;
            }
            case 3: {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    ImageView view = (ImageView) second;
                    // Only bind if the view was not recycled for another item
                    if (((String) first).equals(String.valueOf(view.getTag()))) {
                        Bitmap bitmap = (Bitmap) third;
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        } else {
                            // With no bitmap, an IndexedTask carrying the same flag and Runnable
                            // is queued on imageExecutor, unless the executor is shut down.
                            ThreadPoolExecutor executor = activity.imageExecutor;
                            if (!executor.isShutdown()) {
                                executor.execute(new IndexedTask(27, activity, (AtomicBoolean) fourth, (Runnable) fifth));
                            }
                        }
                    }
                }
                return;
            }
            default: {
                Channel channel = (Channel) second;
                String title = channel.title;
                ((TextView) first).setText(title == null ? "" : title);
                String year = channel.year;
                ((TextView) third).setText(year != null && !year.trim().isEmpty() ? "Godina: " + channel.year : "");
                // details is used when present, falling back to info when it is null.
                activity.bindDetailText((TextView) fourth, channel.details != null ? channel.details : channel.info);
                ImageView view = (ImageView) fifth;
                // The old image is cleared before loadPoster, so a previous poster is not left on
                // the view.
                view.setImageDrawable(null);
                activity.loadPoster(view, channel);
                return;
            }
        }
    }

    /**
     * Mode 0 constructor: the label goes to the third slot and the item list to the fourth,
     * matching the casts in run.
     */
    public MediaUiTask(MainActivity activity, String sessionKey, String type, ArrayList items, String label, File cacheFile) {
        this.mode = 0;
        this.activity = activity;
        this.first = sessionKey;
        this.second = type;
        this.fourth = items;
        this.third = label;
        this.fifth = cacheFile;
    }

    /**
     * Mode 2 constructor; onDone is passed on to mode 3 and from there to any retry task.
     */
    public MediaUiTask(MainActivity activity, AtomicBoolean active, String cacheKey, Callable fileLoader, ImageView view, Runnable onDone) {
        this.mode = 2;
        this.activity = activity;
        this.second = active;
        this.first = cacheKey;
        this.third = fileLoader;
        this.fourth = view;
        this.fifth = onDone;
    }

    /**
     * Mode 1 constructor: url is stored in the second slot and the Channel in the fourth, matching
     * the casts in run.
     */
    public MediaUiTask(MainActivity activity, String key, Channel channel, String url, String cacheKey, ImageView view) {
        this.mode = 1;
        this.activity = activity;
        this.first = key;
        this.fourth = channel;
        this.second = url;
        this.third = cacheKey;
        this.fifth = view;
    }
}
