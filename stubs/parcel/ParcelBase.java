// Stand-in for AndroidX's VersionedParcel (androidx.versionedparcelable.VersionedParcel), imported
// here as parcel.ParcelBase, the base of ParcelBlocks (VersionedParcelParcel). Its three caches are
// app.core.Counter, the stand-in for AndroidX's ArrayMap.
package parcel;

import app.core.Counter;

public abstract class ParcelBase {
    public final Counter first;
    public final Counter second;
    public final Counter third;

    public ParcelBase(Counter first, Counter second, Counter third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** A reader or writer over the same data starting at the current position. */
    public abstract ParcelBase fork();

    /** Moves to the field with this key; false when the data holds no such field. */
    public abstract boolean seekKey(int key);

    /** Starts writing the field with this key. */
    public abstract void startBlock(int key);
}
