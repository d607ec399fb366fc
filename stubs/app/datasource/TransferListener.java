// Stand-in for Media3's TransferListener (androidx.media3.datasource.TransferListener), imported
// here as app.datasource.TransferListener. The callbacks are declared in datasource.TransferListener.
package app.datasource;

public interface TransferListener extends datasource.TransferListener {
}
