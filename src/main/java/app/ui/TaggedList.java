package app.ui;

import java.util.ArrayList;

/**
 * An {@link ArrayList} that also carries a kind, a pinned flag and a timestamp
 * (-1 when not given).
 */
public class TaggedList extends ArrayList {
    public final int kind;
    public final boolean pinned;
    public final long timestamp;
    public TaggedList(int kind, ArrayList items) {
        // Timestamp -1 and not pinned.
        this(kind, -1, items, false);
    }
    public TaggedList(int kind, long timestamp, java.util.List items, boolean pinned) {
        // The items are copied, so later changes to the source list are not seen here.
        super(items);
        this.kind = kind;
        this.pinned = pinned;
        this.timestamp = timestamp;
    }
}
