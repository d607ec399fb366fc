// Stand-in for Google datatransport's SQLite event store, shrunk to h2.h_2 (store.EventDatabase
// is the same class under readable names and extends this one). Here the database lives in memory
// only (tables transport_contexts, events, event_metadata); nothing is written to disk or sent.
// a() = getDatabase, d(db, context, limit) = load events of a context, static h(ids) = "(1,2,3)"
// id list, e(count, reason, transportName) = record dropped events (counted in memory); d = config.
package h2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import X1.c_2;
import a2.i_2;

public class h_2 {
    public final a_2 d;
    private SQLiteDatabase database;
    private final Map<String, Integer> dropped = new HashMap<String, Integer>();

    public h_2(a_2 config) {
        this.d = config;
    }

    /** getDatabase: the in-memory database, created with its tables on first use. */
    public synchronized SQLiteDatabase a() {
        if (database == null) {
            SQLiteDatabase db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT, next_request_ms INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, num_attempts INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)");
            database = db;
        }
        return database;
    }

    /** The row id of a transport context, or null if the store has none for it. */
    public static Long contextId(SQLiteDatabase db, i_2 context) {
        String extras = context.b == null ? null : Base64.encodeToString(context.b, Base64.NO_WRAP);
        Cursor cursor = db.rawQuery(extras == null
                        ? "SELECT _id FROM transport_contexts WHERE backend_name = ? AND priority = ? AND extras IS NULL"
                        : "SELECT _id FROM transport_contexts WHERE backend_name = ? AND priority = ? AND extras = ?",
                extras == null ? new String[]{context.a, String.valueOf(context.c.ordinal())}
                        : new String[]{context.a, String.valueOf(context.c.ordinal()), extras});
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Loads at most limit stored events of the context, oldest first. */
    public ArrayList d(SQLiteDatabase db, i_2 context, int limit) {
        ArrayList events = new ArrayList();
        Long id = contextId(db, context);
        if (id == null || limit <= 0) {
            return events;
        }
        Cursor cursor = db.rawQuery("SELECT _id, transport_name FROM events WHERE context_id = ? ORDER BY _id LIMIT " + limit,
                new String[]{id.toString()});
        try {
            while (cursor.moveToNext()) {
                events.add(new b_2(cursor.getLong(0), context, new a2.h_2(cursor.getString(1), new byte[0], Collections.<String, String>emptyMap())));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /** The ids as an SQL list: 4, 7 and 9 give "(4,7,9)". */
    public static String h(Iterable ids) {
        StringBuilder out = new StringBuilder("(");
        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) {
            Object id = iterator.next();
            out.append(id instanceof b_2 ? ((b_2) id).a : id);
            if (iterator.hasNext()) {
                out.append(',');
            }
        }
        return out.append(')').toString();
    }

    /** Counts count dropped events of the transport for the reason. */
    public void e(int count, d2.c_2 reason, String transportName) {
        record(count, reason, transportName);
    }

    /** Same as e, for reasons given under another type. */
    protected synchronized void record(int count, Object reason, String transportName) {
        String key = transportName + "/" + reason;
        Integer before = dropped.get(key);
        dropped.put(key, (before == null ? 0 : before) + count);
    }

    /** How many events of the transport were dropped for the reason. */
    public synchronized int droppedCount(String transportName, Object reason) {
        Integer count = dropped.get(transportName + "/" + reason);
        return count == null ? 0 : count;
    }
}
