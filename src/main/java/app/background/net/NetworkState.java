package app.background.net;

/**
 * Immutable snapshot of what the background scheduler may do, written by the owning activity
 * (StateTicker, LocalMediaActivity) and read by BackgroundManager.currentPolicy.
 * <p>
 * The activity fills it as (owner present, network connected, video streaming, video buffering,
 * low-RAM device, memory pressure, player buffered ms, recent received bytes, recent sent bytes),
 * so "metered" means video is playing and "confidence" is how many ms of video are buffered.
 */
public final class NetworkState {
    public final boolean ownerActive;
    public final boolean allowed;
    public final boolean metered;
    public final boolean restricted;
    public final boolean lowPower;
    public final boolean suspended;
    public final long confidence;
    public final long reserve;
    public final long reserveUsed;

    public NetworkState(boolean ownerActive, boolean allowed, boolean metered, boolean restricted,
                        boolean lowPower, boolean suspended, long confidence, long reserve,
                        long reserveUsed) {
        this.ownerActive = ownerActive;
        this.allowed = allowed;
        this.metered = metered;
        this.restricted = restricted;
        this.lowPower = lowPower;
        this.suspended = suspended;
        this.confidence = confidence;
        this.reserve = reserve;
        this.reserveUsed = reserveUsed;
    }
}
