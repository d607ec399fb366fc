// Stand-in for Media3's SubtitleView (androidx.media3.ui.SubtitleView). It keeps the cues and the
// style settings given to it; nothing is drawn beyond a plain View.
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.playerui.SubtitleStyle;

public class SubtitleView extends FrameLayout {
    /** The cues last set, in order (empty when none). */
    public List<Object> cues = Collections.emptyList();
    public SubtitleStyle style;
    /** Text size as a fraction of the view height (Media3's default is 0.0533). */
    public float fractionalTextSize = 0.0533f;
    /** Bottom padding as a fraction of the view height (Media3's default is 0.08). */
    public float bottomPaddingFraction = 0.08f;
    public boolean applyEmbeddedStyles = true;
    public boolean applyEmbeddedFontSizes = true;

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCues(List<?> cues) {
        this.cues = cues == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<Object>(cues));
        invalidate();
    }

    public void setStyle(SubtitleStyle style) {
        this.style = style;
        invalidate();
    }

    public void setFractionalTextSize(float fractionOfHeight) {
        this.fractionalTextSize = fractionOfHeight;
        invalidate();
    }

    public void setBottomPaddingFraction(float bottomPaddingFraction) {
        this.bottomPaddingFraction = bottomPaddingFraction;
        invalidate();
    }

    public void setApplyEmbeddedStyles(boolean applyEmbeddedStyles) {
        this.applyEmbeddedStyles = applyEmbeddedStyles;
        invalidate();
    }

    public void setApplyEmbeddedFontSizes(boolean applyEmbeddedFontSizes) {
        this.applyEmbeddedFontSizes = applyEmbeddedFontSizes;
        invalidate();
    }
}
