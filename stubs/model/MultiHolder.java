// Stand-in for a Google Mobile Ads holder of several injected parts (com.google.android.gms.internal.ads,
// obfuscated), imported here as model.MultiHolder: kind, the first part (payload) and two more.
package model;

public class MultiHolder {
    public final int kind;
    public final Object payload;
    public final Object second;
    public final Object third;

    public MultiHolder(int kind, Object payload, Object second, Object third) {
        this.kind = kind;
        this.payload = payload;
        this.second = second;
        this.third = third;
    }
}
