package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import pe.allerix.iptv.MainActivity;

/**
 * Binds a loaded poster on the UI thread (MediaUiTask mode 1). Kind 1 sets the bitmap only while
 * the view still shows the same key; the work is ImageLoadTask's.
 */
public final class ImageBindTask implements Runnable {
    public final MainActivity activity;
    public final String key;
    public final ImageView view;
    public final Bitmap bitmap;
    public final int kind;

    public ImageBindTask(MainActivity activity, String key, ImageView view, Bitmap bitmap, int kind) {
        this.activity = activity;
        this.key = key;
        this.view = view;
        this.bitmap = bitmap;
        this.kind = kind;
    }

    @Override
    public final void run() {
        new ImageLoadTask(activity, key, view, bitmap, kind).run();
    }
}
