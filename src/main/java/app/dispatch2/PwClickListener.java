/*
 * Click listener that passes the clicked view and a stored pw instance to pw.a when mode is 0, and
 * to pw.b for all other modes.
 */
package app.dispatch2;

import android.view.View;

import com.inmobi.media.pw;

public final class PwClickListener implements View.OnClickListener {
    public final int mode;

    public final pw target;

    public PwClickListener(pw target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public final void onClick(View view) {
        switch (mode) {
            case 0:
                pw.a(target, view);
                break;

            default:
                pw.b(target, view);
                break;
        }
    }
}
