// Stand-in for Media3's HlsMediaPlaylist.Segment
// (androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist.Segment), imported here as
// app.hls.Segment.
package app.hls;

public final class Segment {
    /** The segment URL as written in the playlist (possibly relative to the playlist URI). */
    public final String url;
    /** Duration from #EXTINF, in microseconds. */
    public final long durationUs;
    /** Discontinuity sequence number of the segment (#EXT-X-DISCONTINUITY-SEQUENCE plus the
     * #EXT-X-DISCONTINUITY tags before it). */
    public final int playlistId;
    /** Index of the segment in its playlist; its media sequence number is the playlist's
     * mediaSequence plus this. */
    public final int sequence;
    /** Start time relative to the start of the playlist, in microseconds. */
    public final long relativeTimeUs;
    /** Key URI of the #EXT-X-KEY in force for the segment, or null when it is not encrypted. */
    public final String encryptionKey;

    public Segment(String url, long durationUs, int playlistId, int sequence, long relativeTimeUs, String encryptionKey) {
        this.url = url;
        this.durationUs = durationUs;
        this.playlistId = playlistId;
        this.sequence = sequence;
        this.relativeTimeUs = relativeTimeUs;
        this.encryptionKey = encryptionKey;
    }
}
