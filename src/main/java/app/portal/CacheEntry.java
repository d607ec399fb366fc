/*
 * Shared use count and expiry time, volatile so that writes made by one thread are seen by the
 * others.
 */
package app.portal;

public final class CacheEntry {
    public volatile int count;
    public volatile long expiresAt;
}
