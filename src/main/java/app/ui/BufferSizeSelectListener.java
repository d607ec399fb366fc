/*
 * Saves the buffer length picked in a spinner to the activity, mapping the spinner position to
 * seconds through bufferValues. The toast is suppressed for the spinner's first selection callback
 * and whenever the value does not change.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import pe.allerix.iptv.MainActivity;

/**
 * Buffer length spinner listener. Stores the chosen value; the initial
 * selection shows no message, a later change shows one.
 */
public final class BufferSizeSelectListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final int[] bufferValues;
    /**
     * Starts true, so the selection callback fired when the spinner is first set up is silent; any
     * call clears it.
     */
    public boolean ignoreFirst;

    public BufferSizeSelectListener(MainActivity activity, int[] bufferValues) {
        this.activity = activity;
        this.bufferValues = bufferValues;
        ignoreFirst = true;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        int previous = activity.getBufferSeconds();
        // The position is clamped to 0..6, so bufferValues needs at least seven entries. For
        // example, a position of 9 reads bufferValues[6].
        int seconds = bufferValues[Math.max(0, Math.min(6, position))];
        activity.setBufferSeconds(seconds);
        // The value is stored before this check, so a silent first callback still updates the
        // activity. A negative value gets the automatic-buffer message below.
        if (ignoreFirst || previous == seconds) {
            ignoreFirst = false;
            return;
        }
        ignoreFirst = false;
        activity.showToast(seconds < 0
                ? "Automatski buffer uklju\u010den"
                : ("Buffer " + seconds + " s \u2022 primjenjuje se pri punjenju, do limita memorije"));
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
