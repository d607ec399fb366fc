/*
 * Wraps a single delegate object and forwards each interface call to it, casting the delegate to
 * the type that call needs. The media methods treat it as a MediaExtractor and wrap every returned
 * MediaTrack in an MpegExtractorWrapper. The ad methods treat it as a zzap or a NativeAdView.
 * putAll treats it as a HashMap, which is what the no-argument constructor creates. Because one
 * delegate serves every role, only the methods that match the delegate's runtime type can be used;
 * the others throw ClassCastException.
 */
package app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.ImageView;

import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nonagon.signalgeneration.zzap;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbmu;
import com.google.android.gms.internal.ads.zzbnk;
import com.google.android.gms.internal.ads.zzhdn;
import com.google.android.gms.internal.ads.zzheh;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import callbacks.ListenerCallback;
import extractor.MediaExtractor;
import extractor.MediaSourceListener;
import extractor.MediaTrack;
import futures.FutureResult;
import metadata.Metadata;
import app.audio.mpeg.MpegExtractorWrapper;

public final class MediaSourceAdapter implements zzbmu, ListenerCallback, zzhdn, MediaSourceListener {

    /**
     * Untyped target of every call; its runtime class decides which methods work.
     */
    public final Object delegate;

    public MediaSourceAdapter(Object obj) {
        this.delegate = obj;
    }

    @Override
    public void lockAndNotify() {
        synchronized (((MediaExtractor) this.delegate)) {
        }
    }

    /**
     * Creates an empty HashMap delegate, so an instance made this way supports only putAll.
     */
    public MediaSourceAdapter() {
        this.delegate = new HashMap();
    }

    @Override
    public void addMetadata(Metadata metadata) {
        ((MediaExtractor) this.delegate).addMetadata(metadata);
    }

    @Override
    public void setEnabled(boolean enabled) {
        ((MediaExtractor) this.delegate).setEnabled(enabled);
    }

    @Override
    public FutureResult zza() {
        // The delegate must be a zzap. j6 is called with its field c, the string BANNER and an
        // empty Bundle, and the result of a() is returned.
        zzap signals = (zzap) this.delegate;
        try {
            return signals.j6(signals.c, null, "BANNER", null, null, new Bundle()).a();
        } catch (NullPointerException e) {
            return zzheh.b(e);
        }
    }

    /**
     * Passes the scale type, wrapped in an ObjectWrapper, to the ad view's field b; nothing
     * happens when either the field or the scale type is null.
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
        zzbnk adView = ((NativeAdView) this.delegate).b;
        if (adView == null || scaleType == null) {
            return;
        }
        try {
            adView.Q2(new ObjectWrapper(scaleType));
        } catch (RemoteException unused) {
            zzo.c();
        }
    }

    // Stores each value, boxing primitive arrays
    public void putAll(HashMap map) {
        // Each value is checked by exact class. Null, the boxed scalars, String and their boxed
        // arrays are stored unchanged. Primitive arrays of the six supported types are copied into
        // new boxed arrays, and anything else throws.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value != null && value.getClass() != Boolean.class && value.getClass() != Byte.class && value.getClass() != Integer.class && value.getClass() != Long.class && value.getClass() != Float.class && value.getClass() != Double.class && value.getClass() != String.class && value.getClass() != Boolean[].class && value.getClass() != Byte[].class && value.getClass() != Integer[].class && value.getClass() != Long[].class && value.getClass() != Float[].class && value.getClass() != Double[].class && value.getClass() != String[].class) {
                if (value.getClass() == boolean[].class) {
                    boolean[] values = (boolean[]) value;
                    Boolean[] boxed = new Boolean[values.length];
                    // For example, boolean[]{true, false} is stored as Boolean[]{TRUE, FALSE},
                    // with the same length and order.
                    for (int i = 0; i < values.length; i++) {
                        boxed[i] = Boolean.valueOf(values[i]);
                    }
                    ((HashMap) this.delegate).put(key, boxed);
                } else if (value.getClass() == byte[].class) {
                    byte[] values = (byte[]) value;
                    Byte[] boxed = new Byte[values.length];
                    for (int i = 0; i < values.length; i++) {
                        boxed[i] = Byte.valueOf(values[i]);
                    }
                    ((HashMap) this.delegate).put(key, boxed);
                } else if (value.getClass() == int[].class) {
                    int[] values = (int[]) value;
                    Integer[] boxed = new Integer[values.length];
                    for (int i = 0; i < values.length; i++) {
                        boxed[i] = Integer.valueOf(values[i]);
                    }
                    ((HashMap) this.delegate).put(key, boxed);
                } else if (value.getClass() == long[].class) {
                    long[] values = (long[]) value;
                    Long[] boxed = new Long[values.length];
                    for (int i = 0; i < values.length; i++) {
                        boxed[i] = Long.valueOf(values[i]);
                    }
                    ((HashMap) this.delegate).put(key, boxed);
                } else if (value.getClass() == float[].class) {
                    float[] values = (float[]) value;
                    Float[] boxed = new Float[values.length];
                    for (int i = 0; i < values.length; i++) {
                        boxed[i] = Float.valueOf(values[i]);
                    }
                    ((HashMap) this.delegate).put(key, boxed);
                } else {
                    if (value.getClass() != double[].class) {
                        // Unsupported types such as short[], Short or a List raise
                        // IllegalArgumentException naming the key, and entries put earlier in the
                        // loop stay in the map.
                        throw new IllegalArgumentException("Key " + key + " has invalid type " + value.getClass());
                    }
                    double[] values = (double[]) value;
                    Double[] boxed = new Double[values.length];
                    for (int i = 0; i < values.length; i++) {
                        boxed[i] = Double.valueOf(values[i]);
                    }
                    ((HashMap) this.delegate).put(key, boxed);
                }
            } else {
                ((HashMap) this.delegate).put(key, value);
            }
        }
    }

    @Override
    public MediaTrack[] createTracks() {
        // Every track from the extractor is wrapped one to one, keeping length and order; an empty
        // result gives an empty array.
        MediaTrack[] tracks = ((MediaExtractor) this.delegate).createTracks();
        MediaTrack[] wrapped = new MediaTrack[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            wrapped[i] = new MpegExtractorWrapper(tracks[i]);
        }
        return wrapped;
    }

    @Override
    public MediaTrack[] createTracksFor(Uri uri, Map map) {
        // Wraps tracks the same way as createTracks, here for tracks built from the given uri and
        // map.
        MediaTrack[] tracks = ((MediaExtractor) this.delegate).createTracksFor(uri, map);
        MediaTrack[] wrapped = new MediaTrack[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            wrapped[i] = new MpegExtractorWrapper(tracks[i]);
        }
        return wrapped;
    }
}
