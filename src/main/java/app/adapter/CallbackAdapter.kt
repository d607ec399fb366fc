/*
 * Bundles many unrelated callback and adapter roles into one class, where each instance is tagged
 * with a `kind` number and holds a single `target` object. Each method casts `target` to the type
 * it needs, so a method only works on an instance built for that role; on any other instance the
 * cast throws `ClassCastException`. Only `u` branches on `kind`. Among its roles: it parses cues
 * from MP4-wrapped WebVTT, combines track groups once child periods finish preparing, increments a
 * stored counter inside a database transaction, reports image decoding capabilities, and counts
 * down a latch from task callbacks.
 */
package app.adapter

import media.FlagsBuilder
import media.MimeTypeUtil
import app.format.TrackFormat
import media.TrackGroup

import app.dispatch.AudioUtils
import app.dispatch.Logger2
import app.dispatch.ParsableBytes
import app.dispatch.SegmentConsumer

import diagnostics.DiagnosticsLogger

import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils

import androidx.lifecycle.N_2
import androidx.lifecycle.Q_2
import androidx.work.impl.WorkDatabase

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.internal.util.client.zzo
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.rtb.SignalCallbacks
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.a_2
import com.google.android.gms.common.api.internal.zabe
import com.google.android.gms.common.api.internal.zabz
import com.google.android.gms.common.api.internal.zaca
import com.google.android.gms.common.internal.zaj
import com.google.android.gms.common.util.Predicate
import com.google.android.gms.internal.ads.zzadj
import com.google.android.gms.internal.ads.zzaek
import com.google.android.gms.internal.ads.zzaer
import com.google.android.gms.internal.ads.zzafx
import com.google.android.gms.internal.ads.zzagb
import com.google.android.gms.internal.ads.zzahb
import com.google.android.gms.internal.ads.zzaia
import com.google.android.gms.internal.ads.zzaml
import com.google.android.gms.internal.ads.zzauv
import com.google.android.gms.internal.ads.zzauw
import com.google.android.gms.internal.ads.zzbbg
import com.google.android.gms.internal.ads.zzbsx
import com.google.android.gms.internal.ads.zzbxh
import com.google.android.gms.internal.ads.zzchh
import com.google.android.gms.internal.ads.zzey
import com.google.android.gms.internal.ads.zzfq
import com.google.android.gms.internal.ads.zzfzs
import com.google.android.gms.internal.ads.zzgbo
import com.google.android.gms.internal.ads.zzhed
import com.google.android.gms.internal.ads.zzhf
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.unity3d.ads.IUnityAdsTokenListener

import subtitle.CueParser
import subtitle.MediaPeriodInfo
import subtitle.SegmentRange
import text.Cue
import text.CueBuilder
import webvtt.CueInfoBuilder
import webvtt.CueTextParser
import capabilities.Capabilities
import period.ChildPeriod
import period.MergingPeriod
import viewmodel.FactoryExtras
import viewmodel.ModelInitializer
import inject.Provider
import inject.Providers
import callback.Callback
import database.DaoBridge
import model.MultiHolder
import model.PreferenceEntry
import factory.ProviderFactory
import app.metadata.wikidata.KeyedFactory
import app.metadata.wikidata.ValueModule

import java.io.File
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

import source.LoaderCallback
import source.EpgLoader
import source.TrackGroups

import kotlin.math.max
import kotlin.math.min

class CallbackAdapter : zaj, zabz, Q_2, OnSuccessListener<Any?>, OnFailureListener, OnCanceledListener, Provider, CueParser, LoaderCallback, Callback, IUnityAdsTokenListener, zzadj, zzafx, zzhf, zzauv, zzgbo, Predicate<Any?>, InitializationCompleteCallback, zzhed {
    
    /**
     * Set by every constructor and never changed afterwards; `u` is the only method that reads it.
     */
    @JvmField
    val kind: Int
    /**
     * The single object every method casts to its own expected type, such as a latch, buffer,
     * database, period or client.
     */
    @JvmField
    var target: Any?
    
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }
    
    /**
     * Builds a singleton provider graph in which both `KeyedFactory` instances and the `DaoBridge`
     * share one inner kind-11 adapter; that inner adapter's `zza_3` returns the module's `value`.
     */
    constructor(module: ValueModule) {
        this.kind = 12
        
        val adapter = CallbackAdapter(module, 11)
        
        this.target = Providers.singleton(ProviderFactory(MultiHolder(5,
            Providers.singleton(DaoBridge(adapter,
                Providers.singleton(KeyedFactory(adapter, 1)),
                14,
                false)),
            Providers.singleton(KeyedFactory(adapter, 0)),
            adapter)))
    }
    
    constructor(owner: zzauw, file: File) {
        this.kind = 25
        this.target = file
    }
    
    constructor(owner: zzbbg, verifier: zzfzs) {
        this.kind = 26
        this.target = verifier
    }
    
    constructor(owner: zzbxh, listener: zzbsx) {
        this.kind = 28
        this.target = listener
    }
    
    constructor(initializers: Array<ModelInitializer>) {
        this.kind = 4
        this.target = initializers
    }
    
    /**
     * Kind 10 gets a one-count latch, which `k`, `onSuccess` and `onFailure` count down. Kind 13
     * gets the buffer used by `parse`, and kind 18 gets no target. Any kind not listed falls back
     * to the `FlagsBuilder` used by `notifyIfEnabled`.
     */
    constructor(kind: Int) {
        this.kind = kind
        
        this.target = when (kind) {
            10 -> CountDownLatch(1)
            13 -> ParsableBytes()
            17 -> DiagnosticsLogger(5)
            18 -> null
            
            else -> FlagsBuilder()
        }
    }

    /**
     * Adds `i` to the flags only when `z` is true; a false `z` leaves the builder unchanged.
     */
    fun notifyIfEnabled(i: Int, z: Boolean) {
        val builder = target as FlagsBuilder
        
        if (z) {
            builder.add(i)
        }
    }

    /**
     * Returns true only when the client `d` exists and its `b()` returns true.
     */
    fun hasActiveClient(): Boolean {
        val client: zaca? = (target as zabe).d
        
        return client != null && client.b()
    }
    
    /**
     * A `GeneralSecurityException` from the check is reported as false instead of being thrown.
     */
    fun isValidFile(file: File): Boolean {
        return try {
            (target as zzfzs).a(file)
        } catch (unused: GeneralSecurityException) {
            false
        }
    }

    /**
     * Returns the stored value and saves its successor in one transaction. A stored 5 returns 5
     * and saves 6; a missing entry returns 0 and saves 1; `Int.MAX_VALUE` is returned and wraps
     * the saved value to 0. If any step throws, `endTransaction` runs without the success mark, so
     * the write is rolled back.
     */
    fun getAndIncrementCounter(name: String): Int {
        val database = target as WorkDatabase
        
        database.beginTransaction()
        
        return try {
            val value = (database.preferenceDao() as DaoBridge).getLongValue(name)
            
            val value2 = value?.toInt() ?: 0
            
            val value3 = if (value2 != Int.MAX_VALUE) {
                value2 + 1
            } else {
                0
            }
            
            (database.preferenceDao() as DaoBridge).insertPreference(PreferenceEntry(name, value3))
            
            database.setTransactionSuccessful()
            
            value2
        } finally {
            database.endTransaction()
        }
    }

    /**
     * A null or non-image MIME type gets all zeros. JPEG, WebP, BMP and PNG get 4 on any SDK.
     * HEIF/HEIC need SDK 26 and AVIF needs SDK 34 for 4. Every other image, such as AVIF on SDK
     * 33, falls through to 1.
     */
    fun getImageCapabilities(format: TrackFormat): Int {
        val mimeType = format.mimeType
        
        if (mimeType === null || !MimeTypeUtil.isImage(mimeType)) {
            return Capabilities.create(0, 0, 0, 0)
        }
        
        if (format.mimeType == "image/jpeg" ||
            format.mimeType == "image/webp" ||
            format.mimeType == "image/bmp" ||
            format.mimeType == "image/png") {
            
            return Capabilities.create(4, 0, 0, 0)
        }
        
        when (format.mimeType) {
            "image/heif", "image/heic" -> {
                if (AudioUtils.SDK_INT >= 26) {
                    return Capabilities.create(4, 0, 0, 0)
                }
            }
            
            "image/avif" -> {
                if (AudioUtils.SDK_INT >= 34) {
                    return Capabilities.create(4, 0, 0, 0)
                }
            }
        }
        
        return Capabilities.create(1, 0, 0, 0)
    }

    /**
     * Each finished child decrements the pending count, and only the call that brings it to zero
     * does the merge. A first pass sizes the array; a second copies the groups in child order.
     * Children with 2 and 3 groups give 5 slots, with the first child's groups at indices 0 and 1.
     */
    fun combineInputs() {
        val period = target as MergingPeriod
        
        --period.pendingPrepareCount
        
        if (period.pendingPrepareCount > 0) {
            return
        }
        
        var i2 = 0
        
        for (q in period.periods) {
            q.ensurePrepared()
            
            i2 += q.trackGroups.length
        }
        
        val array = arrayOfNulls<TrackGroup>(i2)
        
        var i3 = 0
        
        for (q1 in period.periods) {
            q1.ensurePrepared()
            
            val a = q1.trackGroups.length
            
            for (i4 in 0 until a) {
                q1.ensurePrepared()
                array[i3] = q1.trackGroups.get(i4)
                ++i3
            }
        }
        
        period.trackGroups = TrackGroups(array)
        
        period.callback.onPrepared(period)
    }

    /**
     * Stores the result and calls `a_2.i` while holding `client.l`. The lock is taken before
     * `try`, so `unlock` runs only after a successful `lock`.
     */
    override fun F(result: ConnectionResult) {
        val client = target as a_2
        val lock1 = client.l
        val lock2 = client.l
        
        lock1.lock()
        
        try {
            client.j = result
            a_2.i(client)
        } finally {
            lock2.unlock()
        }
    }

    /**
     * Scales `l` by `e` per million and clamps the result to the range 0 to `j - 1`; for example,
     * `l` = 2,000,000 with `e` = 44,100 gives 88,200, provided `j` is greater than that.
     */
    override fun a(l: Long): Long {
        val zzahb = target as zzahb
        val i = zzfq.a
        
        return max(0L, min(l * zzahb.e / 1000000L, zzahb.j - 1L))
    }

    /**
     * A `RemoteException` is swallowed after calling `zzo.c()`, so the caller never sees it.
     */
    override fun c(s: String) {
        try {
            (target as zzbsx).v(s)
        } catch (unused: RemoteException) {
            zzo.c()
        }
    }

    override fun e(value: Any?) {
        (target as zzchh).b.set(1)
    }

    /**
     * Treats bytes `i` up to `i + i2` as a run of boxes, each starting with a 4-byte size and a
     * 4-byte type. A "vttc" box is walked as nested boxes whose size covers their 8-byte header. A
     * 24-byte "vttc" box holding one 16-byte child leaves `h` at 16, then 8, then 0. Any other box
     * type is skipped whole.
     */
    override fun parse(bs: ByteArray?, i: Int, i2: Int, options: MediaPeriodInfo, f: SegmentConsumer) {
        val buffer = target as ParsableBytes
        
        buffer.reset(i + i2, bs)
        buffer.setPosition(i)
        
        val arrayList = ArrayList<Cue>()
        
        while (buffer.bytesLeft() > 0) {
            Logger2.check("Incomplete Mp4Webvtt Top Level box header found.",
                buffer.bytesLeft() >= 8)
            
            var h = buffer.readInt()
            
            // 0x76747463 is the "vttc" box type
            if (buffer.readInt() == 1987343459) {
                h -= 8
                
                var cueText: CharSequence? = null
                var cueBuilder: CueBuilder? = null
                
                while (h > 0) {
                    Logger2.check("Incomplete vtt cue box header found.", h >= 8)
                    
                    val boxSize = buffer.readInt()
                    
                    val boxType = buffer.readInt()
                    
                    h -= 8
                    
                    // Each inner payload is decoded as UTF-8 before its type is checked, then
                    // skipped, so the buffer stays aligned for the next box.
                    val payloadLength = boxSize - 8
                    
                    val payload = String(buffer.data, buffer.position, payloadLength, StandardCharsets.UTF_8)
                    buffer.skipBytes(payloadLength)
                    
                    h -= payloadLength
                    
                    // "sttg" carries cue settings, "payl" carries cue text
                    if (boxType == 1937011815) {
                        val info = CueInfoBuilder()
                        CueTextParser.parseSettings(payload, info)
                        cueBuilder = info.toCueBuilder()
                    } else if (boxType == 1885436268) {
                        cueText = CueTextParser.parseText(null,
                            payload.trim { it <= ' ' },
                            emptyList())
                    }
                }
                
                val pattern = CueTextParser.cuePattern
                
                // A cue with no text box gets empty text, and one with no settings box is built
                // from default settings.
                if (cueText == null) {
                    cueText = ""
                }
                
                val cue: Cue
                
                if (cueBuilder != null) {
                    cueBuilder.text = cueText
                    
                    cue = cueBuilder.build()
                } else {
                    val info = CueInfoBuilder()
                    info.text = cueText
                    cue = info.toCueBuilder().build()
                }
                
                arrayList.add(cue)
            } else {
                buffer.skipBytes(h - 8)
            }
        }
        
        // All cues from the sample are delivered together in a single `SegmentRange`.
        f.accept(SegmentRange(-9223372036854775807L, -9223372036854775807L, arrayList))
    }

    /**
     * Scans every initializer without stopping, so when several match the class, the last one
     * wins; if none match, `IllegalArgumentException` is thrown.
     */
    override fun i(k: Class<*>, q: FactoryExtras): N_2 {
        var model: N_2? = null
        
        for (initializer in target as Array<ModelInitializer>) {
            if (initializer.modelClass == k) {
                model = initializer.initializer.invoke(q)
            }
        }
        
        return model ?: throw IllegalArgumentException("No initializer set for given class " + k.name)
    }

    override fun j() {
        try {
            (target as zzbsx).b()
        } catch (unused: RemoteException) {
            zzo.c()
        }
    }

    /**
     * The latch has a count of one, so whichever of `k`, `onSuccess` or `onFailure` runs first
     * releases waiters, and later calls change nothing.
     */
    override fun k() {
        (target as CountDownLatch).countDown()
    }

    override fun m(): Int {
        return 2
    }

    /**
     * Mirrors `e`: a failure stores -1 where a success stores 1.
     */
    override fun n(error: Throwable?) {
        (target as zzchh).b.set(-1)
    }

    /**
     * Forwards the request upward with the merging period as the source, not the child.
     */
    override fun onContinueLoadingRequested(source: EpgLoader) {
        val child = source as ChildPeriod
        val period = target as MergingPeriod
        
        period.callback.onContinueLoadingRequested(period)
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    override fun onSuccess(result: Any?) {
        (target as CountDownLatch).countDown()
    }

    /**
     * A null or empty token is reported through `f` as error 112; any other token is passed to
     * `B`.
     */
    override fun onUnityAdsTokenReady(token: String?) {
        if (TextUtils.isEmpty(token)) {
            (target as SignalCallbacks).f(AdError(112,
                "Unity Ads returned a null or empty bidding token.",
                "com.google.ads.mediation.unity",
                null))
        } else {
            (target as SignalCallbacks).B(token)
        }
    }

    /**
     * Under `client.l`, toggles `client.k`. If it was set, it is cleared and `a_2.h` is called;
     * otherwise it is set and `onConnectionSuspended` is forwarded.
     */
    override fun r(i: Int) {
        val client = target as a_2
        val lock1 = client.l
        val lock2 = client.l
        
        lock1.lock()
        
        try {
            if (client.k) {
                client.k = false
                
                a_2.h(client, i)
            } else {
                client.k = true
                
                client.c.onConnectionSuspended(i)
            }
        } finally {
            lock2.unlock()
        }
    }

    /**
     * Kind 23 expects a `zzaml` target; every other kind expects a `MultiHolder` whose payload is
     * an array of `zzaia`.
     */
    override fun u(j: Long, data: zzey) {
        when (kind) {
            23 -> zzagb.a(j, data, (target as zzaml).I)
            
            else -> zzagb.b(j, data, ((target as MultiHolder).payload as Array<zzaia>))
        }
    }

    /**
     * Behaves like `F`, but always stores `ConnectionResult.f` instead of a received result.
     */
    override fun v(bundle: Bundle?) {
        val client = target as a_2
        val lock1 = client.l
        val lock2 = client.l
        
        lock1.lock()
        
        try {
            client.j = ConnectionResult.f
            a_2.i(client)
        } finally {
            lock2.unlock()
        }
    }

    /**
     * Returns early when the value is unchanged, so `b(false)` runs only on a real change.
     */
    override fun x(f: Float) {
        val state: zzaer = (target as zzaek).c
        
        if (state.f == f) {
            return
        }
        
        state.f = f
        state.b(false)
    }

    override fun zza_3(): Any? {
        return (target as ValueModule).value
    }

    override fun zza_5(): File {
        return target as File
    }
}
