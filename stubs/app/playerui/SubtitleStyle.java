// Stand-in for Media3's CaptionStyleCompat (androidx.media3.ui.CaptionStyleCompat), imported here as
// app.playerui.SubtitleStyle.
package app.playerui;

import android.graphics.Typeface;

/**
 * Unlike Media3's CaptionStyleCompat, there is no DEFAULT style or createFromCaptionStyle; build
 * each style with this constructor.
 */
public final class SubtitleStyle {
    public static final int EDGE_TYPE_NONE = 0;
    public static final int EDGE_TYPE_OUTLINE = 1;
    public static final int EDGE_TYPE_DROP_SHADOW = 2;
    public static final int EDGE_TYPE_RAISED = 3;
    public static final int EDGE_TYPE_DEPRESSED = 4;

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    /** One of the EDGE_TYPE_ constants. */
    public final int edgeType;
    public final int edgeColor;
    /** May be null for the default typeface. */
    public final Typeface typeface;

    public SubtitleStyle(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
