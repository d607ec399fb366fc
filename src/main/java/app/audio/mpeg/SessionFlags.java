/*
 * Holds volatile ended, ready and positionUs values, each read and written without locks.
 */
package app.audio.mpeg;

public final class SessionFlags {
    public volatile boolean ended;
    public volatile long positionUs;
    public volatile boolean ready;
}
