// Stand-in for Media3's PlayerView (androidx.media3.ui.PlayerView), imported here as
// app.playerui.OverlayView. The implementation is app.playerui.E_2 (the same class under its other
// name).
package app.playerui;

import android.content.Context;

public class OverlayView extends E_2 {
    public OverlayView(Context context) {
        super(context);
    }
}
