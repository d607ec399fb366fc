/*
 * Wraps an HttpURLConnection so each wrapped request first waits for the manager's single shared
 * slot, honours per-host pauses, refusals and spacing, and has its response body read at a
 * throttled rate. connect, getOutputStream and checkResponse all call acquireSlot, and only the
 * first of them waits; the granted slot is then owned by a ReadThrottle kept in throttle until
 * disconnect closes it. checkResponse reports the first status to the manager and turns 429, 503
 * and 403 into a BackgroundPauseException. Any IOException along the way disconnects, which frees
 * the slot, and a failure kept in pendingError is rethrown by later calls.
 */
package app.background.net;

import android.os.Looper;
import android.os.SystemClock;

import app.background.kind.ResponseCodeMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class BackgroundConnection extends HttpURLConnection {
    public final HttpURLConnection delegate;
    public final BackgroundManager manager;
    /**
     * Used to pick this request's bit in the host's blockedCodes, to apply the per-minute cap for
     * values 1 and 5 on hosts not yet proven, and passed to recordResponse as the media type.
     */
    public final int priority;
    /**
     * Run on every pass of the slot wait loop; may be null.
     */
    public final Runnable waitCallback;
    /**
     * Non-null while this connection holds the manager's slot.
     */
    public ReadThrottle throttle;
    /**
     * Set once the first status has been seen; later checkResponse calls no longer record
     * responses.
     */
    public boolean responseChecked;
    /**
     * First failure from checkResponse or acquireSlot; both rethrow it, so a failed connection
     * never waits for a slot again.
     */
    public IOException pendingError;

    public BackgroundConnection(HttpURLConnection delegate, BackgroundManager manager, int priority,
                                Runnable waitCallback, URL url) {
        super(url);
        this.delegate = delegate;
        this.manager = manager;
        this.priority = priority;
        this.waitCallback = waitCallback;
    }

    @Override
    public void connect() throws IOException {
        // Waits for a slot before opening the socket; a failed connect disconnects so the slot
        // goes back to the manager.
        acquireSlot();
        try {
            delegate.connect();
        } catch (IOException failure) {
            disconnect();
            throw failure;
        }
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
        // Closing the throttle returns the slot and lowers inFlight; nulling it means a second
        // disconnect cannot return the slot twice.
        if (throttle != null) {
            throttle.close();
            throttle = null;
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Checking the response first makes pauses and refusals surface before any body is read;
        // the returned stream charges each read against the throttle.
        checkResponse();
        try {
            return new BackgroundInputStream(this, delegate.getInputStream());
        } catch (IOException failure) {
            disconnect();
            throw failure;
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // Sending a request body also needs a slot, so writing starts only after the wait; the
        // returned stream is not throttled.
        acquireSlot();
        try {
            return delegate.getOutputStream();
        } catch (IOException failure) {
            disconnect();
            throw failure;
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        return checkResponse();
    }

    @Override
    public String getResponseMessage() throws IOException {
        checkResponse();
        return delegate.getResponseMessage();
    }

    @Override
    public String getHeaderField(String name) {
        // These overrides cannot throw, so a failed or paused response reads as a missing header,
        // and the first header call can block while waiting for a slot.
        try {
            checkResponse();
            return delegate.getHeaderField(name);
        } catch (IOException failure) {
            return null;
        }
    }

    @Override
    public String getHeaderField(int position) {
        try {
            checkResponse();
            return delegate.getHeaderField(position);
        } catch (IOException failure) {
            return null;
        }
    }

    @Override
    public String getHeaderFieldKey(int position) {
        try {
            checkResponse();
            return delegate.getHeaderFieldKey(position);
        } catch (IOException failure) {
            return null;
        }
    }

    @Override
    public Map getHeaderFields() {
        try {
            checkResponse();
            return delegate.getHeaderFields();
        } catch (IOException failure) {
            return Collections.emptyMap();
        }
    }

    @Override
    public void addRequestProperty(String field, String value) {
        // Request configuration is forwarded unchanged and never waits for a slot.
        delegate.addRequestProperty(field, value);
    }

    @Override
    public void setRequestProperty(String field, String value) {
        delegate.setRequestProperty(field, value);
    }

    @Override
    public String getRequestProperty(String field) {
        return delegate.getRequestProperty(field);
    }

    @Override
    public Map getRequestProperties() {
        return delegate.getRequestProperties();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        delegate.setRequestMethod(method);
    }

    @Override
    public String getRequestMethod() {
        return delegate.getRequestMethod();
    }

    @Override
    public void setDoInput(boolean doInput) {
        delegate.setDoInput(doInput);
    }

    @Override
    public boolean getDoInput() {
        return delegate.getDoInput();
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        delegate.setDoOutput(doOutput);
    }

    @Override
    public boolean getDoOutput() {
        return delegate.getDoOutput();
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        delegate.setUseCaches(useCaches);
    }

    @Override
    public boolean getUseCaches() {
        return delegate.getUseCaches();
    }

    @Override
    public void setDefaultUseCaches(boolean defaultValue) {
        delegate.setDefaultUseCaches(defaultValue);
    }

    @Override
    public boolean getDefaultUseCaches() {
        return delegate.getDefaultUseCaches();
    }

    @Override
    public void setIfModifiedSince(long timestamp) {
        delegate.setIfModifiedSince(timestamp);
    }

    @Override
    public long getIfModifiedSince() {
        return delegate.getIfModifiedSince();
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        delegate.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return delegate.getInstanceFollowRedirects();
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        delegate.setConnectTimeout(timeoutMillis);
    }

    @Override
    public int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        delegate.setReadTimeout(timeoutMillis);
    }

    @Override
    public int getReadTimeout() {
        return delegate.getReadTimeout();
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        delegate.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public InputStream getErrorStream() {
        // Bypasses checkResponse and the throttle; the delegate's error stream is returned
        // unwrapped.
        return delegate.getErrorStream();
    }

    @Override
    public boolean usingProxy() {
        return delegate.usingProxy();
    }

    /**
     * Returns the status, doing the slot wait, manager bookkeeping and pause handling only on the
     * first call; later calls return the delegate's code or rethrow the stored failure. Example: a
     * first 503 records the host pause, stores a BackgroundPauseException, disconnects and throws,
     * and each later getResponseCode throws that same exception.
     */
    public int checkResponse() throws IOException {
        if (responseChecked) {
            if (pendingError != null) {
                throw pendingError;
            }
            return delegate.getResponseCode();
        }
        acquireSlot();
        try {
            int status = delegate.getResponseCode();
            if (!responseChecked) {
                responseChecked = true;
                // Retry-After is read before any disconnect so recordResponse can set the host's
                // retry time.
                String retryAfter = delegate.getHeaderField("Retry-After");
                manager.recordResponse(url, priority, status, retryAfter);
                // A 403 always pauses here; recordResponse decides whether it became a timed pause
                // (Retry-After present) or a refusal bit for this priority.
                if (status == 429 || status == 503 || status == 403) {
                    manager.getRetryUntilFor(url.toString());
                    pendingError = new BackgroundPauseException(
                            "HTTP " + status + " background server pause");
                    disconnect();
                    throw pendingError;
                }
            }
            return status;
        } catch (IOException failure) {
            pendingError = failure;
            disconnect();
            throw failure;
        }
    }

    /**
     * Blocks until this connection may start network work, then keeps the slot in a new
     * ReadThrottle. Each pass checks owner liveness, the refusal bit for this priority, a host
     * pause or paused policy, then tries the single permit for up to 250 ms and applies the
     * per-minute cap and spacing under the manager's lock.
     */
    public void acquireSlot() throws IOException {
        if (pendingError != null) {
            throw pendingError;
        }
        // Slot already held from an earlier call on this connection.
        if (throttle != null) {
            return;
        }
        // The wait can last seconds, so it is refused on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("Background network requested on UI thread");
        }
        String host = BackgroundManager.hostKey(url);
        while (true) {
            manager.checkAlive();
            if (waitCallback != null) {
                waitCallback.run();
            }
            HostRecord record = manager.getHostRecord(host);
            // A refusal recorded for this priority blocks the host without taking a slot.
            if ((record.blockedCodes & (1 << ResponseCodeMapper.ordinal(priority))) != 0) {
                throw new IOException("HTTP 403 server refused background access");
            }
            // Wait out a host pause or a paused policy before taking a slot.
            if (record.retryUntil > System.currentTimeMillis() || manager.currentPolicy().valid) {
                BackgroundManager.sleepSlice(250L);
                continue;
            }
            boolean acquired;
            try {
                // A timed tryAcquire rather than acquire, so liveness and pauses are rechecked at
                // least every 250 ms.
                acquired = manager.slots.tryAcquire(250L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException failure) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
            if (!acquired) {
                continue;
            }
            // Every exit from this try that has not handed the permit to a ReadThrottle, including
            // each continue and any exception, releases it in the finally.
            boolean transferred = false;
            try {
                manager.checkAlive();
                if (waitCallback != null) {
                    waitCallback.run();
                }
                CacheStamp policy = manager.currentPolicy();
                // The policy can change while waiting for the permit, so it is checked again while
                // holding it.
                if (policy.valid) {
                    continue;
                }
                // Fetched again because getHostRecord may have evicted and re-created this host's
                // record during the wait.
                record = manager.getHostRecord(host);
                long now = SystemClock.elapsedRealtime();
                long wait;
                synchronized (manager) {
                    // Priorities 1 and 5 on a host not yet marked proven get at most 12 grants per
                    // 60 s window, timed with elapsedRealtime.
                    if ((priority == 1 || priority == 5) && !record.proven) {
                        if (record.windowStart == 0L || now - record.windowStart >= 60000L) {
                            record.windowStart = now;
                            record.windowCount = 0;
                        }
                        // Example: the 13th request 20 s into a window gets remaining 40000, so
                        // retryUntil moves 40 s ahead in wall-clock time and is saved; continue
                        // frees the permit and the outer check waits the pause out.
                        if (record.windowCount >= 12) {
                            long remaining = 60000L - (now - record.windowStart);
                            record.retryUntil = Math.max(record.retryUntil,
                                    System.currentTimeMillis() + Math.max(1_000L, remaining));
                            manager.prefs.edit().putLong(host + "_until", record.retryUntil).apply();
                            continue;
                        }
                    }
                    // The wait is the later of the global release time and this host's last grant
                    // plus its spacing (at least policy.offset). Example: spacing 2000 and a last
                    // grant 500 ms ago give hostWait 1500.
                    long globalWait = manager.nextReleaseTime - now;
                    long hostSpacing = Math.max(policy.offset, record.spacingMillis);
                    long hostWait = (record.lastCheckTime + hostSpacing) - now;
                    wait = Math.max(globalWait, hostWait);
                    if (wait <= 0L) {
                        // Granting pushes the global release time forward by policy.offset, so the
                        // next grant on any host waits at least that long.
                        manager.nextReleaseTime = now + policy.offset;
                        record.lastCheckTime = now;
                        if ((priority == 1 || priority == 5) && !record.proven) {
                            record.windowCount++;
                        }
                        // Lets markProven and getRetryUntil find this host later from the same
                        // thread.
                        BackgroundManager.currentHost.set(host);
                        manager.maxInFlight = Math.max(++manager.inFlight, manager.maxInFlight);
                        transferred = true;
                        // The ReadThrottle now owns the permit and returns it on close.
                        throttle = new ReadThrottle(manager, waitCallback);
                        return;
                    }
                }
                // sleepSlice caps this at 250 ms; the permit is held during the sleep and released
                // by the finally before the next attempt.
                BackgroundManager.sleepSlice(wait);
            } finally {
                if (!transferred) {
                    manager.slots.release();
                }
            }
        }
    }
}
