/*
 * Mutable record of a player's speed, volume, position, duration and index, with no logic.
 */
package app.ui;

public final class PlaybackSnapshot {

    public double speed;

    public float volume;

    public long positionUs;

    public long durationUs;

    public int index;
}
