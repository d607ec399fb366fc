/*
 * Wraps a character reader so that each read first asks the activity whether catalogue loading may
 * continue, then adds the characters returned to a running total. The reader fails with an
 * IOException once that total passes 167772160 (160 MiB). Both read overloads route their counts
 * through countBytes.
 */
package app.ui;

import java.io.BufferedReader;
import java.io.FilterReader;
import java.io.IOException;

import pe.allerix.iptv.MainActivity;

public final class CatalogueSizeLimitReader extends FilterReader {
    public final MainActivity activity;
    /**
     * Running count of characters read through this reader; it only grows and is never reset.
     */
    public long bytesRead;

    public CatalogueSizeLimitReader(MainActivity activity, BufferedReader reader) {
        super(reader);
        this.activity = activity;
    }

    // Checks that loading may go on and stops once the catalogue passes 160 MiB.
    public final void countBytes(int bytesRead) throws IOException {
        try {
            this.activity.checkCatalogueLoad();
            // Counts of zero or less, such as end of stream, are not added. For example, a total
            // of 167772000 plus a 200-character read gives 167772200, which exceeds 167772160 and
            // throws.
            if (bytesRead > 0 && (this.bytesRead = this.bytesRead + ((long) bytesRead)) > 167772160L) {
                throw new IOException("Catalogue exceeds 160 MiB");
            }
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e2) {
            throw e2;
        } catch (Exception e3) {
            // Checked exceptions from the activity check, other than IOException, are wrapped so
            // they fit the read signatures.
            throw new IOException(e3);
        }
    }

    @Override
    public final int read() throws IOException {
        int character = super.read();
        // End of stream (-1) counts as zero and any single character counts as one.
        countBytes(character < 0 ? 0 : 1);
        return character;
    }

    @Override
    public final int read(char[] buffer, int offset, int length) throws IOException {
        int bytesRead = super.read(buffer, offset, length);
        countBytes(bytesRead);
        return bytesRead;
    }
}
