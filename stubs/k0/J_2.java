// Stand-in for Media3's MediaSourceEventListener under an obfuscated name, referenced here as k0.J_2
// (a = onUpstreamDiscarded(windowIndex, mediaPeriodId, mediaLoadData)); the callback has an empty default.
package k0;

public interface J_2 {
    default void a(int windowIndex, Object mediaPeriodId, h0.g_2 mediaLoadData) {}
}
