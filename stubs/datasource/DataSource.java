// Stand-in for Media3's DataSource (androidx.media3.datasource.DataSource), imported here as
// datasource.DataSource. Implementors write addTransferListener(TransferListener), open(DataSpec),
// read, getUri(), getResponseHeaders() and close; the method names of the other DataSource names
// (see R.c_2) forward to those.
package datasource;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import R.E_2;
import R.l_2;

public interface DataSource extends R.h_2 {
    @Override
    void addTransferListener(TransferListener listener);

    @Override
    long open(DataSpec spec) throws IOException;

    @Override
    Uri getUri();

    @Override
    Map getResponseHeaders();

    @Override
    default void j(E_2 listener) {
        addTransferListener((TransferListener) listener);
    }

    @Override
    default long q(l_2 spec) throws IOException {
        return open((DataSpec) spec);
    }

    @Override
    default Uri y() {
        return getUri();
    }

    @Override
    default Map s() {
        return getResponseHeaders();
    }
}
