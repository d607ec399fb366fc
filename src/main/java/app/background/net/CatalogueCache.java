/*
 * Keeps a catalogue as ordered rows in a SQLite database, plus one state row recording the owner,
 * last page, signature, expected total and completion. Rows arrive either page by page through
 * appendPage or in one pass from a snapshot file through importCatalogue. writeSnapshot exports
 * them back in the same one-payload-per-line form. Each mutating method works inside a transaction
 * and mirrors the state in public fields, putting the fields back itself when the transaction
 * rolls back.
 */
package app.background.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AtomicFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

import app.ui.ImportContext;
import app.ui.Channel;

/**
 * Owner-scoped persistent catalogue cache.
 */
public final class CatalogueCache implements AutoCloseable {
   public final SQLiteDatabase database;
   public final String owner;
   /**
    * Number of rows in entries, which is also the position the next inserted row receives.
    */
   public int count;
   public int page;
   /**
    * Largest total reported so far; -1 means unknown and passes the completeness check in
    * writeSnapshot.
    */
   public long expected = -1L;
   public String signature = "";
   public boolean complete;

   public CatalogueCache(File file, String currentOwner) {
      owner = currentOwner;
      database = SQLiteDatabase.openOrCreateDatabase(file, null);
      try {
         database.execSQL("CREATE TABLE IF NOT EXISTS entries (position INTEGER PRIMARY KEY, identity TEXT NOT NULL UNIQUE, payload TEXT NOT NULL)");
         database.execSQL("CREATE TABLE IF NOT EXISTS state (id INTEGER PRIMARY KEY, owner TEXT NOT NULL, updated INTEGER NOT NULL, page INTEGER NOT NULL, signature TEXT NOT NULL, expected INTEGER NOT NULL, complete INTEGER NOT NULL)");
         boolean state = false;
         try (Cursor cursor = database.rawQuery("SELECT owner,updated,page,signature,expected,complete FROM state WHERE id=1", null)) {
            // saved state is only reused for the same owner and for less than a day
            if (cursor.moveToFirst() && owner.equals(cursor.getString(0)) && System.currentTimeMillis() - cursor.getLong(1) >= 0 && System.currentTimeMillis() - cursor.getLong(1) < 86400000L) {
               state = true;
               page = cursor.getInt(2);
               signature = cursor.getString(3);
               expected = cursor.getLong(4);
               complete = cursor.getInt(5) != 0;
            }
         }
         // The count is read from the table even when the saved state is discarded; reset then
         // clears the rows and zeroes it.
         try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM entries", null)) {
            count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
         }
         if (!state) reset();
      } catch (RuntimeException e) {
         // Closing here keeps a failed setup from leaking the open database handle.
         database.close();
         throw e;
      }
   }

   public final void importCatalogue(File file, int completePage, String finalSignature, long completeExpected,
                        ImportContext context) throws IOException {
      if (completePage < 1 || completeExpected < 1)
         throw new IllegalArgumentException("Invalid completed snapshot");
      // Fields are changed inside the transaction, so their prior values are kept for restoring if
      // anything fails.
      int oldCount = count; int oldPage = page; long oldExpected = expected;
      String oldSignature = signature; boolean oldComplete = complete;
      database.beginTransaction();
      try {
         // Existing rows are dropped first; if the import fails, endTransaction rolls this delete
         // back too.
         database.delete("entries", null, null); count = 0;
         try (BufferedReader reader = new BufferedReader(new InputStreamReader(
               new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
               if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException("Catalogue import cancelled");
               context.activity.prepareParser();
               Channel channel = MainActivity.parseChannel(line);
               if (!MainActivity.matchesOwner(channel, context.ownerName, context.ownerGroup))
                  throw new IOException("Cached catalogue owner mismatch");
               String identity = MainActivity.identityOf(channel);
               if (identity == null || identity.isEmpty())
                  throw new IOException("Invalid cached catalogue row");
               ContentValues values = new ContentValues();
               // Position takes the current count, so accepted rows get dense positions, and a
               // line whose identity is already stored is ignored and its position reused. For
               // example, identities a, a, b land at positions 0 and 1 with count 2.
               values.put("position", count); values.put("identity", identity); values.put("payload", line);
               if (database.insertWithOnConflict("entries", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) count++;
            }
         }
         // The deduplicated count must equal the server total exactly; in the example above an
         // expected total of 3 fails and the whole import rolls back.
         if (count != completeExpected) throw new IOException("Cached catalogue count does not match server");
         page = completePage; signature = finalSignature; expected = completeExpected; complete = true;
         // The state row is written in the same transaction, so rows and state commit or roll back
         // together.
         saveState(); database.setTransactionSuccessful();
      } catch (IOException | RuntimeException e) {
         count = oldCount; page = oldPage; expected = oldExpected; signature = oldSignature;
         complete = oldComplete; throw e;
      } finally { database.endTransaction(); }
   }

   public final int appendPage(int sequence, ArrayList<String> identities, ArrayList<String> payloads,
                  String currentSignature, long currentTotal) throws InterruptedIOException {
      // Pages must arrive in order: after reset page is 0, so the first call needs sequence 1,
      // then 2, and so on.
      if (identities.size() != payloads.size() || sequence != page + 1)
         throw new IllegalArgumentException("Non-contiguous catalogue page");
      int oldCount = count;
      int oldPage = page;
      long oldExpected = expected;
      String oldSignature = signature;
      database.beginTransaction();
      try {
         for (int index = 0; index < payloads.size(); index++) {
            if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException("Catalogue download cancelled");
            ContentValues values = new ContentValues();
            values.put("position", count);
            values.put("identity", identities.get(index));
            values.put("payload", payloads.get(index));
            // Identities already stored from earlier pages are ignored, so they do not count
            // toward the returned number of new rows.
            if (database.insertWithOnConflict("entries", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) count++;
         }
         // Expected only grows: with 500 stored and a page reporting 480, it stays 500.
         page = sequence; expected = Math.max(expected, currentTotal); signature = currentSignature;
         // Any appended page clears the completion flag until a snapshot is written as complete.
         complete = false; saveState(); database.setTransactionSuccessful(); return count - oldCount;
      } catch (IOException | RuntimeException e) {
         count = oldCount; page = oldPage; expected = oldExpected; signature = oldSignature; throw e;
      } finally { database.endTransaction(); }
   }

   public final ArrayList<String> loadWindow(int limit) {
      // Returns the first limit payloads in position order, capped at 2000; fewer come back when
      // the cache holds less.
      if (limit < 1 || limit > 2000)
         throw new IllegalArgumentException("Invalid window");
      ArrayList<String> values = new ArrayList<>();
      try (Cursor cursor = database.rawQuery("SELECT payload FROM entries ORDER BY position LIMIT ?",
            new String[]{String.valueOf(limit)})) {
         while (cursor.moveToNext()) values.add(cursor.getString(0));
      }
      return values;
   }

   @Override
   public final void close() { database.close(); }

   public final void reset() {
      database.beginTransaction();
      try {
         database.delete("entries", null, null);
         count = 0; page = 0; expected = -1L; signature = ""; complete = false;
         saveState(); database.setTransactionSuccessful();
      } finally { database.endTransaction(); }
   }

   /**
    * Replaces the single state row with id 1; the updated time is refreshed on every save, so the
    * one-day reuse window runs from the last save.
    */
   public final void saveState() {
      ContentValues values = new ContentValues();
      values.put("id", 1); values.put("owner", owner); values.put("updated", System.currentTimeMillis());
      values.put("page", page); values.put("signature", signature); values.put("expected", expected);
      values.put("complete", complete ? 1 : 0);
      database.insertWithOnConflict("state", null, values, SQLiteDatabase.CONFLICT_REPLACE);
   }

   public final void writeSnapshot(File file, boolean complete) throws IOException {
      // With expected unknown (-1) the check passes; with 120 of 150 rows it fails before any file
      // is touched.
      if (complete && expected > count)
         throw new IOException("Catalogue is incomplete: " + count + " of " + expected);
      // AtomicFile writes to a side file and replaces the target only on finishWrite; failWrite
      // discards that side file, leaving any earlier snapshot intact.
      AtomicFile atomic = new AtomicFile(file);
      FileOutputStream stream = atomic.startWrite();
      try {
         BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream,
               StandardCharsets.UTF_8));
         try (Cursor cursor = database.rawQuery("SELECT payload FROM entries ORDER BY position", null)) {
            while (cursor.moveToNext()) {
               if (Thread.currentThread().isInterrupted())
                  throw new InterruptedIOException("Catalogue snapshot cancelled");
               writer.write(cursor.getString(0)); writer.newLine();
            }
         }
         writer.flush(); atomic.finishWrite(stream);
      } catch (IOException | RuntimeException e) {
         atomic.failWrite(stream);
         throw e;
      }
      // The completion flag is recorded only after the file has been written successfully.
      this.complete = complete; saveState();
   }
}
