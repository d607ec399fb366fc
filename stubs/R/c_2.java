// Stand-in for Media3's DataSource (androidx.media3.datasource.DataSource), the type transfer
// listeners receive, imported here as R.c_2. First-commit data sources reach this interface under
// five more names with four different sets of method names:
//   R.h_2 / R.Result:      j(listener), q(spec), y() uri, s() headers   (declared abstract here)
//   app.stream.Result:     addObserver, open(StreamSpec), uri(), headers()
//   app.datasource.Result: addTransferListener, open(RequestSpec), getUri(), getResponseHeaders()
//   datasource.DataSource: addTransferListener, open(DataSpec), getUri(), getResponseHeaders()
// Each name declares its own set abstract and forwards the other sets to it, so a source written
// against one name can be used through any other.
package R;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import app.datasource.RequestSpec;
import app.stream.StreamSpec;
import app.stream.TransferObserver;
import datasource.DataSpec;

public interface c_2 {
    /** addTransferListener. */
    void j(E_2 listener);

    /** open: returns the number of bytes that can be read, or -1 when unknown. */
    long q(l_2 spec) throws IOException;

    /** Reads up to length bytes; returns -1 at the end of the data. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /** getUri: the URI being read after redirects, or null when not open. */
    Uri y();

    /** getResponseHeaders. */
    Map s();

    void close() throws IOException;

    // app.stream.Result names.
    default void addObserver(TransferObserver observer) {
        j(E_2.of(observer));
    }

    default long open(StreamSpec spec) throws IOException {
        return q(spec);
    }

    default Uri uri() {
        return y();
    }

    default Map headers() {
        return s();
    }

    // app.datasource.Result and datasource.DataSource names.
    default void addTransferListener(app.datasource.TransferListener listener) {
        j(E_2.of(listener));
    }

    default void addTransferListener(datasource.TransferListener listener) {
        j(E_2.of(listener));
    }

    default long open(RequestSpec spec) throws IOException {
        return q(spec);
    }

    default long open(DataSpec spec) throws IOException {
        return q(spec);
    }

    default Uri getUri() {
        return y();
    }

    default Map getResponseHeaders() {
        return s();
    }
}
