package app.dispatch;

import android.net.Uri;

import java.util.ArrayList;

import app.audio.mpeg.FileRecord;
import app.audio.mpeg.SubtitleParser;
import app.ui.SubtitleController;

/**
 * Runnable chosen by kind. Kind 6 (SubtitleController.ready, on the controller's worker): reads the
 * subtitle file of the given Uri (SRT or VTT, at most 2,200,000 bytes), parses its cues, sorts them
 * by start time and hands the text and cues to the controller on the main thread, unless a newer
 * load (a higher requestId) or the end of the screen came first. A file that can't be read or
 * parsed shows a message. The other kinds belong to the screens that create them.
 */
public final class ListPopulateRunnable implements Runnable {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public ListPopulateRunnable(Object owner, Object first, Object second, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                SubtitleController controller = (SubtitleController) owner;
                Uri uri = (Uri) first;
                int id = (Integer) second;
                try {
                    String text = controller.readFile(uri);
                    ArrayList cues = SubtitleParser.parseCues(text);
                    cues.sort((a, b) -> Long.compare(((FileRecord) a).startMs, ((FileRecord) b).startMs));
                    controller.mainHandler.post(() -> {
                        if (controller.stopped || id != controller.requestId) {
                            return;
                        }
                        controller.subtitleData = text;
                        controller.timedCues = cues;
                        controller.refreshCues();
                    });
                } catch (Exception e) {
                    controller.mainHandler.post(() -> {
                        if (!controller.stopped && id == controller.requestId) {
                            controller.showToast("Titl se ne može učitati");
                        }
                    });
                }
                return;
            }
            default:
                return;
        }
    }
}
