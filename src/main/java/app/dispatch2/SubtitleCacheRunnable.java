/*
 * Runnable with two jobs, fixed by the constructor used. Mode 0 passes an lt instance, a
 * ConcurrentHashMap, the MIME type, limit and timestamp to lt.a. Mode 1 shifts a local subtitle by
 * a time offset. It takes the controller's subtitleData, or reads the Uri through the
 * ContentResolver, and writes the shifted cues to a file in app storage. It then posts
 * SubtitleShiftTask to the controller's main handler, or UiRunnable mode 4 if any step throws.
 */
package app.dispatch2;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import app.ui.SubtitleController;
import app.ui.SubtitleHelper;
import app.ui.SubtitleShiftTask;

import app.audio.mpeg.SubtitleParser;

import com.inmobi.media.lt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public final class SubtitleCacheRunnable implements Runnable {
    public final int mode;
    /**
     * Holds an lt in mode 0 and a SubtitleController in mode 1.
     */
    public final Object source;
    /**
     * Holds the ConcurrentHashMap in mode 0 and the subtitle Uri in mode 1.
     */
    public final Object target;
    public final String mimeType;
    public final int limit;
    /**
     * In mode 1 this is the offset given to SubtitleParser.shiftCues and passed on to
     * SubtitleShiftTask.
     */
    public final long timestamp;

    public SubtitleCacheRunnable(lt source, ConcurrentHashMap target, String mimeType, int limit, long timestamp) {
        this.mode = 0;
        this.source = source;
        this.target = target;
        this.mimeType = mimeType;
        this.limit = limit;
        this.timestamp = timestamp;
    }

    public SubtitleCacheRunnable(SubtitleController source, Uri target, String mimeType, long timestamp, int limit) {
        this.mode = 1;
        this.source = source;
        this.target = target;
        this.mimeType = mimeType;
        this.timestamp = timestamp;
        this.limit = limit;
    }

    public final void run() {
        switch (mode) {
            case 0:
                lt ltTask = (lt)source;
                lt.a(ltTask, (ConcurrentHashMap)target, mimeType, limit, timestamp);
                break;

            default:
                Uri uri = (Uri) target;
                String mimeType = this.mimeType;
                long timestamp = this.timestamp;
                int limit = this.limit;
                SubtitleController controller = (SubtitleController) source;
                Handler mainHandler = controller.mainHandler;
                try {
                    String text;
                    // Text the controller already holds is reused and the Uri is not reopened.
                    if (controller.subtitleData != null) {
                        text = controller.subtitleData;
                    } else {
                        ContentResolver resolver = controller.activity.getContentResolver();
                        InputStream stream = resolver.openInputStream(uri);
                        try {
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            try {
                                byte[] chunk = new byte[8192];
                                int readBytes = 0;
                                while ((readBytes = stream.read(chunk)) != -1) {
                                    // The cap is checked before each write, so an oversized file
                                    // fails before the buffer grows past 2,200,000 bytes, and the
                                    // failure lands in the catch below.
                                    if (buffer.size() + readBytes > 2200000) {
                                        throw new IOException();
                                    }
                                    buffer.write(chunk, 0, readBytes);
                                }
                                text = SubtitleHelper.decodeText(buffer.toByteArray());
                            } finally {
                                buffer.close();
                            }
                        } finally {
                            if (stream != null) {
                                stream.close();
                            }
                        }
                    }

                    // Uses a fixed name in the app's files directory, so each shift overwrites the
                    // previous output. The extension is .vtt only for text/vtt and .srt for every
                    // other type, null included.
                    File tempFile = new File(controller.activity.getFilesDir(),
                            "local-subtitle-offset-v145" + ("text/vtt".equals(mimeType) ? ".vtt" : ".srt"));

                    FileOutputStream outputStream = new FileOutputStream(tempFile);
                    try {
                        // Writes the shifted text as UTF-8 bytes, while the unshifted text is what
                        // travels on to SubtitleShiftTask.
                        byte[] buffer = SubtitleParser.shiftCues(timestamp, text).getBytes("UTF-8");
                        outputStream.write(buffer);
                    } finally {
                        outputStream.close();
                    }

                    // Posted only after the output stream is closed, so the file is complete when
                    // the task runs on mainHandler's thread.
                    mainHandler.post(new SubtitleShiftTask(controller, limit, text, timestamp, tempFile, mimeType));
                } catch (Exception e) {
                    // Read, decode, size and write errors all end here.
                    mainHandler.post(new UiRunnable(controller, 4));
                }
                break;
        }
    }
}
