/*
 * Lists one page of a chosen folder's children on a background thread and hands the result to the
 * UI thread. It queries the child documents of the given document under the tree URI, sorted by
 * display name. It skips the rows of earlier pages, keeps at most 100 entries and notes whether a
 * further row exists. If the thread is interrupted or the activity's load generation moves on, it
 * stops without posting; otherwise it posts a FolderPageUpdater with the entries, the more flag
 * and any error text.
 */
package app.ui;

import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.LinearLayout;

import java.util.ArrayList;

import pe.allerix.iptv.LocalFolderActivityV145;

public final class FolderLoader implements Runnable {
    public final LocalFolderActivityV145 activity;
    public final Uri treeUri;
    public final String documentId;
    public final int generation;
    public final int page;
    public final LinearLayout container;

    public FolderLoader(LocalFolderActivityV145 activity, Uri treeUri, String documentId, int generation, int page,
        LinearLayout container) {
        this.activity = activity;
        this.treeUri = treeUri;
        this.documentId = documentId;
        this.generation = generation;
        this.page = page;
        this.container = container;
    }

    @Override
    public final void run() {
        LocalFolderActivityV145 activity = this.activity;
        ArrayList<DocumentEntry> entries = new ArrayList<>();
        // The column order here fixes the getString indexes 0 to 2 used below.
        String[] projection = {"document_id", "_display_name", "mime_type"};
        boolean hasMore = false;
        String error = null;
        try (Cursor cursor = activity.getContentResolver().query(
                DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId), projection, null, null,
                "_display_name ASC")) {
            // A null cursor leaves the list empty with no error, so an empty page is shown.
            if (cursor != null) {
                int position = 0;
                while (cursor.moveToNext()) {
                    // A newer load or an interrupt makes this result stale; nothing is shown.
                    if (Thread.currentThread().isInterrupted() || generation != activity.loadGeneration) {
                        return;
                    }
                    // Skip the rows of earlier pages of 100 entries.
                    if (position++ < page * 100) {
                        // For page 2, positions 0 through 199 are skipped and entries begin at the
                        // 201st row.
                        continue;
                    }
                    // Reaching a 101st row sets the more flag without adding that row.
                    if (entries.size() == 100) {
                        hasMore = true;
                        break;
                    }
                    DocumentEntry entry = new DocumentEntry();
                    entry.documentId = cursor.getString(0);
                    entry.name = cursor.getString(1);
                    entry.mimeType = cursor.getString(2);
                    entries.add(entry);
                }
            }
        } catch (Exception e) {
            // Entries read before the exception are still passed on together with this message.
            error = "Mapa nije dostupna. Ponovno odaberite USB ili mapu.";
        }
        activity.runOnUiThread(new FolderPageUpdater(activity, generation, error, page, entries, hasMore, container));
    }
}
