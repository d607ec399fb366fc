// Stand-in for Google Mobile Ads' NativeAdView (com.google.android.gms.ads.nativead.NativeAdView):
// a plain frame; b is the ad delegate, null because no native ad is ever bound.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.internal.ads.zzbnk;

public final class NativeAdView extends FrameLayout {
    public zzbnk b;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
