/*
 * Tracks an HLS playlist so that request URLs can be swapped for freshly fetched ones.
 * mergePlaylist records each segment's absolute URL against its sequence number, plus a key built
 * from playlist id, sequence and time. resolveUri later maps known playlist and segment URLs onto
 * the renewed playlist and its segments. renewPlaylist refetches the playlist within a time
 * budget, checks that shared sequence numbers still carry the same keys, and rebuilds the mapping.
 * maybeTriggerRenewal hands such work to ExecutorHolder.executor after a backward position jump.
 * An encrypted segment turns renewal off. Mapping state is guarded by this object's monitor, and
 * whole renewals are serialized on renewalLock.
 */
package app.audio.mpeg;

import android.net.Uri;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import pe.allerix.iptv.MainActivity;

import app.collect.SegmentList;
import app.executor.ExecutorHolder;
import app.datasource.Request;
import app.datasource.RequestSpec;
import app.datasource.SourceProvider;
import app.dispatch.Logger2;
import app.dispatch2.UiRunnable;
import app.hls.HlsPlaylist;
import app.hls.MasterPlaylist;
import app.hls.MediaPlaylist;
import app.hls.PlaylistParser;
import app.hls.Segment;
import app.hls.Variant;
import app.ui.LoadState;
import profile.cache.LruMap;
import diagnostics.DiagnosticsLogger;

    public final class PlaylistRenewer {
        public final String playlistUrl;
        public volatile String lastPlaylistUrl;
        /**
         * Insertion-ordered, so mergePlaylist can evict the oldest URL once more than 32 are held.
         */
        public final LinkedHashSet<String> recentPlaylistUrls = new LinkedHashSet();
        /**
         * Maps an absolute segment URL to its sequence number. canRenew and resolveUri treat a
         * segment URL as known only when it is a key here.
         */
        public final LruMap<String, Long> segmentUrlCache = new LruMap(7);
        /**
         * Maps a sequence number to the buildSegmentKey string recorded at merge time. Refetched
         * playlists are compared against these keys.
         */
        public final LruMap<Long, String> segmentKeys = new LruMap(8);
        public volatile boolean playlistSupported = true;
        public volatile boolean renewalEnabled;
        /**
         * Maps a sequence number to that segment's URI in the latest renewed playlist. Each
         * successful renewal clears and refills it.
         */
        public final HashMap<Long, Uri> resolvedUris = new HashMap();
        /**
         * Null until the first successful renewal; while it is null, resolveUri returns every URI
         * unchanged.
         */
        public Uri renewedUri;
        /**
         * Starts at construction time and is moved forward by RenewingDataSource as bytes of
         * renewable URLs arrive. maybeTriggerRenewal requires this stamp to be at least 1500 ms
         * old.
         */
        public volatile long lastUpdateTime;
        public final SourceProvider upstreamFactory;
        /**
         * Set by maybeTriggerRenewal so that only one renewal task is submitted at a time.
         */
        public final AtomicBoolean renewalInFlight;
        public final Object renewalLock;
        public final DiagnosticsLogger logger;
        /**
         * Time of the last fetch attempt in renewPlaylist, which enforces a 5 s gap from it; 0
         * means no fetch yet.
         */
        public long lastFetchTime;
        public final LoadState playlistStats;
        public long lastTriggerTime;

        public PlaylistRenewer(String playlistUrl, SourceProvider upstreamFactory, DiagnosticsLogger logger) {
            super();
            this.renewalLock = new Object();
            this.lastUpdateTime = SystemClock.elapsedRealtime();
            this.playlistStats = new LoadState();
            // failed starts as true, and a timestamp of -1 means no position has been seen, so the
            // first backward-jump test in maybeTriggerRenewal is skipped.
            this.playlistStats.failed = true;
            this.playlistStats.timestamp = -1L;
            this.renewalInFlight = new AtomicBoolean();
            this.playlistUrl = playlistUrl;
            this.upstreamFactory = upstreamFactory;
            this.logger = logger;
        }

        public static boolean canRenew(PlaylistRenewer renewer, Uri uri) {
        synchronized(renewer) {
            // Locks the same monitor as the synchronized methods, so all three checks read one
            // consistent state.
            return renewer.playlistSupported && renewer.renewalEnabled && renewer.segmentUrlCache.containsKey(uri.toString());
        }
    }

        public static String buildSegmentKey(MediaPlaylist playlist, Segment segment) {
        // For example, playlistId "p", mediaSequence 100, segment sequence 3, hasTimeOffset true,
        // startTimeUs 5000000 and relativeTimeUs 6000000 give "p:103:11000000". Without a time
        // offset, the last part is 0.
        return segment.playlistId + ":" + (playlist.mediaSequence + segment.sequence) + ":" + (playlist.hasTimeOffset ? playlist.startTimeUs + segment.relativeTimeUs : 0L);
    }

        public final HlsPlaylist fetchPlaylist(Uri uri, long deadlineMs) throws IOException {
            // The deadline is an absolute SystemClock.elapsedRealtime value, so both fetches of
            // one renewal share a single budget.
            if(SystemClock.elapsedRealtime() >= deadlineMs) {
                throw new IOException("HLS renewal deadline");
            }

            Request request = this.upstreamFactory.createRequest();
            try {
                Map<String, String> header = Collections.emptyMap();
                Logger2.checkNotNull(uri, "The uri must be set.");
                RequestSpec sessionId = new RequestSpec(uri, 0L, 1, null, header, 0L, -1L, null, 0);
                request.open(sessionId);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] tempBuffer = new byte[4096];
                while(true) {
                    int bytesRead = request.read(tempBuffer, 0, tempBuffer.length);
                    if(bytesRead == -1) {
                        break;
                    }

                    if(SystemClock.elapsedRealtime() >= deadlineMs) {
                        throw new IOException("HLS renewal deadline");
                    }

                    // Checked before writing, so the buffer never exceeds 524288 bytes; a read
                    // that would cross the limit throws instead.
                    if(buffer.size() + bytesRead > 524288) {
                        throw new IOException("HLS manifest limit");
                    }

                    buffer.write(tempBuffer, 0, bytesRead);
                }

                // Parses against the URI the request reports when there is one, so relative
                // segment URLs resolve against it; otherwise the given URI is used.
                Uri resolvedUri = request.getUri();
                if(resolvedUri == null) {
                    resolvedUri = uri;
                }

                return new PlaylistParser().parse(resolvedUri, new ByteArrayInputStream(buffer.toByteArray()));
            }
            finally {
                // Closes the request on every path, including the deadline and size exceptions.
                request.close();
            }
        }

        public synchronized Uri resolveUri(Uri uri) {
        if(this.renewedUri == null) {
            return uri;
        }

        String uriString = uri.toString();
        // Any known playlist URL, whether the configured one, the first merged one or a recent
        // one, maps to the renewed playlist.
        boolean isKnownPlaylistUrl = this.playlistUrl.equals(uriString) || uriString.equals(this.lastPlaylistUrl) || this.recentPlaylistUrls.contains(uriString);
        if(isKnownPlaylistUrl) {
            return this.renewedUri;
        }

        // A segment URL maps through its sequence number. Segments that are unknown or missing
        // from the renewed playlist keep their original URI.
        Long segmentIndexObj = this.segmentUrlCache.get(uri.toString());
        Uri resolvedUri = segmentIndexObj == null ? null : this.resolvedUris.get(segmentIndexObj);
        return resolvedUri != null ? resolvedUri : uri;
    }

        public synchronized void mergePlaylist(MediaPlaylist playlist) {
            if(playlist == null) {
                return;
            }

            // Only the first merged playlist sets lastPlaylistUrl, and maybeTriggerRenewal does
            // nothing until it is set.
            if(this.lastPlaylistUrl == null) {
                this.lastPlaylistUrl = playlist.url;
            }

            this.recentPlaylistUrls.add(playlist.url);
            while(this.recentPlaylistUrls.size() > 32) {
                Set<String> urls = this.recentPlaylistUrls;
                urls.remove(urls.iterator().next());
            }

            for(int i = 0; i < playlist.segments.size(); ++i) {
                Segment segment = (Segment)playlist.segments.get(i);
                // An encrypted segment clears both flags and stops the merge; segments before it
                // in this playlist stay recorded.
                if(segment.encryptionKey != null) {
                    this.playlistSupported = false;
                    this.renewalEnabled = false;
                    return;
                }

                // Segment i gets sequence firstSequence + i, so a three-segment playlist starting
                // at 100 yields 100, 101 and 102. renewPlaylist uses the same numbering.
                this.segmentUrlCache.put(Logger2.joinUrl(playlist.url, segment.url), playlist.firstSequence + ((long)i));
                this.segmentKeys.put(playlist.firstSequence + ((long)i), PlaylistRenewer.buildSegmentKey(playlist, segment));
            }
        }

        public final void maybeTriggerRenewal(long positionMs, boolean playing) {
            if(this.renewalEnabled && this.lastPlaylistUrl != null) {
                LoadState stats = this.playlistStats;
                long updateAgeMs = SystemClock.elapsedRealtime() - this.lastUpdateTime;
                boolean positionAdvancing = true;

                // loaded latches once the position passes 12 s. failed is set again each time the
                // position passes 18 s, and it is cleared below after a trigger.
                if(positionMs >= 12000L) {
                    stats.loaded = true;
                }

                if(positionMs >= 18000L) {
                    stats.failed = true;
                }

                // A drop of at least 250 ms since the previous call counts as a jump back. For
                // example, 20000 then 8000 qualifies, but 20000 then 19900 does not.
                if(stats.timestamp >= 0L && positionMs <= stats.timestamp - 250L) {
                    positionAdvancing = false;
                }

                stats.timestamp = positionMs;

                // Renewal is only triggered after the position has jumped back.
                if(!(stats.loaded && stats.failed) || !playing || positionAdvancing || positionMs <= 0L) {
                    return;
                }

                // Worked case: after reaching 20000 ms, a jump to 8000 ms with no renewable bytes
                // for 1500 ms clears failed. Another trigger then needs the position to pass 18 s
                // again.
                if(positionMs <= 14000L && updateAgeMs >= 1500L) {
                    stats.failed = false;

                    long nowMs = SystemClock.elapsedRealtime();
                    // At most one trigger fires per 10 s, and the compareAndSet stops a second
                    // task from starting while renewalInFlight is still set.
                    if(this.lastTriggerTime != 0L && nowMs - this.lastTriggerTime < 10000L) {
                        return;
                    }

                    if(this.renewalInFlight.compareAndSet(false, true)) {
                        this.lastTriggerTime = nowMs;
                        ExecutorHolder.executor.execute(new UiRunnable(this, positionMs));
                    }
                }
            }
        }

        public final Uri renewPlaylist(Uri uri) throws IOException {
        // renewalLock serializes whole renewals, including the network fetches. The inner
        // synchronized blocks hold this object's monitor only for map work, so resolveUri is not
        // held up by a fetch.
        synchronized(this.renewalLock) {
            if(!this.renewalEnabled) {
                return null;
            }

            Uri resolvedUri = this.resolveUri(uri);
            // If an earlier renewal already maps this URI somewhere else, that mapping is returned
            // without fetching.
            if(!resolvedUri.equals(uri)) {
                return resolvedUri;
            }

            long nowMs = SystemClock.elapsedRealtime();
            if(this.lastFetchTime != 0L && nowMs - this.lastFetchTime < 5000L) {
                return null;
            }

            boolean uriKnown;
            synchronized(this) {
                String uriString = uri.toString();
                boolean isKnownPlaylistUrl = this.playlistUrl.equals(uriString) || uriString.equals(this.lastPlaylistUrl) || this.recentPlaylistUrls.contains(uriString);
                uriKnown = isKnownPlaylistUrl || this.segmentUrlCache.containsKey(uri.toString());
            }

            if(!uriKnown) {
                return null;
            }

            // Stamped before fetching, so a failed fetch also starts the 5 s gap.
            this.lastFetchTime = nowMs;
            Uri playlistUri = Uri.parse(this.playlistUrl);
            // One 4000 ms budget covers both the master playlist fetch and the media playlist
            // fetch.
            long renewalDeadline = nowMs + 4000L;
            HlsPlaylist fetchedPlaylist = this.fetchPlaylist(playlistUri, renewalDeadline);

            if(fetchedPlaylist instanceof MasterPlaylist) {
                List<Variant> variants = ((MasterPlaylist)fetchedPlaylist).variants;
                // A master playlist is followed only when it has exactly one variant; otherwise no
                // renewal happens.
                if(variants.size() != 1) {
                    return null;
                }
                fetchedPlaylist = this.fetchPlaylist(variants.get(0).url, renewalDeadline);
            }

            // renewalEnabled is checked again because a concurrent mergePlaylist may have cleared
            // it during the fetch.
            if(fetchedPlaylist instanceof MediaPlaylist && this.renewalEnabled) {
                MediaPlaylist mediaPlaylist = (MediaPlaylist)fetchedPlaylist;
                SegmentList playlistSegments = mediaPlaylist.segments;
                for(Object segObj : playlistSegments) {
                    if(((Segment)segObj).encryptionKey != null) {
                        return null;
                    }
                }

                synchronized(this) {
                    for(int i = 0; i < playlistSegments.size(); ++i) {
                        // Every sequence number seen before must carry the same key in the new
                        // playlist. A single mismatch abandons the renewal and keeps the old
                        // mapping.
                        String storedKey = this.segmentKeys.get(mediaPlaylist.firstSequence + ((long)i));
                        if(storedKey != null && !storedKey.equals(PlaylistRenewer.buildSegmentKey(mediaPlaylist, (Segment)playlistSegments.get(i)))) {
                            this.logger.getClass();
                            String[] logTags = MainActivity.stringTable;
                            return null;
                        }
                    }

                    // Replaces the mapping wholesale, so sequence numbers missing from the new
                    // playlist no longer resolve.
                    this.renewedUri = Uri.parse(mediaPlaylist.url);
                    this.resolvedUris.clear();
                    for(int i = 0; i < playlistSegments.size(); ++i) {
                        this.resolvedUris.put(mediaPlaylist.firstSequence + ((long)i), Logger2.joinUri(mediaPlaylist.url, ((Segment)playlistSegments.get(i)).url));
                    }

                    // Merging also registers the new playlist's URL and segment URLs, so later
                    // requests for those URLs resolve too.
                    this.mergePlaylist(mediaPlaylist);
                }

                Uri renewedUri = this.resolveUri(uri);

                this.logger.getClass();
                String[] logTags = MainActivity.stringTable;
                // Returns null when the refetched playlist gives no new URI for the requested one.
                return renewedUri.equals(uri) ? null : renewedUri;
            }

            return null;
        }
    }
    }
