/*
 * Forwards each layout change of the view it is attached to into MainActivity.onViewLayoutChanged,
 * ignoring all eight reported bounds.
 */
package app.ui;

import android.view.View;

import pe.allerix.iptv.MainActivity;

public final class LayoutChangeListener
implements View.OnLayoutChangeListener {
    public final int mode;
    public final MainActivity activity;

    public LayoutChangeListener(MainActivity main, int n) {
        this.mode = n;
        this.activity = main;
    }

    @Override
    public final void onLayoutChange(View view, int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        MainActivity main = this.activity;
        // Mode 0 and every other mode end in the same call, so the mode value does not change what
        // happens.
        switch (this.mode) {
            case 0: {
                String[] strings = MainActivity.stringTable;
                main.onViewLayoutChanged();
                return;
            }
        }
        String[] strings = MainActivity.stringTable;
        main.onViewLayoutChanged();
    }
}
