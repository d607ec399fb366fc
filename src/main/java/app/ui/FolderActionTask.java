/*
 * Runnable that performs one folder-screen action on LocalFolderActivityV145, chosen by the action
 * code: 0 goes back, 1 opens the folder picker, and 2 steps pageIndex down by one before redrawing
 * the folder.
 */
package app.ui;

import pe.allerix.iptv.LocalFolderActivityV145;

public final class FolderActionTask implements Runnable {

    public final LocalFolderActivityV145 activity;

    public final int action;

    public FolderActionTask(LocalFolderActivityV145 activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        LocalFolderActivityV145 activity = this.activity;
        switch (this.action) {
            case 0:
                activity.onBackPressed();
                break;
            case 1:
                activity.openFolderPicker();
                break;
            case 2:
                activity.pageIndex--;
                activity.showFolder();
                break;
            // Every code other than 0, 1 or 2 lands here and moves one page forward before
            // redrawing.
            default:
                activity.pageIndex++;
                activity.showFolder();
                break;
        }
    }
}
