/*
 * Adds one failed attempt to each given event id, then removes every event whose attempt count has
 * reached 16 and records the removed events per transport as dropped for max retries. After that
 * it sets the context's next call time to the clock's time plus a delay. Counting, recording and
 * deletion share one database transaction, and the next-call update runs afterwards through
 * inTransaction.
 */
package app.events;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import portal.PortalAccount;

import store.EventDatabase;
import store.NextCallTimeUpdate;

import sync.GuardedTask;

import transport.EventContext;

public final class RetryUpdateTask implements GuardedTask {
    public final ReserveState store;
    public final Iterable ids;
    public final long timestamp;
    public final EventContext event;

    public RetryUpdateTask(ReserveState store, Iterable ids, EventContext event, long timestamp) {
        this.store = store;
        this.ids = ids;
        this.event = event;
        this.timestamp = timestamp;
    }

    @Override
    public final Object execute() {
        ReserveState store = this.store;
        EventDatabase tl = (EventDatabase)store.eventStore;
        Iterable ids = this.ids;
        // With an empty id list the whole SQL block is skipped, but the next call time is still
        // updated.
        if (ids.iterator().hasNext()) {
            String query = ("UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in " + EventDatabase.toIdList(ids));
            SQLiteDatabase database = tl.getDatabase();
            database.beginTransaction();
            try {
                database.compileStatement(query).execute();
                // Record and drop events that reached the retry limit
                Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", (String[])null);
                try {
                    while (cursor.moveToNext()) {
                        tl.recordDropped(cursor.getInt(0), PortalAccount.MAX_RETRIES_REACHED, cursor.getString(1));
                    }
                }
                finally {
                    cursor.close();
                }
                // The delete runs inside the same transaction as the grouped count and uses the
                // same threshold of 16, so the recorded totals match the rows removed.
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                database.setTransactionSuccessful();
            }
            finally {
                database.endTransaction();
            }
        }
        // timestamp works as a delay added to the current clock time. For example, a clock value
        // of 1000 ms with timestamp 500 gives a next call time of 1500 ms.
        long nextCallTimeMs = store.clock.getTime() + this.timestamp;
        EventContext event = this.event;
        tl.inTransaction(new NextCallTimeUpdate(nextCallTimeMs, event));
        return null;
    }
}
