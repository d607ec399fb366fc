/*
 * Immutable holder pairing a validity flag with two long values, a timestamp and an offset, all
 * set once at construction.
 */
package app.background.net;

public final class CacheStamp {
   public final boolean valid;
   public final long timestamp;
   public final long offset;

   public CacheStamp(boolean valid, long timestamp, long offset) {
      this.valid = valid;
      this.timestamp = timestamp;
      this.offset = offset;
   }
}
