/*
 * Delivers an already decoded Bitmap to an ImageView. The bitmap is set only while the activity is
 * neither finishing nor destroyed and the view's tag still equals the image URL. Every kind runs
 * the same check and set, and any Throwable is swallowed, so a failed set never reaches the
 * caller.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import pe.allerix.iptv.MainActivity;

public final class ImageLoadTask implements Runnable {
    /**
     * Selects a switch branch; all four branches behave alike.
     */
    public final int kind;

    public final MainActivity activity;
    public final String imageUrl;
    public final ImageView imageView;
    public final Bitmap bitmap;

    /**
     * Captures everything run needs, so nothing is read from the activity until run executes.
     */
    public ImageLoadTask(MainActivity activity, String imageUrl, ImageView imageView, Bitmap bitmap, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Activity act = activity;
        Bitmap bmp = bitmap;
        ImageView view = imageView;
        String url = imageUrl;
        switch (kind) {
            case 0: {
                String[] strArr = MainActivity.stringTable;
                try {
                    // Skip if the view was reused for another image meanwhile.
                    if (act.isFinishing() || act.isDestroyed() || !url.equals(String.valueOf(view.getTag())))
                        return;
                    view.setImageBitmap(bmp);
                } catch (Throwable ignored) {
                }
                return;
            }
            case 1: {
                String[] strArr = MainActivity.stringTable;
                try {
                    if (act.isFinishing() || act.isDestroyed() || !url.equals(String.valueOf(view.getTag())))
                        return;
                    view.setImageBitmap(bmp);
                } catch (Throwable ignored) {
                }
                return;
            }
            case 2: {
                String[] strArr = MainActivity.stringTable;
                try {
                    if (act.isFinishing() || act.isDestroyed() || !url.equals(String.valueOf(view.getTag())))
                        return;
                    view.setImageBitmap(bmp);
                } catch (Throwable ignored) {
                }
                return;
            }
            default: {
                String[] strArr = MainActivity.stringTable;
                try {
                    if (act.isFinishing() || act.isDestroyed() || !url.equals(String.valueOf(view.getTag())))
                        return;
                    view.setImageBitmap(bmp);
                } catch (Throwable ignored) {
                }
                return;
            }
        }
    }
}
