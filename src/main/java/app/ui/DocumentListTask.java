package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pe.allerix.iptv.LocalMediaActivity;
import pe.allerix.iptv.MainActivity;

/**
 * Shows the files found for MainActivity's local media list (kind 0, on the UI thread): one row per
 * DocumentEntry in the screen's list, replacing what it held, and the count in its status line.
 * A row opens the file in the local player or picture viewer with its folder, so the player can
 * step to the previous and next file. Nothing happens once another screen is shown.
 */
public final class DocumentListTask implements Runnable {
    public final MainActivity activity;
    public final ArrayList entries;
    public final String mediaKind;
    public final int kind;

    public DocumentListTask(MainActivity activity, ArrayList entries, String mediaKind, int kind) {
        this.activity = activity;
        this.entries = entries;
        this.mediaKind = mediaKind;
        this.kind = kind;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        if (activity.isDestroyed() || !("local_media_" + mediaKind).equals(activity.currentScreen)
                || activity.localMediaList == null || activity.localMediaTree == null) {
            return;
        }
        Uri tree = activity.localMediaTree;
        LinearLayout list = activity.localMediaList;
        list.removeAllViews();
        activity.localMediaStatus.setText(entries.isEmpty()
                ? "Nema datoteka ove vrste u odabranoj mapi."
                : entries.size() + " datoteka");
        String icon = "video".equals(mediaKind) ? "🎬" : "audio".equals(mediaKind) ? "🎵" : "🖼";
        for (Object item : entries) {
            DocumentEntry entry = (DocumentEntry) item;
            TextView row = activity.makeMenuRow(entry.name, icon);
            row.setOnClickListener(v -> activity.startActivity(new Intent(activity, LocalMediaActivity.class)
                    .setData(DocumentsContract.buildDocumentUriUsingTree(tree, entry.documentId))
                    .putExtra("name", entry.name)
                    .putExtra("folder_tree", tree.toString())
                    .putExtra("folder_id", entry.parentId)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)));
            list.addView(row, new LinearLayout.LayoutParams(-1, activity.dp(48)));
        }
    }
}
