// Stand-in for Media3's AudioAttributes (androidx.media3.common.AudioAttributes), imported here as
// app.format.AudioAttributesValue.
package app.format;

/**
 * Lacks Media3's allowedCapturePolicy and spatializationBehavior fields.
 */
public class AudioAttributesValue {
    public static final AudioAttributesValue DEFAULT = new AudioAttributesValue(0, 0, 1);

    public final int contentType;
    public final int flags;
    public final int usage;

    public AudioAttributesValue(int contentType, int flags, int usage) {
        this.contentType = contentType;
        this.flags = flags;
        this.usage = usage;
    }
}
