/*
 * Resumes the chosen item from its saved position by reloading the current URL into the player.
 */
package app.ui;

import android.content.DialogInterface;

import pe.allerix.iptv.MainActivity;

/** "Nastavi od": plays the item on from the saved position. */
public final class ResumeClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final CatalogItem item;
    public final long position;

    public ResumeClickListener(MainActivity activity, CatalogItem item, long position) {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity a = this.activity;
        // The prompt and resume state are updated before the checks below, so they change even
        // when playback does not restart.
        a.resumePromptShown = false;
        a.resumeSession = a.session;
        a.resumeKey = a.resumeKeyOf(this.item);
        // Nothing plays if another item was selected since the prompt opened.
        if (a.player == null || a.currentUrl == null || this.item != a.selectedItem) {
            return;
        }
        a.player.setMediaSource(a.buildMediaSource(a.currentUrl), this.position);
        a.player.prepare();
        a.player.setPlayWhenReady(true);
    }
}
