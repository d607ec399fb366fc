package app.ui;

/**
 * The stream source tried for the channel now opening. After its first frame PlayerListener
 * records the working variant and playback mode once (recorded).
 */
public final class ChannelProbe {
    /** One candidate stream: its stream id, URL, variant index (-1 = none) and whether it plays directly. */
    public static final class Source {
        public final String streamId;
        public final String url;
        public final int variantIndex;
        public final boolean direct;

        public Source(String streamId, String url, int variantIndex, boolean direct) {
            this.streamId = streamId;
            this.url = url;
            this.variantIndex = variantIndex;
            this.direct = direct;
        }
    }

    public final Source source;
    public boolean recorded;

    public ChannelProbe(Source source) {
        this.source = source;
    }
}
