/*
 * Answers one of two read requests against the event store for a single EventContext, chosen by
 * mode. Mode 0 returns a Boolean that tells whether any event row exists for the context's id.
 * Every other mode runs a kind-6 DispatchAdapter inside the store's transaction and returns its
 * result as an Iterable.
 */
package app.events;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.player.events.DispatchAdapter;

import store.EventDatabase;

import sync.GuardedTask;

import transport.EventContext;

public final class ContextEventQuery implements GuardedTask {
    public final int mode;
    public final ReserveState owner;
    public final EventContext event;

    public ContextEventQuery(ReserveState owner, EventContext event, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.event = event;
    }

    @Override
    public final Object execute() {
        switch (this.mode) {
            case 0:
                // Checks whether any event is stored for this context
                EventContext event = this.event;
                EventDatabase tl = (EventDatabase)this.owner.eventStore;
                SQLiteDatabase db = tl.getDatabase();
                // The id lookup and the existence probe share one transaction. If either throws,
                // endTransaction in finally runs without setTransactionSuccessful, so the
                // transaction is rolled back.
                db.beginTransaction();
                try {
                    Boolean replyBoolean;
                    Long contextId = EventDatabase.getContextId(db, event);
                    // A context with no stored id cannot have events, so the probe is skipped and
                    // the answer is false.
                    if (contextId == null) {
                        replyBoolean = false;
                    }
                    else {
                        // LIMIT 1 stops at the first matching row, so moveToNext returns true
                        // exactly when at least one event exists for this id.
                        Cursor cursor = tl.getDatabase().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()});
                        try {
                            boolean found = cursor.moveToNext();
                            replyBoolean = found;
                        }
                        finally {
                            cursor.close();
                        }
                    }
                    db.setTransactionSuccessful();
                    return replyBoolean;
                }
                finally {
                    db.endTransaction();
                }
            default:
                EventContext event2 = this.event;
                EventDatabase store = (EventDatabase)this.owner.eventStore;
                return (Iterable)store.inTransaction(new DispatchAdapter(6, store, event2));
        }
    }
}
