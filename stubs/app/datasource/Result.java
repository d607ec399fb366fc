// Stand-in for Media3's DataSource (androidx.media3.datasource.DataSource), imported here as
// app.datasource.Result. Implementors write addTransferListener, open(RequestSpec), read, getUri(),
// getResponseHeaders() and a close() that throws no checked exception; the method names of the
// other DataSource names (see R.c_2) forward to those.
package app.datasource;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import R.E_2;
import R.l_2;

public interface Result extends R.h_2 {
    @Override
    void addTransferListener(TransferListener listener);

    @Override
    long open(RequestSpec spec) throws IOException;

    @Override
    Uri getUri();

    @Override
    Map getResponseHeaders();

    @Override
    void close();

    @Override
    default void j(E_2 listener) {
        addTransferListener((TransferListener) listener);
    }

    @Override
    default long q(l_2 spec) throws IOException {
        return open((RequestSpec) spec);
    }

    @Override
    default Uri y() {
        return getUri();
    }

    @Override
    default Map s() {
        return getResponseHeaders();
    }

    @Override
    default void addTransferListener(datasource.TransferListener listener) {
        addTransferListener((TransferListener) E_2.of(listener));
    }
}
