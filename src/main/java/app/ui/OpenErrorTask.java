/*
 * Runnable that shows a message, chosen by mode and target type. Modes 0 to 3 toast a fixed
 * "cannot open" prefix plus the path, through the activity held by a PlayerCallback (0, 3) or a
 * ResultCallback (1, 2); the prefixes differ for a general item, an episode and an external
 * player. Mode 4 and any other mode put the text itself into a status view of the web playlist
 * editor or the purchase screen, and do nothing once that screen is stopped or destroyed. The
 * target must have the type its mode expects, or the cast throws.
 */
package app.ui;

import pe.allerix.iptv.MainActivity;
import pe.allerix.iptv.PlaylistWebEditorV144;
import pe.allerix.iptv.PurchaseActivityV124;

public final class OpenErrorTask implements Runnable {
    public final int mode;
    public final String path;
    public final Object target;

    public OpenErrorTask(String path, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.path = path;
    }

    @Override
    public final void run() {
        String str = this.path;
        Object obj = this.target;
        switch (this.mode) {
            case 0: {
                PlayerCallback callback = (PlayerCallback) obj;
                String message = "Ne mogu otvoriti: " + str;
                String[] strings = MainActivity.stringTable;
                callback.activity.showToast(message);
                return;
            }
            case 1: {
                ResultCallback resultCallback = (ResultCallback) obj;
                String message = "Ne mogu otvoriti: " + str;
                String[] strings = MainActivity.stringTable;
                resultCallback.activity.showToast(message);
                return;
            }
            case 2: {
                ResultCallback callback = (ResultCallback) obj;
                String message = "Ne mogu otvoriti epizodu: " + str;
                String[] strings = MainActivity.stringTable;
                callback.activity.showToast(message);
                return;
            }
            case 3: {
                PlayerCallback callback = (PlayerCallback) obj;
                String message = "Ne mogu otvoriti vanjski player: " + str;
                String[] strings = MainActivity.stringTable;
                callback.activity.showToast(message);
                return;
            }
            case 4:
                PlaylistWebEditorV144 playlistWebEditorV144 = (PlaylistWebEditorV144) obj;
                // The flag check keeps a late callback from writing to the view after the editor
                // has stopped.
                if (!playlistWebEditorV144.stopped) {
                    playlistWebEditorV144.statusView.setText(str);
                    return;
                }
                return;
            default:
                PurchaseActivityV124 purchaseActivityV124 = (PurchaseActivityV124) obj;
                // Same guard for the purchase screen once it is destroyed.
                if (!purchaseActivityV124.destroyed) {
                    purchaseActivityV124.statusView.setText(str);
                    return;
                }
                return;
        }
    }
}
