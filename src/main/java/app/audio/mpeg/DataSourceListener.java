package app.audio.mpeg;

import android.net.Uri;

/** Told when a ListeningDataSource opens, reads and closes. */
public interface DataSourceListener {
    void onOpened(Uri uri, long length);

    void onRead(int bytes);

    void onClosed();
}
