// Stand-in for Google Mobile Ads' CsiUrlBuilder_Factory
// (com.google.android.gms.ads.nonagon.util.logging.csi.CsiUrlBuilder_Factory); only constructed.
package com.google.android.gms.ads.nonagon.util.logging.csi;

public final class CsiUrlBuilder_Factory {
    public CsiUrlBuilder_Factory() {
    }
}
