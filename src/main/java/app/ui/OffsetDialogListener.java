/*
 * Dialog click handler whose mode picks the target type. Mode 0 treats the target as a
 * SubtitleController and schedules a subtitle rebuild with a new offset; any other mode runs the
 * target as a JsonImportTask.
 */
package app.ui;

import android.content.DialogInterface;
import android.net.Uri;

import pe.allerix.iptv.MainActivity;
import app.dispatch2.SubtitleCacheRunnable;

public final class OffsetDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

 public OffsetDialogListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object obj = this.target;
        switch (this.mode) {
            case 0:
                SubtitleController subtitleController = (SubtitleController) obj;
                // Item 2 resets the offset, items 0 and 1 shift it by -500 / +500 ms
                long offset = which == 2 ? 0L : subtitleController.startTimeMs + (which == 0 ? -500 : 500);
                // An offset beyond ±600000 ms (ten minutes), or a missing video, is ignored
                // without any feedback.
                if (subtitleController.videoUri != null && Math.abs(offset) <= 600000) {
                    int generation = subtitleController.generation;
                    Uri uri = subtitleController.videoUri;
                    String mediaName = subtitleController.mediaName;
                    // The generation captured here goes along with the job; SubtitleShiftTask
                    // applies a result only when its expected id still equals the controller's
                    // generation.
                    subtitleController.executor.execute(new SubtitleCacheRunnable(subtitleController, uri, mediaName, offset, generation));
                    return;
                }
                return;
            default:
                String[] strings = MainActivity.stringTable;
                ((JsonImportTask) obj).run();
                return;
        }
    }
}
