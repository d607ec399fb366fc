// Stand-in for Media3's MediaPeriod.Callback (androidx.media3.exoplayer.source.MediaPeriod.Callback), imported here
// as app.source.PeriodCallback.
package app.source;

public interface PeriodCallback {
    void onPrepared(MediaPeriod mediaPeriod);

    void onContinueLoadingRequested(EpgLoader source);
}
