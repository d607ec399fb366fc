/*
 * Adapts one pair of stored objects, target and argument, to many single-method callback
 * interfaces, and casts them to whatever the called method needs. The method called and the kind
 * value set at construction pick the behaviour. The behaviours are: building wrapped data sources
 * and extractors; running an interstitial action behind a privacy form; loading and deleting
 * stored events in SQLite; forwarding player events to listeners; finishing a release; and turning
 * bandwidth samples into quality switches. Each instance is built for one purpose, and calling a
 * method whose casts do not match its target and argument throws ClassCastException.
 */
package app.player.events;

import U.G_2;

import Z0.E_2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzay;
import com.google.android.gms.internal.consent_sdk.zzbe;
import com.google.android.gms.internal.consent_sdk.zzbo;
import com.google.android.gms.internal.consent_sdk.zzbp;
import com.google.android.gms.internal.consent_sdk.zzbq;
import com.google.android.gms.internal.consent_sdk.zzbs;
import com.google.android.gms.internal.consent_sdk.zzcr;
import com.google.android.gms.internal.consent_sdk.zzcz;
import com.google.android.gms.internal.consent_sdk.zzg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import k0.J_2;

import pe.allerix.iptv.MainActivity;

import app.ui.DeferredAction;
import app.ui.InterstitialAdManager;
import app.ui.MainActivityCallbacks;
import app.ui.PrivacyConsentHandler;

import app.audio.mpeg.VodDataSource;
import app.audio.mpeg.VodSession;

public final class DispatchAdapter
        implements
        O.l_2,
        O.k_2,
        i2.b_2,
        h2.f,
        s0.q_2,
        O.f,
        o0.c_2,
        R.g_2,
        consent.b_2 {

    /**
     * The meaning of these depends on the method called, and on kind where a method switches on
     * it; they are fixed after construction.
     */
    public final Object target, argument;
    public final int kind;

    /**
     * Stores the pair in the order invoke expects: kind 3 keeps (eventTime, format) for the
     * default video-format branch, and any other kind keeps (format, decoderInfo), as kind 2
     * needs.
     */
    public DispatchAdapter(EventTime eventTime, L.q_2 format, U.g_2 decoderInfo, int kind) {
        this.kind = kind;
        switch (kind) {
            case 3 -> {
                target = eventTime;
                argument = format;
            }
            default -> {
                target = format;
                argument = decoderInfo;
            }
        }

    }

    public DispatchAdapter(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public R.h_2 D() {
        final var t = target; final var p = argument;
        // Kinds 10 and 11 first create the source from the wrapped factory in target, then wrap it
        // with the options or the listener taken from argument; any other kind builds a
        // VodDataSource from the activity in target.
        return switch (kind) {
            case 10 -> {
                String[] strings = MainActivity.stringTable;
                R.h_2 createDataSource = ((R.g_2) t).D();
                E_2 extension = new E_2(21);
                app.audio.mpeg.DataSourceOptions acquire = (app.audio.mpeg.DataSourceOptions) p;
                app.audio.mpeg.OptionsDataSource dataSource = new app.audio.mpeg.OptionsDataSource(createDataSource, acquire, extension);
                yield dataSource;
            }
            case 11 -> {
                String[] strings = MainActivity.stringTable;
                R.h_2 createDataSource2 = ((R.g_2) t).D();
                app.audio.mpeg.DataSourceListener nowBulkEventListener = (app.audio.mpeg.DataSourceListener) p;
                app.audio.mpeg.ListeningDataSource dataSource = new app.audio.mpeg.ListeningDataSource(createDataSource2, nowBulkEventListener);
                yield dataSource;
            }
            default -> {
                String[] strings = MainActivity.stringTable;
                final var mainActivity = (MainActivity) t;
                // Throws NullPointerException for a null activity before any callbacks are built.
                mainActivity.getClass();
                MainActivityCallbacks mainActivityCallbacks = new MainActivityCallbacks(mainActivity, 1);
                VodSession vodSession = (VodSession) p;
                var vo = new VodDataSource(mainActivityCallbacks, vodSession);
                yield vo;
            }
        };
    }

    /**
     * Always returns a one-element array, picked by the factory's c: when b(format) is true it
     * wraps the result of e(format), otherwise it falls back to A0.a_2 for the raw format.
     */
    @Override
    public s0.n_2[] c() {
        final var factory = (k0.q_2) target;
        final var format = (L.q_2) argument;
        return new s0.n_2[]{
                factory.c.b(format)
                        ? new P0.i_2(factory.c.e(format), null)
                        : new A0.a_2(format)
        };
    }

    /**
     * Runs the deferred action straight away when no ad can be shown. Otherwise the action is
     * handed to a privacy handler, which is completed at once or after the form's listeners fire.
     */
    @Override
    public void f() {
        InterstitialAdManager interstitialAdManager = (InterstitialAdManager) target;
        DeferredAction deferredAction = (DeferredAction) argument;
        if (!interstitialAdManager.canShowAd()) {
            deferredAction.run();
            return;
        }
        PrivacyConsentHandler privacyConsentHandler = new PrivacyConsentHandler(deferredAction, 0);
        zza consentClient = zza.a(interstitialAdManager.activity);
        // When this check passes, no form is shown and the handler gets a null result.
        if (consentClient.b().a()) {
            privacyConsentHandler.onPrivacyResult(null);
            return;
        }
        ((Queue) ((com.google.android.gms.internal.consent_sdk.b_2) consentClient).i.c()
                .i.get())
                .add(System.currentTimeMillis());
        zzbq formProvider = consentClient.c();
        zzcz.a();
        zzbo successListener = new zzbo(interstitialAdManager.activity, privacyConsentHandler);
        zzbp failureListener = new zzbp(privacyConsentHandler);
        formProvider.getClass();
        zzcz.a();
        zzbs formSource = formProvider.c.get();
        // With no form source, the failure listener gets the error built here and nothing is
        // shown.
        if (formSource == null) {
            failureListener.b(
                    new zzg(3, "No available form can be built.")
                            .a());
            return;
        }
        zzbe form = formProvider.a.c()
                .a(formSource)
                .b()
                .d();
         form.n = true;
        form.b(successListener, failureListener);
    }

    /**
     * Fills a list of at most config.b stored events: first those matching the context's priority,
     * then each other priority in values() order takes only what room is left. For example, with
     * limit 10 and 7 rows found first, the next priority may add at most 3, and the loop stops
     * once nothing remains. The metadata rows of all listed ids are then merged back into their
     * events.
     */
    @Override
    public Object apply(Object obj) {
        final var store = (h2.h_2) target;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        h2.a_2 config = store.d;
        int limit = config.b;
        h2.a_2 sameConfig = config;
        a2.i_2 context = (a2.i_2) argument;
        ArrayList events = store.d(database, context, limit);
        for (X1.c_2 priority : X1.c_2.values()) {
            if (priority != context.c) {
                int size = events.size();
                int remaining = sameConfig.b - size;
                if (remaining <= 0) {
                    break;
                }
                H1.j_2 builder = a2.i_2.a();
                builder.t(context.a);
                if (priority == null) {
                    throw new NullPointerException("Null priority");
                }
                builder.d = priority;
                builder.c = context.b;
                events.addAll(store.d(database, builder.e(), remaining));
            }
        }
        HashMap hashMap = new HashMap();
        // Builds a selection such as "event_id IN (4,9,12)", with commas between ids only.
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int index = 0; index < events.size(); index++) {
            sb.append(((h2.b_2) events.get(index)).a);
            if (index < events.size() - 1) {
                sb.append(',');
            }
        }
        StringBuilder selection = sb.append(')');
        Cursor query = database.query(
                "event_metadata",
                new String[]{"event_id", "name", "value"},
                selection.toString(),
                null,
                null,
                null,
                null);
        try {
            while (query.moveToNext()) {
                long eventId = query.getLong(0);
                // Groups every name/value row under its event id; a set drops duplicate pairs.
                Set set = (Set) hashMap.get(eventId);
                if (set == null) {
                    set = new HashSet();
                    hashMap.put(eventId, set);
                }
                set.add(new h2.g_2(query.getString(1), query.getString(2)));
            }
        } finally {
            // Closes the cursor even when reading a row throws.
            query.close();
        }
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            h2.b_2 stored = (h2.b_2) listIterator.next();
            if (hashMap.containsKey(stored.a)) {
                S.o_2 eventBuilder = stored.c.c();
                long id = stored.a;
                for (h2.g_2 metadata : (Set<h2.g_2>) hashMap.get(id)) {
                    eventBuilder.h(metadata.a, metadata.b);
                }
                a2.h_2 event = eventBuilder.k();
                // Replaces the element in place through the iterator, keeping list order. Events
                // with no metadata rows stay as they were.
                listIterator.set(new h2.b_2(id, stored.b, event));
            }
        }
        return events;
    }

    /**
     * Passes the source's a and b fields, with the load response, to the listener.
     */
    @Override
    public void accept(Object obj) {
        J_2 listener = (J_2) obj;
        Z.f source = (Z.f) target;
        int i = source.a;
        h0.g_2 loadResponse = (h0.g_2) argument;
        listener.a(i, source.b, loadResponse);

    }

    @Override
    public Object h() {
        // Kind 4 deletes the given event ids and compiles no statement for an empty iterable. Any
        // other kind reports each map entry, key as name and value as count, with INVALID_PAYLOD.
        // Both return null.
        return switch (kind) {
            case 4 -> {
                final var that = (g2.i_2) this.target;
                final var store = that.c;
                store.getClass();
                final var iterable = (Iterable) argument;
                if (iterable.iterator().hasNext()) {
                    String str = "DELETE FROM events WHERE _id in " + h2.h_2.h(iterable);
                    store.a().compileStatement(str).execute();
                }
                yield null;
            }
            default -> {
                final var that = (g2.i_2) this.target;
                that.getClass();
                final var map = (HashMap) argument;
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    that.i.e(((Integer) entry.getValue()).intValue(), d2.c_2.INVALID_PAYLOD, (String) entry.getKey());
                }
                yield null;
            }
        };
    }

    /**
     * Pairs the flags with the dispatcher's current event times so the listener gets both in one
     * object.
     */
    @Override
    public void i(Object obj, L.o_2 flags) {
        PlayerEventListener listener = (PlayerEventListener) obj;
        D0.b_2 events = new D0.b_2(flags, ((EventDispatcher) target).eventTimes);
        listener.onPlaybackStateUpdated((G_2) argument, events);

    }

    @Override
    public void invoke(Object obj) {
        switch (kind) {
            case 1 -> {
                PlayerEventListener listener = (PlayerEventListener) obj;
                listener.onAudioInputFormatChanged((EventTime) target, (h0.g_2) argument);

            }
            case 2 -> {
                PlayerEventListener listener = (PlayerEventListener) obj;
                listener.onDecoderInitialized((L.q_2) target, (U.g_2) argument);

            }
            default -> {
                PlayerEventListener listener = (PlayerEventListener) obj;
                listener.onVideoInputFormatChanged((EventTime) target, (L.q_2) argument);

            }
        }
    }
    /**
     * Clears the pending release state and stamps its end time. The follow-up runnable runs only
     * when z is false and the activity is neither finishing nor destroyed.
     */
    public void onReleaseFinished(boolean z) {
        final var mainActivity = (MainActivity) this.target;
        mainActivity.pendingRelease = null;
        mainActivity.pendingReleaseCallback = null;
        mainActivity.releasing = false;
        mainActivity.lastReleaseTime = SystemClock.elapsedRealtime();
        if (!z && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
            ((Runnable) this.argument).run();
        }
    }
    /**
     * Handles one bandwidth sample. Samples are ignored when the activity's player is no longer
     * the one in argument[0], or when fewer than 65536 bytes were measured.
     */
    @Override
    public void d(int i, long bytes, long bitrateEstimate) {
        final var mainActivity = (MainActivity) this.target;
        G_2 player = mainActivity.player;
        if (player == null || player != ((ExoPlayer[]) this.argument)[0]) {
            return;
        }
        if (bytes < 65536) {
            return;
        }
        player.x0();
        L.q_2 primaryFormat = player.Q;
        G_2 player2 = mainActivity.player;
        player2.x0();
        L.q_2 secondaryFormat = player2.R;
        long none = 0;
        // The combined value is the sum of the non-negative h fields of both formats, counting a
        // missing format as 0.
        long max = primaryFormat == null ? 0L : Math.max(0, primaryFormat.h);
        if (secondaryFormat != null) {
            max += Math.max(0, secondaryFormat.h);
        }
        mainActivity.bandwidthEstimate = bitrateEstimate;
        mainActivity.trackBitrate = max;
        mainActivity.bandwidthSampleTime = SystemClock.elapsedRealtime();
        if (max > 0) {
            app.audio.mpeg.BitrateMonitor monitor = mainActivity.bitrateMonitor;
            synchronized (monitor) {
                if (bitrateEstimate > 0 && max > 0) {
                    // The ratio of estimated bandwidth to the playing bitrate selects the level.
                    double ratio = (double) bitrateEstimate / max;
                    // A ratio of 2.0 or more gives level 0, 1.2 or more gives 5, and less gives
                    // 15; for example, an estimate of 3,000,000 against 2,000,000 is 1.5 and gives
                    // 5.
                    int newLevel = ratio >= 2.0d ? 0 : ratio >= 1.2d ? 5 : 15;
                    // A higher level applies at once, while a lower one needs five samples in a
                    // row, each lower than the current level; an equal sample restarts that count.
                    if (newLevel > monitor.level) {
                        monitor.level = newLevel;
                        monitor.lowerCount = 0;
                    } else if (newLevel < monitor.level) {
                        int count = monitor.lowerCount + 1;
                        monitor.lowerCount = count;
                        if (count >= 5) {
                            monitor.level = newLevel;
                            monitor.lowerCount = 0;
                        }
                    } else {
                        monitor.lowerCount = 0;
                    }
                }
            }
        }
        if (bitrateEstimate > 0) {
            long now = SystemClock.elapsedRealtime();
            long windowStart = mainActivity.switchWindowStart;
            // Restarts the switch window and its count after 30000 ms; a window start of 0 is
            // never reset here.
            if (windowStart > 0 && now - windowStart > 30000) {
                mainActivity.recentSwitchCount = 0;
                mainActivity.switchWindowStart = now;
            }
            mainActivity.lastBandwidth = bitrateEstimate;
            if (max > 0) {
                mainActivity.lastBitrate = max;
            }
            // Lower the quality after repeated low samples; raise it after repeated high ones.
            boolean highBandwidth = bitrateEstimate >= 6000000 && (max <= none || bitrateEstimate > ((long) (max * 1.65d)));
            // A sample counts as low below 5,000,000, or below 1.2 times a known bitrate. For
            // example, 4,500,000 against 4,000,000 is low because the limit is 4,800,000. The
            // third low sample in a row switches quality down.
            if (bitrateEstimate < 5000000 || (max > none && bitrateEstimate < ((long) (max * 1.2d)))) {
                int lowCount = mainActivity.lowBandwidthCount + 1;
                mainActivity.lowBandwidthCount = lowCount;
                mainActivity.highBandwidthCount = 0;
                if (lowCount >= 3) {
                    mainActivity.switchQuality(true);
                    return;
                }
                return;
            }
            // A sample that is not low takes one off the low count, never below 0.
            mainActivity.lowBandwidthCount = Math.max(0, mainActivity.lowBandwidthCount - 1);
            if (!highBandwidth) {
                mainActivity.highBandwidthCount = 0;
                return;
            }
            int highCount = mainActivity.highBandwidthCount + 1;
            mainActivity.highBandwidthCount = highCount;
            // Switching up needs auto quality on, six high samples in a row and no switch in the
            // current window. A high sample is at least 6,000,000 and, when the bitrate is known,
            // above 1.65 times it; for 3,000,000 that means above 4,950,000.
            if (!mainActivity.autoQualityEnabled || highCount < 6 || mainActivity.recentSwitchCount != 0) {
                return;
            }
            mainActivity.switchQuality(false);
        }
    }

}
