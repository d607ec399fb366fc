package app.ui;

import pe.allerix.iptv.PlaylistWebEditorV144;

/**
 * Shows a status line on the UI thread. Kind 4 (the only kind used) is the web playlist editor's
 * status view; nothing is shown once the editor has stopped.
 */
public final class StatusMessageRunnable implements Runnable {
    public final String message;
    public final int kind;
    public final Object target;

    public StatusMessageRunnable(String message, int kind, Object target) {
        this.message = message;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (kind == 4) {
            PlaylistWebEditorV144 editor = (PlaylistWebEditorV144) target;
            if (!editor.stopped && editor.statusView != null) {
                editor.statusView.setText(message);
            }
        }
    }
}
