// Stand-in for Media3's AudioAttributes (androidx.media3.common.AudioAttributes), imported here as
// common.AudioProfile, as the focus manager reads it: type is the content type (1 = speech).
package common;

public class AudioProfile {
    public final int type;

    public AudioProfile(int type) {
        this.type = type;
    }
}
