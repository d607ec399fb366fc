// Stand-in for Media3's RendererCapabilities.create (androidx.media3.exoplayer.RendererCapabilities),
// imported here as capabilities.Capabilities: packs the support flags into one int.
package capabilities;

public final class Capabilities {
    private Capabilities() {
    }

    /** Each argument is already a flag value in its own bits, so they are combined with OR. */
    public static int create(int formatSupport, int adaptiveSupport, int tunnelingSupport, int hardwareAccelerationSupport) {
        return formatSupport | adaptiveSupport | tunnelingSupport | hardwareAccelerationSupport;
    }
}
