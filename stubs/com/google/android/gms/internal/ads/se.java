// Stand-in for a Google Mobile Ads internal task source (com.google.android.gms.internal.ads.se),
// only passed to RunnableWrapper's mode-3 constructor, which keeps no reference to it.
package com.google.android.gms.internal.ads;

public final class se {
}
