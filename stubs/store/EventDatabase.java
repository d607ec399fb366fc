// Stand-in for Google datatransport's SQLite event store under readable names
// (store.EventDatabase, app.events); the same class as h2.h_2, which it extends (the database is
// in memory). Guarded work handed to it (runGuarded, runCritical) is accepted and dropped: no
// event is stored or sent. Functions given to inTransaction (h2.f) run on the database in one
// transaction.
package store;

import android.database.sqlite.SQLiteDatabase;

import h2.a_2;
import h2.f;
import h2.h_2;
import transport.EventContext;

public class EventDatabase extends h_2 implements EventRepository, EventStore {

    public EventDatabase(a_2 config) {
        super(config);
    }

    public SQLiteDatabase getDatabase() {
        return a();
    }

    public static Long getContextId(SQLiteDatabase db, EventContext context) {
        return contextId(db, context);
    }

    public static String toIdList(Iterable ids) {
        return h(ids);
    }

    public void recordDropped(int count, Object reason, String transportName) {
        record(count, reason, transportName);
    }

    public Object inTransaction(f function) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Accepted and dropped. */
    public Object runGuarded(Object task) {
        return null;
    }

    /** Accepted and dropped. */
    @Override
    public Object runCritical(Object task) {
        return null;
    }
}
