/*
 * Checks that UpdateApkProviderV150, set up under the "pe.allerix.iptv.updates" authority, exposes
 * the verified update file from the cache directory and nothing else. The test writes a four-byte
 * file, reads it back through the ContentResolver, and checks its size column and APK MIME type.
 * It then confirms that another name, write access and deletion are all refused.
 */
package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateApkProviderV150Test {
    private static final Uri APK = Uri.parse("content://pe.allerix.iptv.updates/update.apk");

    @Test
    public void servesOnlyTheVerifiedUpdateReadOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(UpdateApkProviderV150.class, "pe.allerix.iptv.updates");
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "verified-update-v150.apk"))) {
            // The bytes are the ZIP local-header signature, and their count of 4 is the size the
            // query below must report.
            out.write(new byte[] {'P', 'K', 3, 4});
        }
        ContentResolver resolver = context.getContentResolver();

        try (InputStream in = resolver.openInputStream(APK)) {
            assertEquals('P', in.read());
        }
        try (Cursor cursor = resolver.query(APK, null, null, null, null)) {
            cursor.moveToFirst();
            // The second column of the row holds the length, 4 for the four bytes written above.
            assertEquals(4, cursor.getLong(1));
        }
        assertEquals("application/vnd.android.package-archive", resolver.getType(APK));
        // A name other than update.apk gets no cursor at all.
        assertNull(resolver.query(Uri.parse("content://pe.allerix.iptv.updates/other.apk"), null, null, null, null));

        // Each pair is a path and an open mode: writing the real file and reading another name
        // must both end in FileNotFoundException.
        for (String[] refused : new String[][] {{"/update.apk", "w"}, {"/other.apk", "r"}}) {
            try {
                resolver.openFileDescriptor(APK.buildUpon().path(refused[0]).build(), refused[1]);
                fail("opened " + refused[0] + " in mode " + refused[1]);
            } catch (FileNotFoundException expected) {
            }
        }
        try {
            // The provider refuses deletion with UnsupportedOperationException instead of
            // returning a count.
            resolver.delete(APK, null, null);
            fail("deleted the update");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
