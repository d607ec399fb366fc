// Stand-in for Media3's MediaSourceEventListener (androidx.media3.exoplayer.source.MediaSourceEventListener),
// imported here as source.MediaSourceEventListener. Obfuscated callbacks: a = upstream discarded, c = load
// completed, e = load canceled, f = downstream format changed. Every callback has an empty default.
package source;

import java.io.IOException;

public interface MediaSourceEventListener {
    default void onLoadStarted(int windowIndex, PeriodId mediaPeriodId, RequestSpec loadEventInfo,
                               loading.LoadResponse mediaLoadData, int retryCount) {}

    default void c(int windowIndex, PeriodId mediaPeriodId, RequestSpec loadEventInfo,
                   loading.LoadResponse mediaLoadData) {}

    default void e(int windowIndex, PeriodId mediaPeriodId, RequestSpec loadEventInfo,
                   loading.LoadResponse mediaLoadData) {}

    default void onLoadError(int windowIndex, PeriodId mediaPeriodId, RequestSpec loadEventInfo,
                             loading.LoadResponse mediaLoadData, IOException error, boolean wasCanceled) {}

    default void a(int windowIndex, PeriodId mediaPeriodId, loading.LoadResponse mediaLoadData) {}

    default void f(int windowIndex, PeriodId mediaPeriodId, loading.LoadResponse mediaLoadData) {}
}
