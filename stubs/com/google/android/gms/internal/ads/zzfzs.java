// Stand-in for a Google Mobile Ads internal file verifier (com.google.android.gms.internal.ads.zzfzs).
package com.google.android.gms.internal.ads;

import java.io.File;
import java.security.GeneralSecurityException;

public interface zzfzs {
    boolean a(File file) throws GeneralSecurityException;
}
