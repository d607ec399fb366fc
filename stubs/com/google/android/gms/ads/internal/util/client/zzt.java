// Stand-in for the result of Google Mobile Ads' internal URL ping
// (com.google.android.gms.ads.internal.util.client.zzt).
package com.google.android.gms.ads.internal.util.client;

public enum zzt {
    SUCCESS
}
