/*
 * Keeps a per-thread nanosecond offset that only positive advances increase, and reports
 * System.nanoTime minus that offset; threads with no offset set use zero.
 */
package app.background.net;

public abstract class ThreadTimer {
   public static final ThreadLocal offsets = new ThreadLocal();

   public static void advance(long delta) {
      if (delta > 0L) {
         offsets.set(offset() + delta);
      }
   }

   public static long elapsed() {
      return System.nanoTime() - offset();
   }

   public static long offset() {
      Long value = (Long) offsets.get();
      return value == null ? 0L : value;
   }
}
