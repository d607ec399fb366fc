// Stand-in for the API 26 helper of Media3's AudioFocusRequestCompat, imported here as app.compat.PortalSources:
// a platform AudioFocusRequest.Builder for the focus gain.
package app.compat;

import android.media.AudioFocusRequest;

public final class PortalSources {
    private PortalSources() {
    }

    public static AudioFocusRequest.Builder newFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }
}
