/*
 * Immutable pair of a label string and a long timestamp, both fixed in the constructor.
 */
package app.audio.mpeg;

public final class LabelledTimestamp {
    public final String label;
    public final long timestampUs;

    public LabelledTimestamp(String label, long timestampUs) {
        this.label = label;
        this.timestampUs = timestampUs;
    }
}
