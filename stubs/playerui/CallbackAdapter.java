// Stand-in for Media3's PlayerView.SurfaceSyncGroupCompatV34 (androidx.media3.ui.PlayerView), which the
// first commit reaches as CallbackAdapter (a name it also gives to the app's app.adapter.CallbackAdapter):
// syncGroup = the surface sync group made while the surface view is being synced.
package playerui;

import android.window.SurfaceSyncGroup;

public class CallbackAdapter {
    public SurfaceSyncGroup syncGroup;

    public CallbackAdapter() {
    }
}
