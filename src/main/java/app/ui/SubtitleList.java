/*
 * An ArrayList that also carries a file, an offset and a length, fixed at construction.
 */
package app.ui;

import java.io.File;
import java.util.ArrayList;

public final class SubtitleList extends ArrayList {
    public final File file;
    public final int offset;
    public final int length;

    public SubtitleList(File file, int offset, int length) {
        this.file = file;
        this.offset = offset;
        this.length = length;
    }

}
