/*
 * Drives the MULTIMEDIA screens under Robolectric against a temporary folder served by the Storage
 * provider. Each test writes files with put, opens the home menu, and calls pickFolder, which
 * answers the folder browser's tree request with the test's tree URI. It then clicks rows in the
 * browser and builds the LocalMediaActivity that the click starts. Every click, key and menu
 * choice idles the main looper, and await spins that looper with short sleeps while background
 * loads post their results. The shown controller lets leave tear the media screen down, and later
 * opens read back the position saved during that teardown.
 */
package pe.allerix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AndroidKeyStoreStandIn;
import mediaitem.SubtitleConfig;

/** MULTIMEDIA: the folder browser, the local player with its menu, and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
    /**
     * The device's storage: a provider that answers the document contract's tree, children and
     * document URIs over a folder of the test's own files (Robolectric's resolver doesn't reach a
     * DocumentsProvider's queries).
     */
    public static final class Storage extends ContentProvider {
        /**
         * Must match the authority registered in storage() and used to build the tree URI, or
         * resolver calls for the tree never reach this provider.
         */
        static final String AUTHORITY = "pe.allerix.iptv.test.storage";
        /**
         * Static, so setup can point it at a fresh temporary directory for each test. Document IDs
         * are paths relative to it, such as "usb/Praznici/more.mp4".
         */
        static File root;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The type is worked out from the document ID alone, by the same rule the query rows
            // use.
            return mime(DocumentsContract.getDocumentId(uri));
        }

        private static String mime(String name) {
            // Directories come first, then the file extension decides. "film.mp4" gives video/mp4,
            // "slika.png" gives image/png, and anything else, such as "film.srt" or "notes.txt",
            // gives application/octet-stream.
            return new File(root, name).isDirectory() ? Document.MIME_TYPE_DIR
                    : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Holds only the columns the caller asked for; values added below for columns outside
            // the projection are dropped by the row builder.
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = DocumentsContract.getDocumentId(uri);
            String[] ids = {id};
            // A children URI lists the folder's entries sorted by name and prefixes each with the
            // parent ID. For example, "usb" holding Praznici and film.mp4 gives "usb/Praznici" and
            // "usb/film.mp4". A tree or document URI gives one row for its own ID.
            if (uri.getPath().endsWith("/children")) {
                ids = new File(root, id).list();
                Arrays.sort(ids);
                for (int i = 0; i < ids.length; i++) ids[i] = id + "/" + ids[i];
            }
            for (String child : ids) {
                // The display name is the last path segment, so "usb/Praznici" shows as
                // "Praznici".
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, child).add(Document.COLUMN_DISPLAY_NAME, new File(child).getName())
                        .add(Document.COLUMN_MIME_TYPE, mime(child));
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Always opened read-only, whatever mode is asked for, from the document ID resolved
            // under root.
            return ParcelFileDescriptor.open(new File(root, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert answers null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Tree URI of the "usb" folder. It is handed back as the picker's answer and is the base for
     * subtitle document URIs.
     */
    private Uri tree;

    @Before
    public void storage() throws IOException {
        AndroidKeyStoreStandIn.install();
        // Clears the static preferences instance that an earlier test in the same JVM may have
        // left behind.
        app.ui.EncryptedPreferences.instance = null;
        // A new temporary directory per test, so files written by one test never show up in
        // another's listing.
        Storage.root = Files.createTempDirectory("storage").toFile();
        ProviderInfo info = new ProviderInfo();
        info.authority = Storage.AUTHORITY;
        Robolectric.buildContentProvider(Storage.class).create(info);
        tree = DocumentsContract.buildTreeDocumentUri(Storage.AUTHORITY, "usb");
    }

    /**
     * Creates the parent folders first, so nested paths like "usb/Praznici/more.mp4" can be
     * written. An existing file is overwritten.
     */
    private static void put(String path, byte[] data) throws IOException {
        File f = new File(Storage.root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    private static void put(String path, String text) throws IOException {
        put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Depth-first search for the first TextView whose text contains the given text. With clickable
     * set, the view must also have a click listener, which skips labels carrying the same text.
     * Visibility is not checked, and the result is null when nothing matches.
     */
    private static View find(View view, String text, boolean clickable) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)
                && (!clickable || view.hasOnClickListeners())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text, false);
    }

    /** Runs the main looper until the condition holds: background loads post their results there. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds. Each turn sleeps 10 ms of real time for background threads
        // and advances the looper clock 10 ms, so delayed posts also run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void click(Activity activity, String text) {
        // Looks only for clickable views, then asserts the row exists and that its click was
        // handled. Idling afterwards runs whatever the click posted before the test goes on.
        View view = find(activity.getWindow().getDecorView(), text, true);
        assertNotNull(text + " is shown", view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(main, "MULTIMEDIA");
        return main;
    }

    /** The folder browser (the "… / USB" button shown); the folder picker answers with the test's storage. */
    private LocalFolderActivityV145 pickFolder(MainActivity main) throws InterruptedException {
        // Robolectric records the activity start instead of launching it, so the folder browser is
        // built from the recorded intent.
        click(main, "/ USB");
        LocalFolderActivityV145 folder = Robolectric.buildActivity(LocalFolderActivityV145.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Once set up, the browser asks for a folder tree. The test answers RESULT_OK with the
        // test's tree URI, as the system picker would.
        ShadowActivity.IntentForResult picker = shadowOf(folder).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(folder).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        // The page header containing "Stranica" appears only after the background listing has
        // posted to the main looper.
        await(() -> find(folder, "Stranica") != null);
        return folder;
    }

    /**
     * Controller of the media screen last built by open, so leave can drive its lifecycle.
     */
    private ActivityController<LocalMediaActivity> shown;

    /** Clicks a row of the folder page and opens the screen it starts. */
    private LocalMediaActivity open(LocalFolderActivityV145 folder, String row) {
        click(folder, row);
        return open(shadowOf(folder).getNextStartedActivity());
    }

    private LocalMediaActivity open(Intent started) {
        assertEquals(LocalMediaActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume; the idle that follows lets the screen's posted work
        // run before it is returned.
        shown = Robolectric.buildActivity(LocalMediaActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return shown.get();
    }

    /** BACK, and the system takes the screen down. */
    private void leave() {
        shown.get().onBackPressed();
        // onBackPressed only marks the screen as finishing. The explicit pause, stop and destroy
        // run the callbacks whose effects, such as a saved position, the later reopen checks.
        shown.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void key(Activity activity, int code) {
        // Calls onKeyDown directly, so only the key-down handling is exercised.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(LocalMediaActivity media, int entry) {
        key(media, KeyEvent.KEYCODE_MENU);
        // Picks from the menu dialog by position. The tests use 0 to start the subtitle picker and
        // 14 for the subtitle offset choices.
        chooseItem(entry);
    }

    private static void chooseItem(int entry) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view at that position must already exist in the list for the click to reach it.
        items.performItemClick(items.getChildAt(entry), entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickingAFolderListsItsFirstPageAndTheVideoListFindsItsVideos() throws Exception {
        // Three entries in "usb", one folder and two files. The first page header counts 3, and
        // the subfolder's contents are not counted.
        put("usb/film.mp4", "video");
        put("usb/Praznici/more.mp4", "video");
        put("usb/slika.png", "png");
        MainActivity main = home();
        LocalFolderActivityV145 folder = pickFolder(main);
        assertNotNull(find(folder, "Stranica 1 • 3 stavki"));
        assertNotNull(find(folder, "📁 Praznici"));
        assertNotNull(find(folder, "▶ film.mp4"));
        assertNotNull(find(folder, "▶ slika.png"));
        // The rotate button switches the browser to sensor landscape.
        click(folder, "↻");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, folder.getRequestedOrientation());

        // A subfolder opens; back returns to its parent.
        click(folder, "📁 Praznici");
        await(() -> find(folder, "▶ more.mp4") != null);
        folder.onBackPressed();
        await(() -> find(folder, "▶ film.mp4") != null);

        // The MULTIMEDIA video list now finds the chosen folder's videos, subfolders included.
        click(main, "Video");
        // "2 datoteka" counts film.mp4 and Praznici/more.mp4; the PNG is left out of the video
        // list.
        await(() -> find(main, "2 datoteka") != null);
        assertEquals(null, find(main, "slika.png"));
        click(main, "more.mp4");
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalMediaActivity.class.getName(), play.getComponent().getClassName());
        // The started intent carries the document ID of the folder that holds the clicked video.
        assertEquals("usb/Praznici", play.getStringExtra("folder_id"));
    }

    @Test
    public void theVideoListShowsTheFolderPickedFromIt() throws Exception {
        put("usb/film.mp4", "video");
        // The controller is kept so the home screen can be paused and resumed after the folder is
        // picked, which reloads the video list.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), "MULTIMEDIA");
        click(main.get(), "Video");
        assertNotNull(find(main.get(), "Mapa nije odabrana."));
        pickFolder(main.get()).finish();
        main.pause().resume();
        await(() -> find(main.get(), "1 datoteka") != null);
    }

    @Test
    public void aVideoPlaysFromWhereItWasLeft() throws Exception {
        put("usb/film.mp4", "video bytes");
        LocalFolderActivityV145 folder = pickFolder(home());
        LocalMediaActivity media = open(folder, "▶ film.mp4");
        assertTrue(media.player.getPlayWhenReady());
        assertEquals(0L, media.player.getCurrentPosition() / 1000);
        key(media, KeyEvent.KEYCODE_MEDIA_PAUSE);
        // Paused first, so playback does not move the position. Three right presses then go from 0
        // s to 30 s, 10 s each.
        for (int i = 0; i < 3; i++) key(media, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(30L, media.player.getCurrentPosition() / 1000);
        leave();

        LocalMediaActivity again = open(folder, "▶ film.mp4");
        // Reopening the same file starts at the 30 s saved while leaving.
        assertEquals(30L, again.player.getCurrentPosition() / 1000);
    }

    @Test
    public void aLoadedSrtIsShownAndShiftedByTheOffset() throws Exception {
        put("usb/film.mp4", "video bytes");
        // One cue that runs from 1 s to 3 s.
        put("usb/film.srt", "1\n00:00:01,000 --> 00:00:03,000\nDobar dan\n");
        LocalMediaActivity media = open(pickFolder(home()), "▶ film.mp4");
        menu(media, 0);
        ShadowActivity.IntentForResult picker = shadowOf(media).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(media).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .setData(DocumentsContract.buildDocumentUriUsingTree(tree, "usb/film.srt")).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // timedCues is set only once the picked file has been parsed in the background.
        await(() -> media.subtitleLoader.timedCues != null);
        SubtitleConfig subtitle = subtitleOf(media);
        assertEquals("usb/film.srt", DocumentsContract.getDocumentId(subtitle.uri));
        // Its cue shows over the picture at 1 s.
        await(() -> !media.playerView.getSubtitleView().cues.isEmpty());
        assertEquals("Dobar dan", ((text.Cue) media.playerView.getSubtitleView().cues.get(0)).text.toString());

        // "Kasnije 0.5 s": the player gets the file with every cue half a second later.
        menu(media, 14);
        // Entry 1 of the offset choices shifts by +500 ms. The player gets a rewritten file, and
        // its URI path is read straight from disk below.
        chooseItem(1);
        await(() -> media.subtitleLoader.startTimeMs == 500);
        String shifted = new String(Files.readAllBytes(new File(subtitleOf(media).uri.getPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(shifted, shifted.contains("00:00:01,500 --> 00:00:03,500"));
        assertTrue(shifted.contains("Dobar dan"));
        assertEquals("Pomak titlova 500 ms", ShadowToast.getTextOfLatestToast());
    }

    private static SubtitleConfig subtitleOf(LocalMediaActivity media) {
        // Raw list cast; the first subtitle configuration of the current item is the loaded SRT.
        java.util.List<?> list = (java.util.List<?>) media.player.getCurrentMediaItem().stream.subtitleConfigurations;
        return (SubtitleConfig) list.get(0);
    }

    @Test
    public void aPictureOpensInTheViewer() throws Exception {
        // A real 40 by 30 PNG, so the viewer has image data it can decode.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        put("usb/slika.png", png.toByteArray());
        LocalMediaActivity viewer = open(pickFolder(home()), "▶ slika.png");
        // A picture gets no player; its thumbnail loads in the background.
        assertEquals(null, viewer.player);
        await(() -> viewer.thumbnail != null);
        // The picture's ImageView is the first child of the info text's parent.
        ImageView image = (ImageView) ((ViewGroup) viewer.infoView.getParent()).getChildAt(0);
        assertTrue(image.getDrawable() != null);
        assertNotNull(find(viewer, "slika.png • BACK povratak"));
    }

    @Test
    public void folderPagesHoldAHundredEntries() throws Exception {
        // Inclusive bound: 101 files, f000 to f100. Zero padding makes them sort in number order,
        // so page 1 holds 100 entries and page 2 holds only f100.
        for (int i = 0; i <= 100; i++) put(String.format("usb/f%03d.mp4", i), "v");
        LocalFolderActivityV145 folder = pickFolder(home());
        assertNotNull(find(folder, "Stranica 1 • 100 stavki"));
        // The first page offers no previous-page row, and the last page offers no next-page row.
        assertEquals(null, find(folder, "Prethodna stranica"));
        click(folder, "Sljedeća stranica");
        await(() -> find(folder, "Stranica 2 • 1 stavki") != null);
        assertNotNull(find(folder, "▶ f100.mp4"));
        assertEquals(null, find(folder, "Sljedeća stranica"));
        click(folder, "Prethodna stranica");
        await(() -> find(folder, "Stranica 1 • 100 stavki") != null);
    }

    @Test
    public void nextFileSkipsSubtitlesAndTheLastHasNone() throws Exception {
        // Sorted, a.srt lies between a.mp4 and b.mp4, so stepping to the next file has to skip it.
        put("usb/a.mp4", "v");
        put("usb/a.srt", "1\n00:00:01,000 --> 00:00:02,000\nx\n");
        put("usb/b.mp4", "v");
        LocalMediaActivity first = open(pickFolder(home()), "▶ a.mp4");
        key(first, KeyEvent.KEYCODE_MEDIA_NEXT);
        // Stepping finishes the current screen and starts one for the next file.
        await(first::isFinishing);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals("b.mp4", next.getStringExtra("name"));
        LocalMediaActivity second = open(next);
        key(second, KeyEvent.KEYCODE_MEDIA_NEXT);
        // On the last file, stepping only shows a toast and the screen stays open.
        await(() -> "Nema sljedeće / prethodne datoteke".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
    }

    @Test
    public void savedPositionsStayAtTwoHundredAndStopForgetsOne() throws Exception {
        put("usb/film.mp4", "v");
        android.content.SharedPreferences saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences("local_progress_v145", 0);
        android.content.SharedPreferences.Editor editor = saved.edit();
        // Fills the store with 200 entries under 64-hex-digit keys, 5000 ms each, before film.mp4
        // adds its own.
        for (int i = 0; i < 200; i++) editor.putLong(String.format("%064x", i), 5000L);
        editor.commit();
        LocalFolderActivityV145 folder = pickFolder(home());
        LocalMediaActivity media = open(folder, "▶ film.mp4");
        key(media, KeyEvent.KEYCODE_MEDIA_PAUSE);
        // Fast forward from 0 s lands at 10 s, as read back below.
        key(media, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        leave();
        // The count stays at 200 after film.mp4's entry is added, so one other entry was dropped
        // to make room.
        assertEquals(200, saved.getAll().size());
        assertEquals(10L, saved.getLong(media.progressKey, 0) / 1000);

        // STOP goes back to the start and the file is no longer resumed.
        media = open(folder, "▶ film.mp4");
        assertEquals(10L, media.player.getCurrentPosition() / 1000);
        // STOP returns to the start, and leaving then removes the file's key.
        key(media, KeyEvent.KEYCODE_MEDIA_STOP);
        leave();
        assertFalse(saved.contains(media.progressKey));
    }

    @Test
    public void subtitleRefusalsAndTheOffsetLimit() throws Exception {
        put("usb/film.mp4", "v");
        put("usb/notes.txt", "text");
        put("usb/film.srt", "1\n00:00:01,000 --> 00:00:03,000\nDobar dan\n");
        LocalMediaActivity media = open(pickFolder(home()), "▶ film.mp4");
        // Asking for an offset before any subtitle is loaded only gives a refusal toast.
        menu(media, 14);
        assertEquals("Pomak vremena dostupan je za otvoreni SRT / VTT titl", ShadowToast.getTextOfLatestToast());

        menu(media, 0);
        ShadowActivity.IntentForResult picker = shadowOf(media).getNextStartedActivityForResult();
        // A .txt document is refused by name, and subtitleUri stays null.
        shadowOf(media).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUriUsingTree(tree, "usb/notes.txt")));
        assertEquals("Odaberite SRT ili VTT titl", ShadowToast.getTextOfLatestToast());
        assertEquals(null, media.subtitleUri);

        menu(media, 0);
        picker = shadowOf(media).getNextStartedActivityForResult();
        shadowOf(media).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUriUsingTree(tree, "usb/film.srt")));
        await(() -> media.subtitleLoader.timedCues != null);
        // Ten minutes is as far as the offset goes.
        media.subtitleLoader.startTimeMs = 600000;
        menu(media, 14);
        chooseItem(1);
        // A refused shift changes nothing visible, so the test waits a fixed time, idles, and then
        // checks that the value held.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600000, media.subtitleLoader.startTimeMs);
        menu(media, 14);
        // Entry 0 shifts by -500 ms, which is still allowed at the limit: 600000 - 500 = 599500.
        chooseItem(0);
        await(() -> media.subtitleLoader.startTimeMs == 599500);
    }
}
