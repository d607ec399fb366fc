package player;

import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.Locale;

import app.ui.BackgroundTask3;
import pe.allerix.iptv.LocalMediaActivity;

/**
 * Finds the file before or after the one playing, in the order the folder browser lists the folder
 * (by display name), skipping folders and subtitle files. Runs off the UI thread and hands the
 * neighbour's URI and name, or a null URI when there is none or the folder can't be read, to
 * BackgroundTask3 kind 0 on the UI thread, which opens it. Kind 1 is the only kind the app uses.
 */
public final class FolderTask implements Runnable {
    public final LocalMediaActivity activity;
    public final String treeUri;
    public final String folderId;
    public final boolean next;
    public final int kind;

    public FolderTask(LocalMediaActivity activity, String treeUri, String folderId, boolean next, int kind) {
        this.activity = activity;
        this.treeUri = treeUri;
        this.folderId = folderId;
        this.next = next;
        this.kind = kind;
    }

    @Override
    public void run() {
        Uri found = null;
        String foundName = null;
        try {
            Uri tree = Uri.parse(treeUri);
            String current = DocumentsContract.getDocumentId(activity.mediaUri);
            ArrayList<String[]> files = new ArrayList<>();
            try (Cursor cursor = activity.getContentResolver().query(
                    DocumentsContract.buildChildDocumentsUriUsingTree(tree, folderId),
                    new String[] {"document_id", "_display_name", "mime_type"}, null, null, "_display_name ASC")) {
                while (cursor != null && cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
                    if (DocumentsContract.Document.MIME_TYPE_DIR.equals(cursor.getString(2))
                            || lower.endsWith(".srt") || lower.endsWith(".vtt")) {
                        continue;
                    }
                    files.add(new String[] {cursor.getString(0), name});
                }
            }
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i)[0].equals(current)) {
                    int target = next ? i + 1 : i - 1;
                    if (target >= 0 && target < files.size()) {
                        found = DocumentsContract.buildDocumentUriUsingTree(tree, files.get(target)[0]);
                        foundName = files.get(target)[1];
                    }
                    break;
                }
            }
        } catch (Exception e) {
            found = null;
        }
        activity.runOnUiThread(new BackgroundTask3(activity, found, foundName, treeUri, folderId, 0));
    }
}
