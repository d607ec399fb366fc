/*
 * Reads and writes a Parcel as a run of keyed blocks. startBlock writes a block header and
 * back-patches the size of the block opened before it. seekKey walks forward from position by
 * those sizes until it reaches the wanted key. fork makes a nested instance over the same Parcel
 * that shares the three counters and extends the prefix.
 */
package parcel;

import AppText.MessageFormat;

import android.os.Parcel;
import android.util.SparseIntArray;

import app.core.Counter;

public final class ParcelBlocks extends ParcelBase {
    public final Parcel parcel;
    public final int start;
    public final int end;
    public final String prefix;
    /**
     * Maps each started block's type to the Parcel offset where its header begins.
     */
    public final SparseIntArray blockOffsets = new SparseIntArray();
    public int position;
    public int currentBlock = -1;
    public int currentKey = -1;

    public ParcelBlocks(Parcel parcel) {
        // Covers the Parcel from its current data position to its data size, with an empty prefix
        // and three counters starting at 0.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new Counter(0), new Counter(0), new Counter(0));
    }

    public ParcelBlocks(Parcel parcel, int start, int end, String indent, Counter first, Counter second, Counter third) {
        super(first, second, third);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.position = start;
        this.prefix = indent;
    }

    @Override
    public ParcelBlocks fork() {
        Parcel parcel = this.parcel;
        int start = parcel.dataPosition();
        // A fork made before any seek keeps the parent's end; after a seek, it ends at the
        // parent's position.
        int end = position == this.start ? this.end : position;
        String prefix = MessageFormat.appendIndent(new StringBuilder(), this.prefix, "  ");
        Counter second = this.second;
        Counter third = this.third;
        return new ParcelBlocks(parcel, start, end, prefix, first, second, third);
    }

    @Override
    public boolean seekKey(int key) {
        // Each block starts with its size followed by its key.
        while (position < end) {
            if (currentKey == key) {
                return true;
            }
            // Keys compare by their decimal text. The initial -1 sorts before the text of any
            // non-negative key, so for such a key the first header is read.
            if (String.valueOf(currentKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            int pos = position;
            Parcel parcel = this.parcel;
            parcel.setDataPosition(pos);
            int size = parcel.readInt();
            currentKey = parcel.readInt();
            position += size;
        }
        return currentKey == key;
    }

    @Override
    public void startBlock(int type) {
        if (currentBlock >= 0) {
            // Write the finished size into the previous block's header.
            Parcel parcel = this.parcel;
            SparseIntArray offsets = blockOffsets;
            int offset = offsets.get(currentBlock);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(offset);
            // The size includes the 8-byte header: a block begun at offset 100 with 12 payload
            // bytes gets 20, which is how far seekKey advances.
            parcel.writeInt(dataPosition - offset);
            parcel.setDataPosition(dataPosition);
        }
        currentBlock = type;
        blockOffsets.put(type, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(type);
    }

}
