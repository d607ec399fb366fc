/*
 * Builds threads for executors. The variant, fixed at construction, decides each thread's name,
 * daemon flag and priority. Variants that skip setDaemon or setPriority inherit those settings
 * from the thread that calls newThread, as java.lang.Thread does.
 */
package app.dispatch;

import java.util.concurrent.ThreadFactory;

import pe.allerix.iptv.MainActivity;

import app.dispatch2.UiRunnable;
import app.executor.ExecutorHolder;

public final class NamedThreadFactory implements ThreadFactory {
    public final int variant;

    public NamedThreadFactory(int variant) {
        this.variant = variant;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread;
        // Read only so that MainActivity's static state is initialised first.
        String[] table;
        switch (variant) {
            case 9:
                // The thread runs UiRunnable's wrapper rather than r directly.
                UiRunnable task = new UiRunnable(r, 13);
                thread = new Thread(task, "GG-Updates-150");
                // Daemon threads do not keep the VM from exiting.
                thread.setDaemon(true);
                return thread;
            case 11:
                return new Thread(r, "GG-PORTAL");
            case 3:
                table = MainActivity.stringTable;
                return new Thread(r, "GG-local-artwork-4138");
            case 7:
                table = MainActivity.stringTable;
                thread = new Thread(r, "GG-description-126");
                thread.setDaemon(true);
                return thread;
            case 2:
                table = MainActivity.stringTable;
                return new Thread(r, "GG-local-EPG-4138");
            case 8:
                table = MainActivity.stringTable;
                thread = new Thread(r, "GG-metadata-disk-147");
                // Priority 1 is Thread.MIN_PRIORITY; variants 4 and 1 use it too.
                thread.setPriority(1);
                return thread;
            case 5:
                table = MainActivity.stringTable;
                return new Thread(r, "GG-LOCAL-SEARCH");
            case 6:
                table = MainActivity.stringTable;
                return new Thread(r, "GG-subtitle-identity");
            case 4:
                table = MainActivity.stringTable;
                thread = new Thread(r, "GG-Memory-4127");
                thread.setPriority(1);
                return thread;
            case 10:
                // Variants 10 and 12 share one counter, so their numbers are consecutive across
                // both: with the counter at 4, a NET thread and then a PLAYBACK thread become
                // GG-NET-5 and GG-PLAYBACK-LATEST-6.
                int count10 = ExecutorHolder.threadCounter.incrementAndGet();
                thread = new Thread(r, "GG-NET-" + count10);
                thread.setPriority(5); // Less than 10 (Max)
                return thread;
            case 12:
                int count12 = ExecutorHolder.threadCounter.incrementAndGet();
                thread = new Thread(r, "GG-PLAYBACK-LATEST-" + count12);
                thread.setPriority(5); // Less than 10 (Max)
                return thread;
            case 0:
                return new Thread(r, "ExoPlayer:AudioTrackReleaseThread");
            case 1:
                thread = new Thread(r, "GG-local-subtitles");
                thread.setPriority(1);
                return thread;
            // Every variant outside 0 to 12 lands here as a daemon thread.
            default:
                thread = new Thread(r, "MP4-metadata");
                thread.setDaemon(true);
                return thread;
        }
    }
}
