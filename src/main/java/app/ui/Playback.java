package app.ui;

import pe.allerix.iptv.MainActivity;

/** Holders for the steps of a catch-up (archive) playback. */
public final class Playback {
    private Playback() {
    }

    /**
     * Receives the resolved archive URL of one programme (BackgroundTask 5) or the reason none was
     * found (BackgroundTask 3). A URL starts playback through BackgroundTask type 8, which reads
     * the request's generation, list, channel and programme from this callback's task.
     */
    public static final class TextCallback {
        public final MainActivity activity;
        public final int generation;
        public final String channelId;
        public final Channel channel;
        public final ArchiveRange program;

        public TextCallback(MainActivity activity, int generation, String channelId, Channel channel, ArchiveRange program) {
            this.activity = activity;
            this.generation = generation;
            this.channelId = channelId;
            this.channel = channel;
            this.program = program;
        }

        public void onUrl(String url) {
            new BackgroundTask(this, generation, channelId, channel, program, url, 8).run();
        }

        public void onError(String message) {
            if (generation == activity.catchupGeneration && !activity.isDestroyed()) {
                activity.showToast("TV arhiva: " + message);
            }
        }
    }
}
