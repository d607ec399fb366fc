/*
 * Builds a SQLite index beside a catalogue snapshot file, storing each usable line with a dense
 * position and its identity so that pages can be read by offset. The index carries a stamp of the
 * file's inode, size and modification time. Opening with a matching stamp reuses the stored rows;
 * otherwise the file is parsed again. After the rows are rebuilt the stamp is checked once more,
 * so an index is never saved for a file that changed partway through.
 */
package app.background.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import pe.allerix.iptv.MainActivity;

import app.ui.Channel;
import app.ui.MainActivityCallbacks;

/** Row-offset index over a catalogue snapshot file, rebuilt when the file changes. */
public final class CatalogueIndex implements AutoCloseable {
   public final SQLiteDatabase database;

   public CatalogueIndex(File sourceFile, MainActivityCallbacks callbacks) throws IOException {
      database = SQLiteDatabase.openOrCreateDatabase(new File(sourceFile.getPath() + ".pages.db"), null);
      try {
         database.execSQL("CREATE TABLE IF NOT EXISTS metadata (id INTEGER PRIMARY KEY, stamp TEXT NOT NULL)");
         database.execSQL("CREATE TABLE IF NOT EXISTS rows (position INTEGER PRIMARY KEY, identity TEXT NOT NULL UNIQUE, payload TEXT NOT NULL)");
         String stamp = fileStamp(sourceFile); String indexed = "";
         try (Cursor cursor = database.rawQuery("SELECT stamp FROM metadata WHERE id=1", null)) {
            if (cursor.moveToFirst()) indexed = cursor.getString(0);
         }
         // A matching stamp means the rows already describe this file, so no reparse is done.
         if (stamp.equals(indexed)) return;
         database.beginTransaction();
         try {
            // The rows and the stamp written below share one transaction. If indexing fails, the
            // old rows and old stamp come back, and since that stamp no longer matches, the next
            // open rebuilds.
            database.delete("rows", null, null);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                  new FileInputStream(sourceFile), StandardCharsets.UTF_8))) {
               long position = 0; String line;
               while ((line = reader.readLine()) != null) {
                  if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException("Catalogue indexing cancelled");
                  String identity;
                  if (callbacks.kind == 5) {
                     MainActivity activity = callbacks.activity;
                     Channel channel = MainActivity.parseChannel(line);
                     identity = channel == null ? null : activity.scopedIdentityOf(channel);
                  } else {
                     callbacks.activity.prepareParser();
                     Channel channel = MainActivity.parseChannel(line);
                     identity = channel == null ? null : MainActivity.identityOf(channel);
                  }
                  // Lines that fail to parse or give no identity are skipped rather than rejected,
                  // and a duplicate identity keeps only its first row; position advances only on
                  // an actual insert.
                  if (identity != null && !identity.isEmpty()) {
                     ContentValues values = new ContentValues();
                     values.put("position", position); values.put("identity", identity); values.put("payload", line);
                     if (database.insertWithOnConflict("rows", null, values,
                           SQLiteDatabase.CONFLICT_IGNORE) != -1) position++;
                  }
               }
            }
            // Comparing against a fresh stamp catches a file that was replaced or rewritten while
            // it was being read.
            if (!stamp.equals(fileStamp(sourceFile)))
               throw new IOException("Catalogue changed during indexing");
            ContentValues values = new ContentValues(); values.put("id", 1); values.put("stamp", stamp);
            database.insertWithOnConflict("metadata", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
         } finally { database.endTransaction(); }
      } catch (Exception e) {
         database.close();
         // Non-IO failures, such as SQLite errors, are wrapped so callers handle a single
         // exception type.
         if (e instanceof IOException) throw (IOException) e;
         throw new IOException("Cannot index catalogue", e);
      }
   }

   public static String fileStamp(File file) throws IOException {
      try {
         StructStat stat = Os.stat(file.getAbsolutePath());
         // For inode 42, size 1000 and modification time 5000 the stamp is "42:1000:5000"; a file
         // replaced by rename gets a new inode even when its size and time match.
         return stat.st_ino + ":" + stat.st_size + ":" + file.lastModified();
      } catch (ErrnoException e) { throw new IOException("Catalogue snapshot unavailable", e); }
   }

   public final int rowCount() {
      try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM rows", null)) {
         return cursor.moveToFirst() ? cursor.getInt(0) : 0;
      }
   }

   public final ArrayList<String> loadPage(int offset, int page) {
      // Page sizes run from 1 to 500; past the end fewer rows come back, so offset 1000 with page
      // 500 over 1200 rows yields 200.
      if (offset < 0 || page < 1 || page > 500)
         throw new IllegalArgumentException("Invalid catalogue page");
      ArrayList<String> rows = new ArrayList<>();
      try (Cursor cursor = database.rawQuery("SELECT payload FROM rows ORDER BY position LIMIT ? OFFSET ?",
            new String[]{String.valueOf(page), String.valueOf(offset)})) {
         while (cursor.moveToNext()) rows.add(cursor.getString(0));
      }
      return rows;
   }

   @Override
   public final void close() { database.close(); }
}
