// Stand-in for Media3's VideoSize (androidx.media3.common.VideoSize), referenced here as L.i0_2.
package L;

public class i0_2 {
    public static final i0_2 UNKNOWN = new i0_2(0, 0, 1f);

    public final int width;
    public final int height;
    public final float pixelWidthHeightRatio;

    public i0_2(int width, int height, float pixelWidthHeightRatio) {
        this.width = width;
        this.height = height;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }
}
