/*
 * Serves one cached APK file to other apps, read-only, under the single path "/update.apk". query
 * returns a one-row cursor with a fixed display name and the file's current size; openFile opens
 * the same file only in mode "r"; getType always reports the APK MIME type. Inserts, deletes and
 * updates throw.
 */
package pe.allerix.iptv;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public final class UpdateApkProviderV150 extends ContentProvider {
    /** Read (and discarded) by UpdateRunnable before it names the cached file. */
    public static final int NO_FLAGS = 0;

    /**
     * Does no setup; the file is located on each call.
     */
    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any other path yields no cursor.
        if (!"/update.apk".equals(uri.getPath())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // File.length returns 0 when the file does not exist yet.
        cursor.addRow(new Object[]{"Example_Player_update.apk", new File(getContext().getCacheDir(), "verified-update-v150.apk").length()});
        return cursor;
    }

    @Override public String getType(Uri uri) { return "application/vnd.android.package-archive"; }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!"/update.apk".equals(uri.getPath())) {
            throw new FileNotFoundException();
        }
        // Only the exact mode "r" is accepted; "w" and "rw" are refused.
        if (!"r".equals(mode)) {
            throw new FileNotFoundException();
        }
        final File file = new File(getContext().getCacheDir(), "verified-update-v150.apk");
        // Throws FileNotFoundException when the cached file is missing.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * The provider only serves reads; every write operation throws.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
}
