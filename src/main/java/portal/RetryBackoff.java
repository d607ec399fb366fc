package portal;

/**
 * Retry back-off of the interstitial ad loader: how many loads failed in a row, and the
 * elapsedRealtime before which no new load is started. InterstitialLoadCallback resets both on a
 * successful load and pushes nextRetryAt out after each failure; InterstitialAdManager and
 * AdLoader wait until it has passed.
 */
public final class RetryBackoff {
    public int attempts;
    public long nextRetryAt;

    public RetryBackoff(int attempts) {
        this.attempts = attempts;
    }
}
