/*
 * Wraps an HTTP data source for a video-on-demand stream so a failed connection can resume on a
 * fresh URL from the shared VodSession. open stores the request and connects through openEndpoint.
 * read counts bytes and hands errors, or an end before the known total length, to
 * recoverFromError. Within per-source and per-session limits, recoverFromError closes the
 * connection, takes or requests a newer endpoint and reopens at the current offset. The first
 * total length seen is kept, so a resumed connection serving a different size fails instead of
 * splicing mismatched data.
 */
package app.audio.mpeg;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.SystemClock;

import datasource.DataSource;
import datasource.DataSpec;
import datasource.HttpDataSourceFactory;
import datasource.TransferListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.ui.MainActivityCallbacks;
import app.ui.SourceFactory;
import app.ui.StreamTimingListener;

import pe.allerix.iptv.MainActivity;

public final class VodDataSource implements DataSource {
   /**
    * Bytes delivered since open, used as the resume offset into dataSpec.
    */
   public long bytesRead;
   public DataSpec dataSpec;
   public CachedEndpoint currentEndpoint;
   public final MainActivityCallbacks factory;
   /**
    * True only when the opened URI is the session's original URL or a known one. Only then are
    * endpoint URLs swapped in.
    */
   public boolean renewable;
   public final VodSession session;
   /**
    * Recovery tries since the last successful open or read.
    */
   public int renewAttempts;
   public Mp4MetadataDataSource upstream;
   public final ArrayList transferListeners = new ArrayList();
   /**
    * Total resource size, or -1 until a connection reports it.
    */
   public long contentLength = -1L;

   public VodDataSource(MainActivityCallbacks factory, VodSession session) {
      this.factory = factory;
      this.session = session;
   }

   @Override
   public final void addTransferListener(TransferListener listener) {
      // Listeners are kept so they can be attached to each new upstream created on reconnect.
      this.transferListeners.add(listener);
      if(this.upstream != null) {
         this.upstream.addTransferListener(listener);
      }

   }

   @Override
   public final void close() throws IOException {
      if(this.upstream != null) {
         this.upstream.close();
      }

      this.upstream = null;
      this.dataSpec = null;
   }

   public final long openEndpoint(CachedEndpoint endpoint, boolean resuming) throws IOException {
      DataSpec spec;
      // After 1,000 bytes have been read, the request becomes a subrange starting 1,000 bytes in,
      // so a reconnect continues where the last one stopped.
      if(this.bytesRead == 0L) {
         spec = this.dataSpec;
      } else {
         spec = this.dataSpec.subrange(this.bytesRead);
      }

      // Non-renewable requests keep their own URI but still receive the endpoint's headers.
      if(this.renewable) {
         spec = spec.withUri(Uri.parse(endpoint.url));
      }

      MainActivity activity = this.factory.activity;
      HttpDataSourceFactory httpFactory = new HttpDataSourceFactory();
      httpFactory.userAgent = activity.userAgent();
      httpFactory.allowCrossProtocolRedirects = true;
      // Short timeouts make a stalled connection fail fast into recovery.
      httpFactory.connectTimeoutMs = 5000;
      httpFactory.readTimeoutMs = 3000;
      httpFactory.setDefaultRequestProperties(endpoint.headers);
      String url = endpoint.url;
      // The timing listener is attached only in debuggable builds.
      if((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
         httpFactory.transferListener = new StreamTimingListener(activity);
      }

      this.upstream = new Mp4MetadataDataSource(new SourceFactory(activity, httpFactory, url, activity.playerMode, activity.playerProfile));

      // Saved listeners are registered on the new source before it opens.
      for(Object listener : this.transferListeners) {
         this.upstream.addTransferListener((TransferListener)listener);
      }

      long opened = this.upstream.open(spec);

      // Total size from a "Content-Range: bytes start-end/total" header
      long totalLength = -1L;
      Map responseHeaders = this.upstream.getResponseHeaders();
      for(Object item : responseHeaders.entrySet()) {
         Map.Entry header = (Map.Entry)item;
         if("Content-Range".equalsIgnoreCase((String)header.getKey()) && !((List)header.getValue()).isEmpty()) {
            // For "bytes 1000-1999/50000" the text after the last slash gives 50000. A total that
            // does not parse, such as "*", is ignored.
            String range = (String)((List)header.getValue()).get(0);
            int slash = range.lastIndexOf('/');
            if(slash >= 0) {
               try {
                  totalLength = Long.parseLong(range.substring(slash + 1));
               } catch (Exception ignored) {
               }
            }
         }
      }

      // With no Content-Range header, a whole-file request from position zero takes the opened
      // length as the total.
      if(totalLength < 0L && spec.position == 0L && spec.length == -1L && opened > 0L) {
         totalLength = opened;
      }

      // A resumed connection whose total differs from the first known total is closed and
      // rejected, since its bytes may not line up with those already read.
      if(resuming && this.contentLength > 0L && totalLength > 0L && totalLength != this.contentLength) {
         try {
            this.upstream.close();
         } catch (Exception ignored) {
         }

         throw new IOException("VOD content length changed; timeline recovery required");
      } else {
         if(this.contentLength < 0L && totalLength > 0L) {
            this.contentLength = totalLength;
         }

         // Recording the endpoint lets recoverFromError tell whether the session already holds a
         // newer one.
         this.currentEndpoint = endpoint;
         if(this.renewable) {
            this.session.lastUsedEndpoint = endpoint;
         }

         return opened;
      }
   }

   /**
    * Returns the opened length of the new connection, or rethrows the original error when recovery
    * is not allowed.
    */
   public final long recoverFromError(IOException error) throws IOException {
      // The counter rises on every call, so only two tries pass per run of failures. It resets on
      // a successful read or open.
      if(this.renewable && this.session.active && !Thread.currentThread().isInterrupted() && this.renewAttempts++ < 2) {
         VodSession owner = this.session;
         boolean allowed;
         // At most three renewals per minute across the session
         synchronized(owner) {
            long now = SystemClock.elapsedRealtime();
            allowed = false;
            // The window restarts once 60 s have passed since it began. The session lock keeps all
            // sources sharing one count.
            if(now - owner.rateWindowStartMs >= 60000L) {
               owner.rateWindowStartMs = now;
               owner.renewalsInWindow = 0;
            }

            if(owner.active && owner.renewalsInWindow++ < 3) {
               allowed = true;
            }
         }

         if(allowed) {
            try {
               Mp4MetadataDataSource current = this.upstream;
               if(current != null) {
                  current.close();
               }
            } catch (Exception closeError) {
               // I/O failures while closing the broken connection are ignored
               if(!(closeError instanceof IOException)) {
                  throw closeError;
               }
            }

            CachedEndpoint failedEndpoint = this.currentEndpoint;
            if(!owner.active) {
               throw new InterruptedIOException("VOD owner ended");
            }

            CachedEndpoint nextEndpoint = owner.currentEndpoint;
            // If the session still holds the failed endpoint, a renewal is requested and awaited
            // for up to 4.5 s. Getting the same object back means no new endpoint arrived.
            if(nextEndpoint == failedEndpoint) {
               try {
                  nextEndpoint = (CachedEndpoint)owner.renew().get(4500L, TimeUnit.MILLISECONDS);
                  if(nextEndpoint == failedEndpoint) {
                     throw new IOException("No fresh VOD endpoint");
                  }
               } catch (InterruptedException e) {
                  // The interrupt flag is restored so callers further up still see it.
                  Thread.currentThread().interrupt();
                  throw new InterruptedIOException("VOD renewal interrupted");
               } catch (ExecutionException e) {
                  throw new IOException("VOD renewal not ready", e);
               } catch (TimeoutException e) {
                  throw new IOException("VOD renewal not ready", e);
               }
            }

            try {
               // Reopening with resuming set means a changed content length is caught.
               return this.openEndpoint(nextEndpoint, true);
            } catch (IOException e) {
               throw new IOException("VOD range continuation unavailable", e);
            }
         }
      }

      throw error;
   }

   @Override
   public final Map getResponseHeaders() {
      return this.upstream == null?Collections.emptyMap():this.upstream.getResponseHeaders();
   }

   @Override
   public final Uri getUri() {
      return this.upstream == null?null:this.upstream.getUri();
   }

   @Override
   public final long open(DataSpec dataSpec) throws IOException {
      this.dataSpec = dataSpec;
      this.bytesRead = 0L;
      this.contentLength = -1L;
      this.renewAttempts = 0;
      // URIs are compared as exact strings; any mismatch disables renewal for this request.
      this.renewable = this.session.originalUrl.equals(dataSpec.uri.toString()) || this.session.knownUrls.contains(dataSpec.uri.toString());
      this.currentEndpoint = this.session.currentEndpoint;

      try {
         return this.openEndpoint(this.currentEndpoint, false);
      } catch (IOException e) {
         // A failed first connection may also be retried when the request is renewable.
         if(this.renewable && this.session.active) {
            return this.recoverFromError(e);
         } else {
            throw e;
         }
      }
   }

   @Override
   public final int read(byte[] buffer, int offset, int length) throws IOException {
      // Zero-length reads return without touching the connection.
      if(length == 0) {
         return 0;
      } else {
         try {
            int read = this.upstream.read(buffer, offset, length);
            if(read > 0) {
               this.bytesRead += (long)read;
               this.session.lastActivityMs = SystemClock.elapsedRealtime();
               this.renewAttempts = 0;
               return read;
            } else if(read == -1 && this.contentLength > 0L && this.dataSpec.position + this.bytesRead < this.contentLength) {
               long requestedLength = this.dataSpec.length;
               if(requestedLength != -1L && this.bytesRead >= requestedLength) {
                  return read;
               }

               this.recoverFromError(new EOFException("VOD connection ended before declared content"));
               // The read is retried after reconnecting. Once the limits run out, recovery throws,
               // which ends the recursion.
               return this.read(buffer, offset, length);
            } else {
               return read;
            }
         } catch (IOException e) {
            // Errors are retried through the same path; the original error is rethrown when
            // recovery is refused.
            this.recoverFromError(e);
            return this.read(buffer, offset, length);
         }
      }
   }
}
