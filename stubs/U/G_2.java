// Stand-in for Media3's ExoPlayerImpl, referenced here as U.G_2. Obfuscated members: x0 = verifyApplicationThread,
// P = getPlaybackState, Q/R = video/audio format, v/w = seek back/forward increments, G = repeat mode (field) and
// current item index (method), H = shuffle mode, m = listener set, m0 = setRepeatMode, t0 = updateAvailableCommands,
// M/H = duration / current position, O = play-when-ready, R() = total buffered duration,
// S/n0 = get/set track selection parameters, l = the playback-thread side, e0 = current tracks, J = timeline, a0 = prepare, b0 = release,
// s = setMediaItem, d0 = removeMediaItems, K = getCurrentTracks.
package U;

public class G_2 extends L.e_2 {
    public L.q_2 Q;
    public L.q_2 R;
    public long v = 5000;
    public long w = 15000;
    public int G;
    public boolean H;
    public L.e0_2 e0 = L.e0_2.b;
    /** The listener set: listeners added here go to the player's listeners. */
    public final O.n_2 m;
    /** The playback-thread side: h wraps the playback thread's handler. */
    public final Internal l;

    /** ExoPlayerImplInternal as reached from the player: its handler. */
    public static final class Internal {
        public final O.y_2 h;

        Internal(android.os.Handler handler) {
            this.h = new O.y_2(handler);
        }
    }

    /** setVideoFrameMetadataListener: told of each video frame before it is rendered (this stand-in renders none). */
    public q0.n_2 videoFrameMetadataListener;

    public final void setVideoFrameMetadataListener(q0.n_2 listener) {
        videoFrameMetadataListener = listener;
    }

    public G_2(player.PlayerBuilder builder) {
        super(builder);
        this.m = new O.n_2(listeners);
        this.l = new Internal(core.handler);
    }

    public final void x0() {
        verifyApplicationThread();
        media.TrackInfo t = getTracks();
        if (t instanceof L.e0_2) {
            e0 = (L.e0_2) t;
        }
        Q = videoFormat instanceof L.q_2 ? (L.q_2) videoFormat
                : videoFormat == null ? null : new L.q_2(videoFormat.buildUpon());
        R = audioFormat instanceof L.q_2 ? (L.q_2) audioFormat
                : audioFormat == null ? null : new L.q_2(audioFormat.buildUpon());
    }

    public final int P() {
        return getPlaybackState();
    }

    public final void m0(int repeatMode) {
        G = repeatMode;
        setRepeatMode(repeatMode);
    }

    public final void t0() {
        setShuffleModeEnabled(H);
    }

    public final n0.k_2 S() {
        tracks.TrackParams p = getTrackSelectionParameters();
        return p instanceof n0.k_2 ? (n0.k_2) p : new n0.k_2(p);
    }

    public final void n0(tracks.TrackParams params) {
        setTrackSelectionParameters(params);
    }

    public final L.X_2 J() {
        return getTimeline();
    }

    public final int G() {
        return getCurrentMediaItemIndex();
    }

    public final void a0() {
        prepare();
    }

    public final void b0() {
        release();
    }

    public final void s(media.LoadResult item) {
        setMediaItem(item);
    }

    public final void d0(int fromIndex, int toIndex) {
        removeMediaItems(fromIndex, toIndex);
    }

    /** getCurrentTracks. */
    public final L.e0_2 K() {
        media.TrackInfo t = getTracks();
        return t instanceof L.e0_2 ? (L.e0_2) t : e0;
    }

    /** The current position, ms. */
    public final long positionMillis() {
        return getCurrentPosition();
    }

    /** A seek command with a position (5: seek in the current item, as o). */
    public final void sendCommand(int seekCommand, long positionMs) {
        o(seekCommand, positionMs);
    }

    public final long M() {
        return getDuration();
    }

    public final long H() {
        return getCurrentPosition();
    }

    public final boolean O() {
        return getPlayWhenReady();
    }

    public final long R() {
        return getTotalBufferedDuration();
    }
}
