/*
 * Holds the LocalMediaActivity passed at construction as a LocalListener and declares no methods
 * of its own.
 */
package app.ui;

import pe.allerix.iptv.LocalMediaActivity;
import app.playerui.LocalListener;

public final class LocalMediaCallback implements LocalListener {

    public final LocalMediaActivity activity;

    public LocalMediaCallback(LocalMediaActivity activity) {
        this.activity = activity;
    }
}
