/*
 * Keeps a TextView only through a WeakReference, alongside a label and hint, so holding it does
 * not keep the view reachable.
 */
package app.ui;

import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class LabelHolder {
    public final WeakReference view;
    public final String label;
    public final String hint;

    public LabelHolder(TextView textView, String str, String str2) {
        this.view = new WeakReference(textView);
        this.label = str;
        this.hint = str2;
    }
}
