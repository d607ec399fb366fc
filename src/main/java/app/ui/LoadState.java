/*
 * Mutable holder of loaded and failed flags and a timestamp, all starting false or zero.
 */
package app.ui;

public final class LoadState {
    public boolean loaded;
    public boolean failed;
    public long timestamp;

    public LoadState() {
    }

}
