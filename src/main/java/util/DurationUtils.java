package util;

import com.google.android.gms.internal.ads.p8;

import java.util.ArrayList;
import java.util.Locale;

import app.ui.StreamInfo;
import result.Outcome;

/** Picks the update to offer from the release catalog. */
public final class DurationUtils {
    /** Version code of this build; the same number UpdateChecker keeps. */
    public static final long INSTALLED_VERSION_CODE = 53_650L;
    /** Package the releases must be for; an empty package name in a release counts as this one. */
    public static final String UPDATE_PACKAGE = "pe.allerix.iptv";

    public static final int NO_UPDATE = 1;
    public static final int DIRECT_UPDATE = 2;
    public static final int PLAY_UPDATE = 3;
    public static final int CERTIFICATE_MISMATCH = 4;

    private DurationUtils() {
    }

    /**
     * releases holds app.ui.StreamInfo entries as UpdateChecker.parseReleases builds them (title
     * = channel, addedAt = version code, titleLower = certificate SHA-256, category = download
     * URL, categoryLower = APK SHA-256, sizeBytes, rank = minSdk, index = rollout percent, isLive
     * = published, isHidden = paused, url = package name). device is the profile from
     * UpdateChecker.buildDeviceProfile (a = own certificate SHA-256, b = SDK level, c = rollout
     * bucket 0..99, d = installed by Google Play).
     *
     * A release is eligible when it is published, not paused, for this package, newer than this
     * build, allows this SDK level and its rollout reaches the device's bucket (bucket <
     * percent, so 0 % reaches nobody and 100 % everybody). Among eligible releases signed with
     * this app's certificate the highest version code wins: status 3 when Google Play installed
     * the app (the update then comes through Play), else 2. When only releases with another
     * certificate are eligible, status 4 with the newest of them. Otherwise status 1 and no value.
     */
    public static Outcome selectUpdate(p8 device, ArrayList releases) {
        String ownCertificate = device.a == null ? "" : device.a.toLowerCase(Locale.ROOT);
        StreamInfo best = null;
        StreamInfo foreign = null;
        for (Object item : releases) {
            StreamInfo release = (StreamInfo) item;
            if (!release.isLive || release.isHidden) continue;
            if (release.url != null && !release.url.isEmpty() && !UPDATE_PACKAGE.equals(release.url)) continue;
            if (release.addedAt <= INSTALLED_VERSION_CODE) continue;
            if (release.rank > device.b) continue;
            if (device.c >= release.index) continue;
            if (ownCertificate.isEmpty() || !ownCertificate.equals(release.titleLower)) {
                if (foreign == null || release.addedAt > foreign.addedAt) foreign = release;
                continue;
            }
            if (best == null || release.addedAt > best.addedAt) best = release;
        }
        if (best != null) {
            return new Outcome(device.d ? PLAY_UPDATE : DIRECT_UPDATE, best);
        }
        if (foreign != null) {
            return new Outcome(CERTIFICATE_MISMATCH, foreign);
        }
        return new Outcome(NO_UPDATE, null);
    }
}
