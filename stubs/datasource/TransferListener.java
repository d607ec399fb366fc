// Stand-in for Media3's TransferListener (androidx.media3.datasource.TransferListener), imported
// here as datasource.TransferListener. The same interface is also imported as
// app.datasource.TransferListener, app.stream.TransferObserver and R.E_2, which extend this one in
// that order (R.E_2 is the one first-commit code implements).
package datasource;

import R.c_2;
import R.l_2;

public interface TransferListener {
    /** The transfer of spec by source has ended (the source was closed). */
    void a(c_2 source, l_2 spec, boolean isNetwork);

    /** source is about to open spec. */
    void b(c_2 source, l_2 spec);

    /** source has transferred bytesTransferred more bytes of spec. */
    void c(c_2 source, l_2 spec, boolean isNetwork, int bytesTransferred);

    /** source has opened spec and the transfer starts. */
    void d(c_2 source, l_2 spec, boolean isNetwork);
}
