// Stand-in for Media3's TransferListener (androidx.media3.datasource.TransferListener), imported
// here as app.stream.TransferObserver. The callbacks are declared in datasource.TransferListener.
package app.stream;

public interface TransferObserver extends app.datasource.TransferListener {
}
