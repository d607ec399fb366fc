/*
 * Holds a volatile last index (starting at -1), a volatile state and a plain counter.
 */
package app.audio.mpeg;

public final class IndexState {
    public volatile int lastIndex = -1;
    public volatile int state = 0;
    public int counter;
}
