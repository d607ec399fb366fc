// Stand-in for Media3's SequenceableLoader.Callback (androidx.media3.exoplayer.source.SequenceableLoader.Callback),
// imported here as source.LoaderCallback.
package source;

public interface LoaderCallback {
    void onContinueLoadingRequested(EpgLoader source);
}
