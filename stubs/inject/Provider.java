// Stand-in for the Google Mobile Ads dependency provider (com.google.android.gms.internal.ads, obfuscated
// javax.inject.Provider), imported here as inject.Provider: zza_3 gives the provided object.
package inject;

public interface Provider {
    Object zza_3();
}
