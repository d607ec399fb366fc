package app.ui;

import java.io.File;
import java.io.FilenameFilter;

import pe.allerix.iptv.MainActivity;

/**
 * Only lowercase hex is accepted, and the name must end in ".db" with nothing else in it.
 */
public final class CacheDbFileFilter implements FilenameFilter {
    public CacheDbFileFilter() {
    }

    // accepts database files named by a 40-character hex hash
    @Override
    public final boolean accept(File file, String name) {
        String[] nm = MainActivity.stringTable;
        return name.matches("[a-f0-9]{40}\\.db");
    }
}
