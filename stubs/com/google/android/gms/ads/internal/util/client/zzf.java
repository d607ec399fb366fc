// Stand-in for Google Mobile Ads' internal HTTP client (com.google.android.gms.ads.internal.util.client.zzf),
// only passed along by the app.
package com.google.android.gms.ads.internal.util.client;

public final class zzf {
}
