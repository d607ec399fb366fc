/*
 * Lets the user pick a document tree through the Storage Access Framework, keeps its URI in
 * private shared preferences, and shows the current folder as a dark vertical screen with a button
 * row, a status line and a scrollable list. onCreate either restores the saved tree or opens the
 * picker, and onActivityResult stores a newly picked tree and starts again at its root. Each
 * showFolder call raises loadGeneration and hands a snapshot of tree, folder id, page and
 * generation to FolderLoader on a single background thread. folderStack holds parent document ids
 * that the back handlers pop, and onDestroy raises the generation again and stops the executor.
 */
package pe.allerix.iptv;

import common.DurationArithmetic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.playerui.RotateClickListener;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.FolderLoader;

/**
 * Browses a local folder chosen through Android's Storage Access Framework folder picker
 * and persists read permission to it.
 */
public final class LocalFolderActivityV145 extends Activity {
    public static final int INITIAL_PAGE = 0;
    private static final String P = "local_folders_v145";
    private static final String KEY_TREE = "tree";
    private static final int REQ_TREE = 145;

    /**
     * Document ids of the folders above the current one; each back step pops one and reloads it
     * from page 0.
     */
    public final ArrayDeque<String> folderStack = new ArrayDeque<>();
    /**
     * A single thread, so folder loads run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public Uri treeUri;
    public String documentId;
    public int pageIndex;
    /**
     * Volatile so that reads from the loader thread see the latest value written on the main
     * thread.
     */
    public volatile int loadGeneration;
    public TextView statusText;
    public LinearLayout listLayout;

    public final void addButton(LinearLayout parent, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        parent.addView(button);
    }

    public final void openFolderPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // If no app handles the tree picker intent, the user gets a message and the activity
        // closes, since there is nothing to browse.
        try { startActivityForResult(intent, REQ_TREE); }
        catch (ActivityNotFoundException ignored) {
            Toast.makeText(this, "Odabir mapa nije dostupan", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public final void showFolder() {
        // Fields are copied into locals first, so the loader receives the values from this call
        // even if the fields change later.
        int generation = ++loadGeneration;
        Uri tree = treeUri;
        String parent = documentId;
        int page = pageIndex;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(20, 12, 20, 12);
        root.setBackgroundColor(Color.rgb(15, 15, 18));

        LinearLayout top = new LinearLayout(this);
        root.addView(top);
        // Mirrors onBackPressed, except that with an empty stack it calls finish directly.
        addButton(top, "Natrag", () -> { if (!folderStack.isEmpty()) {
            documentId = folderStack.pop(); pageIndex = 0; showFolder(); } else finish(); });
        addButton(top, "Druga mapa", this::openFolderPicker);
        if (DurationArithmetic.isRotateButtonEnabled(this)) {
            Button rotate = new Button(this);
            rotate.setText("↻");
            rotate.setTag("rotate_screen_v145");
            rotate.setContentDescription("Zaokreni zaslon");
            rotate.setOnClickListener(new RotateClickListener(this, 9));
            top.addView(rotate);
        }

        statusText = new TextView(this);
        statusText.setTextColor(Color.WHITE);
        statusText.setText("Učitavam mapu…");
        root.addView(statusText);

        ScrollView scroll = new ScrollView(this);
        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(listLayout);
        // A width of -1 (match parent), a height of 0 and a weight of 1 let the scroll view fill
        // whatever vertical space the top row and status text leave.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        executor.execute(new FolderLoader(this, tree, parent, generation, page, root));
    }

    @Override
    public final void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // On cancel or an empty result, the activity closes only when no tree was chosen before;
        // otherwise the current folder stays on screen.
        if (request != REQ_TREE || result != RESULT_OK || data == null || data.getData() == null) {
            if (treeUri == null) finish(); return;
        }
        treeUri = data.getData();
        // The persisted read grant lets the saved URI be reopened on later launches; a
        // SecurityException is ignored and the URI is saved anyway.
        try { getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION); }
        catch (SecurityException ignored) {}
        getSharedPreferences(P, MODE_PRIVATE).edit().putString(KEY_TREE, treeUri.toString()).apply();
        // Browsing restarts at the new tree's root, and the stack is cleared because its ids
        // belong to the previous tree.
        documentId = DocumentsContract.getTreeDocumentId(treeUri);
        folderStack.clear(); pageIndex = 0; showFolder();
    }

    @Override
    public final void onBackPressed() {
        if (!folderStack.isEmpty()) { documentId = folderStack.pop(); pageIndex = 0; showFolder(); }
        else super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DurationArithmetic.applyActivityRotationLock(this);
        // An empty default means nothing was saved, so the first launch goes straight to the
        // picker.
        String saved = getSharedPreferences(P, MODE_PRIVATE).getString(KEY_TREE, "");
        if (saved.isEmpty()) openFolderPicker();
        else { treeUri = Uri.parse(saved); documentId = DocumentsContract.getTreeDocumentId(treeUri); showFolder(); }
    }

    @Override
    public final void onDestroy() {
        // After this increment, any load still running holds an older generation number than the
        // current one.
        loadGeneration++;
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is rebuilt for configuration changes the activity handles itself; without a
        // tree there is nothing to show.
        if (treeUri != null) showFolder();
    }
}
