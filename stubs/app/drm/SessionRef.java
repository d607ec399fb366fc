// Stand-in for two small Media3 holders that the first commit imports under one name, app.drm.SessionRef: a
// DrmSession reference (replace, getCryptoConfig, getError; with no DRM in use nothing is held) and
// DefaultAudioSink's AudioDeviceInfoApi23 (value = the AudioDeviceInfo).
package app.drm;

import android.media.AudioDeviceInfo;

public class SessionRef {
    public final AudioDeviceInfo value;
    private final Object cryptoConfig;
    private final Exception error;

    public SessionRef(AudioDeviceInfo device) {
        this.value = device;
        this.cryptoConfig = null;
        this.error = null;
    }

    public SessionRef(Object cryptoConfig, Exception error) {
        this.value = null;
        this.cryptoConfig = cryptoConfig;
        this.error = error;
    }

    /** Swaps one session reference for another (acquire/release are no-ops without DRM). */
    public static void replace(SessionRef previous, SessionRef next) {
    }

    public Object getCryptoConfig() {
        return cryptoConfig;
    }

    public Exception getError() {
        return error;
    }
}
