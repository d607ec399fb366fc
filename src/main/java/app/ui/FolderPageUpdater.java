/*
 * Fills one page of a folder listing, but only if the activity is not destroyed and the generation
 * still equals loadGeneration, so a page from an older load is dropped. It sets the status line
 * and adds one button per DocumentEntry. Then it adds previous-page and next-page buttons where
 * they apply, and finally passes the container to TextTranslator.
 */
package app.ui;

import android.widget.LinearLayout;

import java.util.ArrayList;

import app.tasks2.DispatchRunnable;
import pe.allerix.iptv.LocalFolderActivityV145;

public final class FolderPageUpdater implements Runnable {
    public final LocalFolderActivityV145 activity;
    public final int generation;
    public final String title;
    public final int pageIndex;
    public final ArrayList entries;
    public final boolean hasNextPage;
    public final LinearLayout container;

    public FolderPageUpdater(LocalFolderActivityV145 activity, int generation, String title, int pageIndex, ArrayList entries, boolean hasNextPage, LinearLayout container) {
        this.activity = activity;
        this.generation = generation;
        this.title = title;
        this.pageIndex = pageIndex;
        this.entries = entries;
        this.hasNextPage = hasNextPage;
        this.container = container;
    }

    @Override
    public final void run() {
        LocalFolderActivityV145 activity = this.activity;
        int generation = this.generation;
        String title = this.title;
        int pageIndex = this.pageIndex;
        ArrayList entries = this.entries;
        boolean hasNextPage = this.hasNextPage;
        LinearLayout container = this.container;
        int mode = LocalFolderActivityV145.INITIAL_PAGE;
        if (!activity.isDestroyed() && generation == activity.loadGeneration) {
            // With no title, the status shows the zero-based page index plus one and the entry
            // count. For example, pageIndex 0 with 12 entries gives "Stranica 1 • 12 stavki".
            activity.statusText.setText(title == null ? "Stranica " + (pageIndex + 1) + " • " + entries.size() + " stavki" : title);
            int size = entries.size();
            int index = 0;
            while (index < size) {
                Object entry = entries.get(index);
                index++;
                DocumentEntry documentEntry = (DocumentEntry) entry;
                // Directories are recognized by the MIME type that Android's document providers
                // use for them and get a folder icon. Every other entry gets a play arrow.
                activity.addButton(activity.listLayout, new StringBuilder()
                        .append("vnd.android.document/directory".equals(documentEntry.mimeType) ? "📁 " : "▶ ")
                        .append(documentEntry.name).toString(), new DispatchRunnable(23, activity, documentEntry));
            }
            // The previous-page button appears only after the first page, and the next-page button
            // only when hasNextPage is true.
            if (pageIndex > 0) {
                activity.addButton(activity.listLayout, "Prethodna stranica", new FolderActionTask(activity, 2));
            }
            if (hasNextPage) {
                activity.addButton(activity.listLayout, "Sljedeća stranica", new FolderActionTask(activity, 3));
            }
            // Runs after every button has been added.
            TextTranslator.translateTree(activity, container);
        }
    }
}
