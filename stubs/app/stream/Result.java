// Stand-in for Media3's DataSource (androidx.media3.datasource.DataSource), imported here as
// app.stream.Result. Implementors write addObserver, open(StreamSpec), read, uri(), headers() and
// close; the method names of the other DataSource names (see R.c_2) forward to those.
package app.stream;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import R.E_2;
import R.l_2;

public interface Result extends R.Result {
    @Override
    void addObserver(TransferObserver observer);

    @Override
    long open(StreamSpec spec) throws IOException;

    @Override
    Uri uri();

    @Override
    Map headers();

    @Override
    default void j(E_2 listener) {
        addObserver(listener);
    }

    @Override
    default long q(l_2 spec) throws IOException {
        return open((StreamSpec) spec);
    }

    @Override
    default Uri y() {
        return uri();
    }

    @Override
    default Map s() {
        return headers();
    }
}
