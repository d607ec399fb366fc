/*
 * Wraps one MainActivity reference in an immutable holder object.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;

public final class ActivityHolder {

    public final MainActivity activity;

    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
