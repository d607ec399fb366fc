// Stand-in for AndroidX Core's ResourcesCompat.FontCallback (androidx.core.content.res.ResourcesCompat
// .FontCallback), imported here as fonts.TypefaceListener: told when a requested font is ready.
package fonts;

import android.graphics.Typeface;

public interface TypefaceListener {
    void onTypefaceReady(Typeface typeface);
}
