/*
 * Keeps translated subtitle cues in a local SQLite table keyed by a SHA-256 hash of language,
 * style and source text. findCue returns a translation used within the last 30 days and refreshes
 * its use time. storeCue writes a translation and trims the table. Each call opens and closes its
 * own helper, and any failure is swallowed, so it reads as a miss or a skipped store.
 */
package app.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import text.TextSplit;

public final class SubtitleCache extends SQLiteOpenHelper
{
  public SubtitleCache(Activity activity)
  {
    super(activity.getApplicationContext(), "subtitle_translations_v145.db", null, 1);
  }

  // Returns a cached translation used within the last 30 days and refreshes its timestamp
  public static TextSplit findCue(Activity activity, String source, String language, String style)
  {
    // 2592000000 ms is 30 × 86,400,000, i.e. 30 days; older rows count as missing but are not
    // deleted here.
    try (SubtitleCache cache = new SubtitleCache(activity); Cursor cursor = cache.getWritableDatabase().rawQuery("SELECT text,language FROM cues WHERE k=? AND used>?",
      new String[] { cueKey(source, language, style), String.valueOf(System.currentTimeMillis() - 2592000000L) }))
    {
      if (!cursor.moveToFirst())
      {
        return null;
      }
      TextSplit text = new TextSplit(cursor.getString(0), cursor.getString(1), 4);
      // Refreshing the use time keeps frequently read cues from being dropped by the trimming in
      // storeCue.
      cache.getWritableDatabase().execSQL("UPDATE cues SET used=? WHERE k=?", new Object[] { Long.valueOf(System.currentTimeMillis()), cueKey(source, language, style) });
      return text;
    }
    catch (Exception exception)
    {
      return null;
    }
  }

  public static String cueKey(String source, String language, String style)
    throws UnsupportedEncodingException, NoSuchAlgorithmException  {
    // Newline separators keep, for example, language "en" with style "x" distinct from language
    // "e" with style "nx".
    byte[] value = MessageDigest.getInstance("SHA-256").digest((language + "\n" + style + "\n" + source).getBytes("UTF-8"));
    StringBuilder result = new StringBuilder();
    for (byte datum : value)
    {
      // Each byte is masked to 0 to 255 and written as two lowercase hex digits, giving a
      // 64-character key.
      result.append(String.format(Locale.ROOT, "%02x", Integer.valueOf(datum & 0xFF)));
    }
    return result.toString();
  }

  // Stores a translation and keeps only the 2000 most recently used entries
  public static void storeCue(Activity activity, String source, String language, String style, TextSplit stringPair)
  {
    String text = stringPair.text;
    // Empty translations, and texts or sources over 8000 characters, are not stored.
    if (text.isEmpty() || text.length() > 8000 || source.length() > 8000)
    {
      return;
    }
    try (SubtitleCache cache = new SubtitleCache(activity))
    {
      SQLiteDatabase database = cache.getWritableDatabase();
      database.beginTransaction();
      try
      {
        database.execSQL("INSERT OR REPLACE INTO cues(k,text,language,used) VALUES(?,?,?,?)", new Object[] { cueKey(source, language, style), text, stringPair.language, Long.valueOf(System.currentTimeMillis()) });
        // LIMIT -1 OFFSET 2000 selects every row after the 2000 with the latest use times, and the
        // trim commits in the same transaction as the insert.
        database.execSQL("DELETE FROM cues WHERE k IN (SELECT k FROM cues ORDER BY used DESC LIMIT -1 OFFSET 2000)");
        database.setTransactionSuccessful();
      }
      finally
      {
        database.endTransaction();
      }
    }
    catch (Exception exception)
    {
    }
  }

  @Override
  public final void onCreate(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE cues (k TEXT PRIMARY KEY, text TEXT NOT NULL, language TEXT NOT NULL, used INTEGER NOT NULL)");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }
}
