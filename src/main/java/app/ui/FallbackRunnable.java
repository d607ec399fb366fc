/*
 * Resolves a channel's stream URL in the background and falls back to a labelled re-resolution on
 * the UI thread when no URL turns up. Modes 0 and 1 behave identically. Each returns when the
 * request id is stale or the activity is finishing or destroyed, and otherwise calls resolveStream
 * with the result of a_2.j given the text and " fallback". Any other mode tries the primary source
 * and then the backup. It caches and delivers a non-empty URL, and otherwise posts a mode-0
 * instance to the UI thread.
 */
package app.ui;

import java.util.concurrent.CancellationException;

import pe.allerix.iptv.MainActivity;

public final class FallbackRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final int requestId;
    public final Channel item;
    public final String text;
    public final StringCallback callback;

    public FallbackRunnable(MainActivity activity, int requestId, Channel item, String text, StringCallback callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
        this.item = item;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivity a = this.activity;
                int requestId = this.requestId;
                Channel item = this.item;
                String text = this.text;
                StringCallback callback = this.callback;
                // requestGeneration is incremented when a new channel request starts, so an id
                // that no longer matches means this work belongs to an older request and must not
                // act.
                if (requestId != a.requestGeneration || a.isFinishing() || a.isDestroyed()) {
                    return;
                }
                a.resolveStream(item, requestId, com.google.ads.interactivemedia.v3.impl.data.a_2.j(text, " fallback"), callback);
                break;
            }
            case 1: {
                MainActivity a = this.activity;
                int requestId = this.requestId;
                Channel item = this.item;
                String text = this.text;
                StringCallback callback = this.callback;
                if (requestId != a.requestGeneration || a.isFinishing() || a.isDestroyed()) {
                    return;
                }
                a.resolveStream(item, requestId, com.google.ads.interactivemedia.v3.impl.data.a_2.j(text, " fallback"), callback);
                break;
            }
            default: {
                MainActivity a = this.activity;
                int requestId = this.requestId;
                Channel item = this.item;
                String text = this.text;
                StringCallback callback = this.callback;
                // The request id is stored in streamRequestId for the whole fetch, and the finally
                // block removes it on every exit path, including the early returns.
                a.streamRequestId.set(Integer.valueOf(requestId));
                try {
                    String url = null;
                    try {
                        url = a.fetchStreamUrl(item);
                    } catch (CancellationException e) {
                        return;
                    } catch (Throwable ignored) {
                    }
                    // Re-checked after each blocking fetch because a newer request may have
                    // started while it ran.
                    if (requestId != a.requestGeneration) {
                        return;
                    }
                    // An empty primary result is treated the same as a missing one.
                    if (url == null || url.isEmpty()) {
                        try {
                            url = a.fetchBackupStreamUrl(item);
                        } catch (CancellationException e) {
                            return;
                        } catch (Throwable ignored) {
                        }
                    }
                    if (requestId != a.requestGeneration) {
                        return;
                    }
                    if (url != null && !url.isEmpty()) {
                        // Caching by channel id happens before the callback, so the cache already
                        // holds the URL when the callback runs.
                        a.streamUrlCache.put(item.id, url);
                        callback.onValue(url);
                        return;
                    }
                } finally {
                    a.streamRequestId.remove();
                }
                // no URL from either source: retry on the UI thread with the fallback label
                a.runOnUiThread(new FallbackRunnable(a, requestId, item, text, callback, 0));
                break;
            }
        }
    }


}
