/*
 * Runnable that applies a finished subtitle shift. It stores the new subtitle data and offset on
 * the controller, reloads the media with the subtitle file through the callback's activity, and
 * toasts the offset. Nothing is applied unless the controller is running and its generation still
 * equals the expected id.
 */
package app.ui;

import android.net.Uri;

import java.io.File;

import pe.allerix.iptv.LocalMediaActivity;

public final class SubtitleShiftTask implements Runnable {
    public final SubtitleController owner;
    public final int expectedId;
    public final String subtitleName;
    public final long offsetMs;
    public final File file;
    public final String language;

    public SubtitleShiftTask(SubtitleController owner, int expectedId, String subtitleName, long offsetMs, File file, String language) {
        this.owner = owner;
        this.expectedId = expectedId;
        this.subtitleName = subtitleName;
        this.offsetMs = offsetMs;
        this.file = file;
        this.language = language;
    }

    @Override
    public final void run() {
        SubtitleController owner = this.owner;
        int expectedId = this.expectedId;
        String subtitleName = this.subtitleName;
        long offsetMs = this.offsetMs;
        File file = this.file;
        String language = this.language;
        // Apply only if the controller is still active and no newer shift was requested
        if (!owner.stopped && expectedId == owner.generation) {
            owner.subtitleData = subtitleName;
            // startTimeMs is the base that the offset dialog adds ±500 to, so it changes only when
            // a result is actually applied.
            owner.startTimeMs = offsetMs;
            LocalMediaCallback localMediaCallback = owner.callback;
            Uri fromFile = Uri.fromFile(file);
            int initialIndex = LocalMediaActivity.INITIAL_INDEX;
            localMediaCallback.activity.setMediaWithSubtitle(fromFile, language);
            // For example, offset 1700 shows "Pomak titlova 1700 ms".
            owner.showToast("Pomak titlova " + offsetMs + " ms");
        }
    }
}
