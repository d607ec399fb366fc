// Stand-in for Media3's HlsMediaPlaylist (androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist),
// imported here as app.hls.MediaPlaylist; segments is a Guava ImmutableList (app.collect.SegmentList).
package app.hls;

import java.util.List;

public final class MediaPlaylist extends HlsPlaylist {
    /** Media sequence number of the first segment (#EXT-X-MEDIA-SEQUENCE, 0 when absent). */
    public final long mediaSequence;
    /** Same value as mediaSequence. */
    public final long firstSequence;
    /** #EXT-X-TARGETDURATION in microseconds, or -1 when absent. */
    public final long targetDurationUs;
    /** Whether the playlist gives absolute times (#EXT-X-PROGRAM-DATE-TIME). */
    public final boolean hasTimeOffset;
    /** Wall-clock start of the first segment in microseconds since the epoch, when hasTimeOffset. */
    public final long startTimeUs;
    /** Whether the playlist has #EXT-X-ENDLIST. */
    public final boolean hasEndTag;
    public final app.collect.SegmentList segments;

    public MediaPlaylist(String url, long mediaSequence, long targetDurationUs, boolean hasTimeOffset, long startTimeUs,
                         boolean hasEndTag, List<Segment> segments) {
        super(url);
        this.mediaSequence = mediaSequence;
        this.firstSequence = mediaSequence;
        this.targetDurationUs = targetDurationUs;
        this.hasTimeOffset = hasTimeOffset;
        this.startTimeUs = startTimeUs;
        this.hasEndTag = hasEndTag;
        this.segments = new app.collect.SegmentList(segments.toArray());
    }
}
