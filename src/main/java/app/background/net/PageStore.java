/*
 * Holds catalogue pages in a SQLite table alongside one metadata row with the owner, save time,
 * first and last page, expected total and both signatures. On open, a record that is stale or
 * belongs to another owner causes the pages to be deleted and defaults to be saved.
 */
package app.background.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * SQLite-backed store of catalogue pages and their owner-scoped metadata.
 */
public final class PageStore implements AutoCloseable {
   public final SQLiteDatabase database;
   public final String owner;
   /**
    * Page numbers and counts use -1 for nothing stored; expectedTotal does the same.
    */
   public int firstPage = -1;
   public int lastPage = -1;
   public int pageCount = -1;
   public String firstSignature = "";
   public String lastSignature = "";
   public String expectedSignature = "";
   public long expectedTotal = -1L;
   /**
    * Neither dirty nor complete is written by save, so both start false on every open.
    */
   public boolean dirty;
   public boolean complete;

   public PageStore(File sqliteFile, String currentOwner) {
      owner = currentOwner;
      database = SQLiteDatabase.openOrCreateDatabase(sqliteFile, null);
      database.execSQL("CREATE TABLE IF NOT EXISTS pages (page INTEGER PRIMARY KEY, body TEXT NOT NULL, signature TEXT NOT NULL, rows_count INTEGER NOT NULL)");
      database.execSQL("CREATE TABLE IF NOT EXISTS metadata (id INTEGER PRIMARY KEY, owner TEXT NOT NULL, updated INTEGER NOT NULL, first_page INTEGER NOT NULL, last_page INTEGER NOT NULL, expected INTEGER NOT NULL, first_sig TEXT NOT NULL, last_sig TEXT NOT NULL)");
      boolean restored = false;
      try (Cursor c = database.rawQuery("SELECT owner,updated,first_page,last_page,expected,first_sig,last_sig FROM metadata WHERE id=1", null)) {
         // saved metadata is only reused for the same owner and for less than a day
         if (c.moveToFirst() && owner.equals(c.getString(0)) && System.currentTimeMillis() - c.getLong(1) >= 0 && System.currentTimeMillis() - c.getLong(1) < 86400000L) {
            restored = true;
            firstPage = c.getInt(2); lastPage = c.getInt(3); expectedTotal = c.getLong(4);
            firstSignature = c.getString(5); lastSignature = c.getString(6);
         }
      }
      if (!restored) reset();
      // pageCount and expectedSignature are not stored themselves; they are rebuilt from the last
      // page and last signature, which are -1 and empty after a reset.
      pageCount = lastPage;
      expectedSignature = lastSignature;
   }

   public final void reset() {
      database.beginTransaction();
      try {
         database.delete("pages", null, null);
         firstPage = lastPage = pageCount = -1;
         firstSignature = lastSignature = expectedSignature = "";
         expectedTotal = -1L;
         dirty = complete = false;
         save();
         database.setTransactionSuccessful();
      } finally { database.endTransaction(); }
   }

   /**
    * Overwrites the single metadata row with id 1, stamping the current time so the one-day reuse
    * window restarts.
    */
   public final void save() {
      ContentValues values = new ContentValues();
      values.put("id", 1); values.put("owner", owner); values.put("updated", System.currentTimeMillis());
      values.put("first_page", firstPage); values.put("last_page", lastPage); values.put("expected", expectedTotal);
      values.put("first_sig", firstSignature); values.put("last_sig", lastSignature);
      database.insertWithOnConflict("metadata", null, values, SQLiteDatabase.CONFLICT_REPLACE);
   }

   @Override
   public final void close() { database.close(); }
}
