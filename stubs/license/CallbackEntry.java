// Stand-in for RecyclerView's ViewInfoStore.InfoRecord (androidx.recyclerview.widget.ViewInfoStore
// .InfoRecord), imported here as license.CallbackEntry: flags plus the pre/post layout infos of one
// holder, taken from and given back to a small pool (LicenseClient's view-info-store role).
package license;

import java.util.ArrayDeque;

import recycler.ItemInfo;

public final class CallbackEntry {
    public static final Pool POOL = new Pool(20);

    public int flags;
    public ItemInfo preCallback;
    public ItemInfo postCallback;

    public static CallbackEntry obtain() {
        CallbackEntry entry = POOL.acquire();
        return entry != null ? entry : new CallbackEntry();
    }

    public static final class Pool {
        private final int maxSize;
        private final ArrayDeque<CallbackEntry> free = new ArrayDeque<>();

        public Pool(int maxSize) {
            this.maxSize = maxSize;
        }

        public synchronized CallbackEntry acquire() {
            return free.poll();
        }

        public synchronized boolean release(CallbackEntry entry) {
            if (free.size() >= maxSize) return false;
            free.push(entry);
            return true;
        }
    }
}
