// Stand-in for RecyclerView's ViewInfoStore.InfoRecord (androidx.recyclerview.widget.ViewInfoStore.InfoRecord),
// referenced here as license.CallbackEntry: the flags and the pre- and post-layout item infos kept for one holder.
// obtain() takes an entry from POOL (or makes a new one); callers clear an entry before releasing it to POOL.
package license;

import java.util.ArrayDeque;

public final class CallbackEntry {
    public static final Pool POOL = new Pool(20);

    public int flags;
    public recycler.ItemInfo preCallback;
    public recycler.ItemInfo postCallback;

    public static CallbackEntry obtain() {
        CallbackEntry entry = POOL.acquire();
        return entry == null ? new CallbackEntry() : entry;
    }

    /** A bounded pool of spare entries; release returns false when the pool is full. */
    public static final class Pool {
        private final int maxSize;
        private final ArrayDeque<CallbackEntry> spare = new ArrayDeque<>();

        public Pool(int maxSize) {
            this.maxSize = maxSize;
        }

        public synchronized CallbackEntry acquire() {
            return spare.pollFirst();
        }

        public synchronized boolean release(CallbackEntry entry) {
            if (spare.contains(entry)) {
                throw new IllegalStateException("Already in the pool!");
            }
            if (spare.size() >= maxSize) {
                return false;
            }
            spare.addFirst(entry);
            return true;
        }
    }
}
