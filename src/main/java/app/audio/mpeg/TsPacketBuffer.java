/*
 * One 188-byte transport stream packet with its length, timestamp and scratch buffer.
 */
package app.audio.mpeg;

public final class TsPacketBuffer {

   public long timestampUs;
   public final byte[] packet = new byte[188];
   public int length;
   public final byte[] scratch = new byte[188];
}
