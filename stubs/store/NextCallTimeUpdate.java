// Stand-in for Google datatransport's "record next call time" store function
// (store.NextCallTimeUpdate, app.events.RetryUpdateTask): sets next_request_ms of the context's
// row, adding the row if the store has none.
package store;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import h2.f;
import h2.h_2;
import transport.EventContext;

public final class NextCallTimeUpdate implements f {
    public final long nextCallTimeMs;
    public final EventContext context;

    public NextCallTimeUpdate(long nextCallTimeMs, EventContext context) {
        this.nextCallTimeMs = nextCallTimeMs;
        this.context = context;
    }

    @Override
    public Object apply(Object database) {
        SQLiteDatabase db = (SQLiteDatabase) database;
        Long id = h_2.contextId(db, context);
        ContentValues values = new ContentValues();
        values.put("next_request_ms", nextCallTimeMs);
        if (id != null) {
            db.update("transport_contexts", values, "_id = ?", new String[]{id.toString()});
        } else {
            values.put("backend_name", context.a);
            values.put("priority", context.c.ordinal());
            values.put("extras", context.b == null ? null : Base64.encodeToString(context.b, Base64.NO_WRAP));
            db.insert("transport_contexts", null, values);
        }
        return null;
    }
}
