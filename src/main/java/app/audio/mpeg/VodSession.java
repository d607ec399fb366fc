/*
 * Shared state for one renewable video stream: the current endpoint, the URLs known to belong to
 * it, the last activity time and renewal bookkeeping. renew starts at most one asynchronous
 * refresh at a time. It does this by posting a task to the activity's UI thread and handing the
 * returned future to a callback object. maybeRenew uses the buffer level and play state to decide
 * when an endpoint is old, near a URL expiry or stalled enough to refresh early.
 */
package app.audio.mpeg;

import android.net.Uri;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import license.LicenseClient;

import pe.allerix.iptv.MainActivity;

import app.events.TaskRunnable;
import app.player.RenewalContext;
import app.ui.Channel;

public final class VodSession {

   public volatile CachedEndpoint currentEndpoint;
   /**
    * Synchronized, because data sources check it from their own threads.
    */
   public final Set knownUrls;
   public volatile CachedEndpoint lastUsedEndpoint;
   public volatile long lastActivityMs;
   public volatile boolean active;
   /**
    * Rate-window fields, read and written by VodDataSource while holding this object's lock.
    */
   public long rateWindowStartMs;
   public int renewalsInWindow;
   public CompletableFuture pendingRenewal;
   public long lastCheckMs;
   public final RenewalContext renewer;
   public long lastRenewStartMs;
   public final String originalUrl;


   public VodSession(String url, HashMap headers, RenewalContext renewer) {
      this.active = true;
      this.lastActivityMs = SystemClock.elapsedRealtime();
      this.knownUrls = Collections.synchronizedSet(new HashSet());
      this.currentEndpoint = new CachedEndpoint(url, headers);
      this.originalUrl = url;
      this.knownUrls.add(url);
      this.renewer = renewer;
   }

   public final synchronized CompletableFuture renew() {
      if(this.active && this.renewer != null) {
         CompletableFuture pending = this.pendingRenewal;
         // Reuse a running renewal, or one that finished less than five seconds ago
         if(pending != null && (!pending.isDone() || SystemClock.elapsedRealtime() - this.lastRenewStartMs < 5000L)) {
            return this.pendingRenewal;
         }

         // This start time drives the five-second reuse window.
         this.lastRenewStartMs = SystemClock.elapsedRealtime();
         CompletableFuture future = new CompletableFuture();
         this.pendingRenewal = future;

         try {
            RenewalContext context = this.renewer;
            LicenseClient callback = new LicenseClient(this, future, 13, false);
            MainActivity activity = (MainActivity)context.activity;
            activity.runOnUiThread(new TaskRunnable(activity, context.request, (Channel)context.channel, callback, 7));
         } catch (Throwable e) {
            future.completeExceptionally(new IOException("VOD renewal failed", e));
         }

         return future;
      }

      // Inactive sessions and those without a renewer get an already-failed future.
      CompletableFuture failed = new CompletableFuture();
      failed.completeExceptionally(new IOException("No active renewable VOD"));
      return failed;
   }

   public final void maybeRenew(long bufferedMs, boolean playing) {
      long now = SystemClock.elapsedRealtime();
      // Nothing is checked unless the stream is playing with at least 4 s buffered.
      if(this.active && playing && bufferedMs >= 4000L && this.renewer != null) {
         CachedEndpoint endpoint = this.currentEndpoint;
         long age = now - endpoint.createdAtMs;
         // Stalled means the endpoint is older than 5 s, under 20 s is buffered and no bytes have
         // arrived for over 1 s.
         boolean stalled = age > 5000L && bufferedMs < 20000L && now - this.lastActivityMs > 1000L;

         // An expiry query parameter (seconds or milliseconds) that has passed or is less than 30 s away
         boolean expiringSoon = false;
         try {
            Uri uri = Uri.parse(endpoint.url);
            String[] expiryKeys = new String[]{"expires", "expire", "exp", "expiry"};

            for(String key : expiryKeys) {
               String value = uri.getQueryParameter(key);
               if(value != null && value.matches("[0-9]{9,13}")) {
                  long expiresAt = Long.parseLong(value);
                  // Values below 100,000,000,000 are read as seconds, so 123456789 becomes
                  // 123,456,789,000 ms.
                  if(expiresAt < 100000000000L) {
                     expiresAt *= 1000L;
                  }

                  // Expiries more than 60 s in the past are ignored.
                  if(expiresAt > System.currentTimeMillis() - 60000L && expiresAt - System.currentTimeMillis() < 30000L) {
                     expiringSoon = true;
                  }
               }
            }
         } catch (Exception ignored) {
         }

         if(age >= 180000L || expiringSoon || stalled) {
            // Checks are limited to one per 30 s, and renew may return a recent future instead of
            // starting another.
            if(this.lastCheckMs == 0L || now - this.lastCheckMs >= 30000L) {
               this.lastCheckMs = now;
               this.renew();
            }
         }
      }
   }
}
