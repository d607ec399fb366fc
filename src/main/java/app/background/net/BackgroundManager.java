/*
 * Coordinates background HTTP for the process. It holds one fair permit that BackgroundConnection
 * takes and ReadThrottle returns, and the NetworkState and foreground pause flag that
 * currentPolicy turns into a wait-or-go decision with rate and spacing values. It also keeps a
 * bounded, access-ordered map of per-host records mirrored into SharedPreferences, keyed by a
 * SHA-256 hash of each origin. recordResponse updates pause times, spacing and refusal bits from
 * each first status; owner and foreground tokens let callers end or pause the work, and checkAlive
 * turns an inactive owner or interrupted thread into InterruptedIOException.
 */
package app.background.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import app.background.kind.ResponseCodeMapper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

public final class BackgroundManager {
    /**
     * Set once by getInstance; wrap reads it without locking and leaves connections unwrapped
     * while it is null.
     */
    public static volatile BackgroundManager instance;
    /**
     * Per-thread callback that wrap captures into each connection it creates.
     */
    public static final ThreadLocal waitHook = new ThreadLocal();
    /**
     * Hashed host of the last slot granted on this thread.
     */
    public static final ThreadLocal currentHost = new ThreadLocal();

    /**
     * One permit with fair ordering: at most one connection holds a slot, from acquireSlot until
     * ReadThrottle.close.
     */
    public final Semaphore slots = new Semaphore(1, true);
    public final SharedPreferences prefs;
    /**
     * Access-ordered, so iteration starts at the least recently used host, which getHostRecord
     * evicts first.
     */
    public final LinkedHashMap hosts = new LinkedHashMap(32, 0.75F, true);
    /**
     * Starts with the owner active, the network allowed, unmetered and low power, which
     * currentPolicy maps to 131072 and 600.
     */
    public volatile NetworkState state = new NetworkState(true, true, false, false, true, false, 0L, 0L, 0L);
    /**
     * elapsedRealtime deadline; before it, currentPolicy treats the network as metered and
     * restricted, which pauses work.
     */
    public volatile long backoffUntil;
    /**
     * inFlight, nextReleaseTime and maxInFlight are changed only while holding this object's lock.
     */
    public int inFlight;
    public long nextReleaseTime;
    public int maxInFlight;
    public int foregroundToken;
    public int ownerToken;
    /**
     * Set by a foreground request; makes currentPolicy report the network as not allowed.
     */
    public volatile boolean paused;

    public BackgroundManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("smart_background_v145", Context.MODE_PRIVATE);
    }

    public static synchronized BackgroundManager getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundManager(context);
        }
        return instance;
    }

    /**
     * Lowercases scheme and host and fills in the default port, so an https URL without a port and
     * the same URL with port 443 share one key; the origin is hashed to 64 hex characters and any
     * failure becomes IllegalArgumentException.
     */
    public static String hostKey(URL url) {
        try {
            String origin = url.getProtocol().toLowerCase(Locale.ROOT) + "://"
                    + url.getHost().toLowerCase(Locale.ROOT) + ':'
                    + (url.getPort() < 0 ? url.getDefaultPort() : url.getPort());
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(origin.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte value : bytes) {
                hex.append(String.format(Locale.ROOT, "%02x", value & 0xff));
            }
            return hex.toString();
        } catch (Exception failure) {
            throw new IllegalArgumentException(failure);
        }
    }

    public void checkAlive() throws InterruptedIOException {
        if (!state.ownerActive || Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Background owner left");
        }
    }

    public void pauseBriefly() {
        long now = SystemClock.elapsedRealtime();
        // The clamp leaves 2500 ms, so work pauses for 2.5 s after each call.
        long slice = Math.max(0L, Math.min(10000L, 2500L));
        backoffUntil = now + slice;
    }

    /**
     * Sleeps between 1 and 250 ms so callers loop and recheck state; an interrupt before or during
     * the sleep becomes InterruptedIOException with the flag restored, and time spent sleeping is
     * passed to ThreadTimer.advance even when interrupted.
     */
    public static void sleepSlice(long millis) throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Background work cancelled");
        }
        long started = System.nanoTime();
        try {
            long bounded = Math.max(1L, Math.min(250L, millis));
            Thread.sleep(bounded);
        } catch (InterruptedException failure) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Background work cancelled");
        } finally {
            ThreadTimer.advance(System.nanoTime() - started);
        }
    }

    // Wraps plain HTTP connections so they go through the background limits.
    public static URLConnection wrap(URLConnection connection, int priority) {
        // The callback is taken from the calling thread at wrap time.
        Runnable waitCallback = (Runnable) waitHook.get();
        BackgroundManager manager = instance;
        if (manager != null && !(connection instanceof BackgroundConnection)
                && connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            return new BackgroundConnection(http, manager, priority, waitCallback, http.getURL());
        }
        return connection;
    }

    /**
     * Builds an effective state from the stored one plus the foreground pause and local back-off,
     * then returns a stamp flagged to wait when the owner has left, the network is not allowed or
     * suspended, or it is metered and either restricted or below 8000 confidence. Otherwise it
     * picks a chunk and interval: 262144 and 300 unmetered, 131072 and 600 in low power.
     */
    public CacheStamp currentPolicy() {
        NetworkState current = state;
        if (paused) {
            current = new NetworkState(current.ownerActive, false, current.metered, current.restricted,
                    current.lowPower, current.suspended, current.confidence, current.reserve,
                    current.reserveUsed);
        }
        if (SystemClock.elapsedRealtime() < backoffUntil) {
            // During a local back-off the network is treated as metered and restricted.
            current = new NetworkState(current.ownerActive, current.allowed, true, true, current.lowPower,
                    current.suspended, 0L, current.reserve, current.reserveUsed);
        }
        if (!current.ownerActive) {
            return new CacheStamp(true, 0L, 1000L);
        }
        if (!current.allowed) {
            return new CacheStamp(true, 0L, 1000L);
        }
        if (current.suspended) {
            return new CacheStamp(true, 0L, 1000L);
        }
        long confidence = current.confidence;
        boolean metered = current.metered;
        if (metered && (current.restricted || confidence < 8_000L)) {
            return new CacheStamp(true, 0L, 1000L);
        }

        long chunk = current.lowPower ? 131072L : 262144L;
        long interval = current.lowPower ? 600L : 300L;
        if (metered) {
            chunk = current.lowPower ? 32768L : 65536L;
            interval = current.lowPower ? 2500L : 1500L;
            long reserve = current.reserve;
            if (reserve > 0L) {
                // With nothing used, a third of the reserve counts as remaining. Example: reserve
                // 800000 and nothing used gives remaining 266666 and chunk 3333; with 700000 used,
                // remaining 100000 is below 140000 and work pauses.
                long remaining = current.reserveUsed > 0L ? current.reserve - current.reserveUsed : reserve / 3L;
                if (current.reserveUsed > 0L && remaining < current.reserveUsed / 5L) {
                    return new CacheStamp(true, 0L, 1000L);
                }
                chunk = Math.min(chunk, Math.max(1_024L, remaining / 80L));
            }
            // Low confidence on a metered network clamps further to 8192 and at least 4000.
            if (confidence < 15_000L) {
                chunk = Math.min(chunk, 8_192L);
                interval = Math.max(interval, 4_000L);
            }
        }
        return new CacheStamp(false, chunk, interval);
    }

    /**
     * A matching foreground token lifts the pause; a matching owner token marks the owner gone, so
     * each waiting loop throws at its next checkAlive.
     */
    public void endRequest(int token) {
        synchronized (this) {
            if (foregroundToken == token) {
                paused = false;
            }
            if (ownerToken == token) {
                NetworkState current = state;
                state = new NetworkState(false, current.allowed, current.metered, current.restricted,
                        current.lowPower, current.suspended, current.confidence, current.reserve,
                        current.reserveUsed);
            }
        }
    }

    /**
     * A new foreground request takes over the token and pauses background work; only the same
     * token can end that pause here.
     */
    public void setForegroundRequest(int token, boolean foreground) {
        synchronized (this) {
            if (foreground) {
                foregroundToken = token;
                paused = true;
            } else if (foregroundToken == token) {
                paused = false;
            }
        }
    }

    /**
     * Returns the cached record or loads one from preferences. At 128 hosts it evicts the least
     * recently used record with no pending retry and no refusal bits and deletes its stored keys;
     * if none qualifies it throws, so new hosts fail while every cached one is paused or blocked.
     */
    public synchronized HostRecord getHostRecord(String host) throws IOException {
        HostRecord existing = (HostRecord) hosts.get(host);
        if (existing != null) {
            return existing;
        }
        if (hosts.size() >= 128) {
            String victim = null;
            for (Object item : hosts.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                HostRecord record = (HostRecord) entry.getValue();
                if (record.retryUntil <= System.currentTimeMillis()
                        && record.blockedCodes == 0) {
                    victim = (String) entry.getKey();
                    break;
                }
            }
            if (victim == null) {
                throw new IOException("Background server budget full");
            }
            hosts.remove(victim);
            prefs.edit().remove(victim + "_until")
                    .remove(victim + "_spacing")
                    .remove(victim + "_blocked")
                    .remove(victim + "_proven").apply();
        }

        HostRecord created = new HostRecord();
        // Only retry time, spacing, refusal bits and proven come from preferences; counters,
        // window and last check start at zero.
        created.retryUntil = prefs.getLong(host + "_until", 0L);
        created.spacingMillis = prefs.getLong(host + "_spacing", 0L);
        created.blockedCodes = prefs.getInt(host + "_blocked", 0);
        created.proven = prefs.getBoolean(host + "_proven", false);
        hosts.put(host, created);
        return created;
    }

    /**
     * Marks the host last granted on this thread as proven, lifting the per-minute cap for
     * priorities 1 and 5; a missing host or a failure is ignored.
     */
    public synchronized void markProven() {
        String host = (String) currentHost.get();
        if (host == null) {
            return;
        }
        try {
            HostRecord record = getHostRecord(host);
            if (!record.proven) {
                record.proven = true;
                prefs.edit().putBoolean(host + "_proven", true).apply();
            }
        } catch (IOException ignored) { }
    }

    /**
     * Returns 0 when this thread has no granted host or the record cannot be made.
     */
    public long getRetryUntil() {
        String host = (String) currentHost.get();
        if (host == null) {
            return 0L;
        }
        try {
            return getHostRecord(host).retryUntil;
        } catch (IOException failure) {
            return 0L;
        }
    }

    /**
     * Only moves the pause later, never earlier; a bad URL is ignored.
     */
    public synchronized void setRetryUntil(long timestamp, String rawMediaUrl) {
        try {
            String host = hostKey(new URL(rawMediaUrl));
            HostRecord record = getHostRecord(host);
            if (timestamp > record.retryUntil) {
                record.retryUntil = timestamp;
                prefs.edit().putLong(host + "_until", timestamp).apply();
            }
        } catch (Exception ignored) { }
    }

    public long getRetryUntilFor(String rawMediaUrl) {
        try {
            return getHostRecord(hostKey(new URL(rawMediaUrl))).retryUntil;
        } catch (Exception failure) {
            return 0L;
        }
    }

    /**
     * Clears the refusal bit for this media type so acquireSlot stops throwing for it.
     */
    public synchronized void clearBlock(int mediaType, String rawMediaUrl) {
        try {
            String host = hostKey(new URL(rawMediaUrl));
            HostRecord record = getHostRecord(host);
            record.blockedCodes &= ~(1 << ResponseCodeMapper.ordinal(mediaType));
            prefs.edit().putInt(host + "_blocked", record.blockedCodes).apply();
        } catch (Exception ignored) { }
    }

    /**
     * 429 and 503, or a 403 with a non-blank Retry-After, push retryUntil to now plus the parsed
     * delay and double spacing from 1000 up to 60000 (1000, 2000 … 32000, then 60000), resetting
     * the success count. A 403 without Retry-After sets this media type's refusal bit. Every 30
     * successes on a spaced host cut spacing by a tenth, floor 300: 2000 becomes 1800.
     */
    public void recordResponse(URL url, int mediaType, int responseCode, String retryAfter)
            throws IOException {
        synchronized (this) {
            String host = hostKey(url);
            HostRecord record = getHostRecord(host);
            long now = System.currentTimeMillis();
            boolean official = responseCode == 429
                    || responseCode == 503;
            boolean timedRoomBlock = responseCode == 403 && retryAfter != null
                    && !retryAfter.trim().isEmpty();
            if (official || timedRoomBlock) {
                long until = BackupManager.parseRetryDelay(now, retryAfter);
                // retryUntil is wall-clock millis, the scale stored in preferences, and never
                // moves earlier here.
                record.retryUntil = Math.max(record.retryUntil, BackupManager.saturatedAdd(now, until));
                record.spacingMillis = Math.min(60000L,
                        Math.max(1000L,
                                record.spacingMillis == 0L ? 1000L
                                        : record.spacingMillis * 2L));
                record.successCount = 0;
                prefs.edit()
                        .putLong(host + "_until", record.retryUntil)
                        .putLong(host + "_spacing", record.spacingMillis).apply();
            } else if (responseCode == 403) {
                record.blockedCodes |= 1 << ResponseCodeMapper.ordinal(mediaType);
                prefs.edit().putInt(host + "_blocked", record.blockedCodes).apply();
            } else if (responseCode >= 200
                    && responseCode < 300) {
                record.successCount++;
                if (record.successCount >= 30 && record.spacingMillis > 0L) {
                    record.successCount = 0;
                    record.spacingMillis = Math.max(300L,
                            record.spacingMillis * 9L / 10L);
                    prefs.edit().putLong(host + "_spacing", record.spacingMillis).apply();
                }
            }
        }
    }
}
