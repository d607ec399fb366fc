/*
 * Drives the maintenance screen of MainActivity under Robolectric, with Folder registered under
 * AUTHORITY as the document provider, so every backup the app writes lands in a temporary
 * directory the test can inspect. Each test reaches the screen through maintenance(), answers the
 * file pickers with pick(), accepts the confirmation dialog with confirm(), then uses waitFor to
 * poll the activity's background flags before it checks toasts, preferences or files. The static
 * folder is shared by the provider and the tests, and start() replaces it and resets the key store
 * before each test.
 */
package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pe.allerix.iptv.AccountTest.click;
import static pe.allerix.iptv.AccountTest.home;
import static pe.allerix.iptv.AccountTest.idle;
import static pe.allerix.iptv.AccountTest.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.background.net.BackupManager;
import host.AndroidKeyStoreStandIn;

/** Održavanje: backup to a chosen folder, restore, JSON export and import, as a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class AccountMaintenanceTest {
    /**
     * Used both to register Folder in start() and to build every tree and document Uri the tests
     * hand to pickers, so those Uris reach this provider.
     */
    static final String AUTHORITY = "test.documents";
    /**
     * Static because Robolectric builds Folder from its class, so the provider can reach the
     * per-test directory only through this field.
     */
    static File folder;

    /** The chosen folder, as the system's document provider shows it: files of one directory. */
    public static final class Folder extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the Uri and the selection and lists every file in folder. Each row carries the
         * file name twice, so the caller must ask for exactly two columns, because MatrixCursor
         * rejects rows of another length.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String name : folder.list()) cursor.addRow(new Object[] {name, name});
            return cursor;
        }
        /**
         * Handles the two provider calls the test needs. createDocument makes an empty file named
         * after the display name and returns a document Uri whose id is that same name.
         * deleteDocument removes the file named by the target's id. Any other method gets an empty
         * Bundle.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            // Uses the same "root" tree the tests pick, so the Uris handed back resolve to this
            // provider again.
            Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
            Uri target = extras.getParcelable(DocumentsContract.EXTRA_URI);
            Bundle out = new Bundle();
            if (method.equals("android:createDocument")) {
                String name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
                try {
                    new File(folder, name).createNewFile();
                } catch (IOException e) {
                    // call cannot throw a checked exception, so a failed create is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(tree, name));
            } else if (method.equals("android:deleteDocument")) {
                new File(folder, DocumentsContract.getDocumentId(target)).delete();
            }
            return out;
        }
        /**
         * The document id is the file name, so a Uri from createDocument opens the file it
         * created. The mode string, for example "r" or "w", becomes open flags, and the app reads
         * and writes the backup bytes through this method.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(folder, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public String getType(Uri uri) { return "application/zip"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void start() throws IOException {
        AndroidKeyStoreStandIn.install();
        // Clearing the cached instance makes the next getInstance build a new one instead of
        // reusing the previous test's.
        app.ui.EncryptedPreferences.instance = null;
        // A new empty directory for each test, so file names and the folder.list() counts do not
        // depend on earlier tests.
        folder = Files.createTempDirectory("backups").toFile();
        Robolectric.setupContentProvider(Folder.class, AUTHORITY);
    }

    private static MainActivity maintenance() {
        MainActivity main = home();
        click(main, "POSTAVKE");
        click(main, "Održavanje");
        return main;
    }

    /** Answers the picker the last click opened with the given document. */
    private static void pick(MainActivity main, String button, Uri picked) {
        // The click is expected to start a picker for a result. The recorded intent is answered
        // with RESULT_OK and the picked Uri as its data, as the system picker would. idle() then
        // runs the main-thread work that the result posts.
        click(main, button);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void backupGoesToTheChosenFolderInTurnsAndIsRestoredAtTheNextStart() throws Exception {
        // A change made before the backup must come back. The later change to "red" stays in the
        // running activity and is replaced only when the next activity starts.
        MainActivity main = maintenance();
        main.prefs.edit().putString("ui_theme", "ocean").commit();
        pick(main, "Odaberi mapu za potpunu kopiju", DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root"));
        // createDocument first makes an empty file, so a length above zero shows that the bytes
        // were written. The first copy is named A and the update is named B.
        waitFor(() -> !main.backupOperationRunning.get() && new File(folder, "AlleRix-backup-A.zip").length() > 0);
        idle();
        assertEquals("Sigurnosna kopija spremljena i provjerena", ShadowToast.getTextOfLatestToast());
        click(main, "Ažuriraj kopiju sada");
        waitFor(() -> !main.backupOperationRunning.get() && new File(folder, "AlleRix-backup-B.zip").length() > 0);

        main.prefs.edit().putString("ui_theme", "red").commit();
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
        pick(main, "Vrati sigurnosnu kopiju", DocumentsContract.buildDocumentUriUsingTree(tree, "AlleRix-backup-A.zip"));
        confirm();
        waitFor(() -> !main.restoreInProgress.get());
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Kopija provjerena"));
        // The restore is checked but not applied to the running activity, so the value changed
        // after the backup is still here.
        assertEquals("red", main.prefs.getString("ui_theme", ""));
        click(main, "Obriši kopije u odabranoj mapi");
        // Polls until both A and B are gone from the folder.
        waitFor(() -> folder.list().length == 0);
        // A new activity start applies the restored value even though the backup files are already
        // deleted.
        assertEquals("ocean", home().prefs.getString("ui_theme", ""));
    }

    @Test
    public void settingsAndServerListsGoOutAsJsonAndComeBack() throws Exception {
        // Uri.fromFile bypasses Folder and hands the app plain file Uris.
        MainActivity main = maintenance();
        main.prefs.edit().putString("ui_theme", "ocean").putString("saved_sources",
                "[{\"id\":\"a\",\"type\":\"m3u\",\"name\":\"Lista\",\"m3u_url\":\"http://example.org/a.m3u\"}]").commit();
        File settings = new File(folder, "settings.json");
        File servers = new File(folder, "servers.json");
        pick(main, "Izvezi postavke (JSON)", Uri.fromFile(settings));
        // Waits for the first JSON copy to finish before the second one starts.
        waitFor(() -> !main.jsonCopyRunning.get());
        pick(main, "Izvezi listu servera (JSON)", Uri.fromFile(servers));
        waitFor(() -> !main.jsonCopyRunning.get());
        idle();
        assertEquals("JSON spremljen", ShadowToast.getTextOfLatestToast());

        main.prefs.edit().putString("ui_theme", "red").putString("saved_sources", "[]").commit();
        pick(main, "Uvezi listu servera (JSON)", Uri.fromFile(servers));
        waitFor(() -> !main.jsonCopyRunning.get());
        idle();
        assertEquals(1, main.loadSavedSources().length());
        // A settings JSON file is given to the restore button. Unlike the zip in the first test,
        // its value is back without a new activity start.
        pick(main, "Vrati sigurnosnu kopiju", Uri.fromFile(settings));
        confirm();
        waitFor(() -> !main.restoreInProgress.get());
        idle();
        assertEquals("ocean", main.prefs.getString("ui_theme", ""));
    }

    @Test
    public void aBackupWhoseFileDoesNotMatchItsManifestIsRefused() throws Exception {
        // A valid zip is built first, and extracting it must yield settings.json. This shows the
        // failure that follows comes only from the changed entry.
        MainActivity main = maintenance();
        File good = new File(folder, "good.zip");
        BackupManager.writeBackupZip(snapshot(main), good);
        File stage = new File(folder, "stage");
        BackupManager.extractBackupStream(stage, new java.io.FileInputStream(good));
        assertTrue(new File(stage, "settings.json").isFile());

        File bad = new File(folder, "bad.zip");
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(good));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(bad))) {
            // Copies each entry and replaces only the contents of settings.json with "{}". Every
            // other entry, including any that records settings.json, keeps its old bytes.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Reads only up to the end of the current entry.
                in.transferTo(bytes);
                // A new entry that carries only the name lets the stream work out size and CRC for
                // the new bytes, where the read entry could carry the old ones.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().equals("settings.json") ? "{}".getBytes(StandardCharsets.UTF_8) : bytes.toByteArray());
            }
        }
        pick(main, "Vrati sigurnosnu kopiju", Uri.fromFile(bad));
        confirm();
        waitFor(() -> !main.restoreInProgress.get());
        idle();
        assertFalse(main.restoreApplied);
        // No pending-restore marker is left behind, so the next start has nothing to apply.
        assertFalse(new File(main.getNoBackupFilesDir(), "gg-restore-pending").exists());
    }

    /**
     * Exports the current settings into a snapshot directory, which writeBackupZip then packs.
     * Later calls reuse the same directory.
     */
    private static File snapshot(MainActivity main) throws Exception {
        File snapshot = new File(folder, "snapshot");
        snapshot.mkdirs();
        BackupManager.exportSettings(main, main.prefs, Uri.fromFile(new File(snapshot, "settings.json")));
        return snapshot;
    }
}
