/*
 * Data source wrapper that recovers failed requests through PlaylistRenewer. open maps the request
 * URI through the renewer. On an HTTP 403 it asks renewPlaylist for a fresh URI and reopens once
 * with it. read counts the bytes delivered since open and, for renewable URIs, stamps the
 * renewer's lastUpdateTime. When a read fails with a SocketTimeoutException anywhere in its cause
 * chain, it reopens once at the offset already delivered and retries the read. Other failures, and
 * failed renewals, rethrow the original exception.
 */
package app.audio.mpeg;

import android.net.Uri;
import android.os.SystemClock;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import app.datasource.PlayerHttpException;
import app.datasource.RequestSpec;
import app.datasource.Result;
import app.datasource.TransferListener;
import diagnostics.DiagnosticsLogger;

import pe.allerix.iptv.MainActivity;

    public final class RenewingDataSource implements Result {
        public final Result upstream;
        /**
         * Bytes delivered since the last open, used as the resume offset after a timeout.
         */
        public long bytesRead;
        public RequestSpec currentSpec;
        public final PlaylistRenewer renewer;
        /**
         * Limits timeout recovery to one reopen per open call.
         */
        public boolean retried;

        public RenewingDataSource(Result upstream, PlaylistRenewer renewer) {
            super();
            this.upstream = upstream;
            this.renewer = renewer;
        }

        @Override
        public final Map<String, List<String>> getResponseHeaders() {
            return this.upstream.getResponseHeaders();
        }

        @Override
        public final Uri getUri() {
            return this.upstream.getUri();
        }

        public final void recordBytesRead(int count) {
            // End-of-input (-1) and empty reads change nothing.
            if(count <= 0) {
                return;
            }

            this.bytesRead += ((long)count);
            if(this.currentSpec == null) {
                return;
            }

            if(!PlaylistRenewer.canRenew(this.renewer, this.currentSpec.uri)) {
                return;
            }

            // maybeTriggerRenewal needs 1500 ms without this stamp, so a steady flow of renewable
            // data holds renewal off.
            this.renewer.lastUpdateTime = SystemClock.elapsedRealtime();
        }

        @Override
        public final void close()  {
            this.upstream.close();
        }

        @Override
        public final void addTransferListener(TransferListener listener) {
            this.upstream.addTransferListener(listener);
        }

        @Override
        public final long open(RequestSpec dataSpec) throws IOException {
            // Resets the per-open state, so each open gets its own byte count and one fresh
            // timeout retry.
            this.currentSpec = dataSpec;
            this.bytesRead = 0;
            this.retried = false;
            Uri requestUri = this.renewer.renewalEnabled ? this.renewer.resolveUri(dataSpec.uri) : dataSpec.uri;

            try {
                return this.upstream.open(dataSpec.withUri(requestUri));
            }
            catch(PlayerHttpException ex) {
                if(ex.statusCode == 403 && this.renewer.renewalEnabled) {
                    // Closes the failed attempt before the renewal fetch and the second open.
                    this.upstream.close();

                    Uri renewedUri = null;
                    try {
                        // Renewal is asked about the URI that was actually requested, which may
                        // already be a resolved one.
                        renewedUri = this.renewer.renewPlaylist(requestUri);
                    }
                    catch(IOException renewalEx) {
                        DiagnosticsLogger logger = this.renewer.logger;
                        "SESSION_RENEW failed=".concat(renewalEx.getClass().getSimpleName());
                        logger.getClass();
                        String[] logTags = MainActivity.stringTable;
                        // A renewal error is dropped in favour of rethrowing the original 403.
                        throw ex;
                    }

                    if(renewedUri == null) {
                        throw ex;
                    }

                    long result = this.upstream.open(dataSpec.withUri(renewedUri));
                    this.renewer.logger.getClass();
                    String[] logTags = MainActivity.stringTable;
                    return result;
                }

                throw ex;
            }
        }

        @Override
        public final int read(byte[] buffer, int offset, int length) throws IOException {
            try {
                int bytesRead = this.upstream.read(buffer, offset, length);
                this.recordBytesRead(bytesRead);
                return bytesRead;
            }
            catch(IOException ioException) {
                // Recovery needs an open spec, a renewable URI and no earlier retry since this
                // open.
                boolean canAttemptRecovery = !this.retried && this.currentSpec != null && PlaylistRenewer.canRenew(this.renewer, this.currentSpec.uri);
                if(canAttemptRecovery) {
                    Throwable currentException = ioException;
                    // Walks the cause chain, so an IOException wrapping a SocketTimeoutException
                    // qualifies.
                    while(currentException != null) {
                        if(currentException instanceof SocketTimeoutException) {
                            // On an interrupted thread the loop breaks and the exception is
                            // rethrown instead of reopening.
                            if(!Thread.currentThread().isInterrupted()) {
                                this.retried = true;
                                this.upstream.close();
                                Uri renewedUri = this.renewer.resolveUri(this.currentSpec.uri);
                                // Resumes at bytesRead: after 10000 bytes, the new request uses
                                // withOffset(10000). It re-resolves the original URI, so a renewal
                                // made in the meantime applies.
                                this.upstream.open(this.currentSpec.withOffset(this.bytesRead).withUri(renewedUri));
                                this.renewer.logger.getClass();
                                String[] logTags = MainActivity.stringTable;
                                // The retried read is not guarded, so a second failure propagates
                                // to the caller.
                                int bytesRead = this.upstream.read(buffer, offset, length);
                                this.recordBytesRead(bytesRead);
                                return bytesRead;
                            }

                            break;
                        }

                        currentException = currentException.getCause();
                    }
                }

                throw ioException;
            }
        }
    }
