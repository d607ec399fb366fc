// Stand-in for Google Mobile Ads' internal URL pinger interface
// (com.google.android.gms.ads.internal.util.client.zze): s(url) sends a ping.
package com.google.android.gms.ads.internal.util.client;

public interface zze {
    zzt s(String url);
}
