// Stand-in for AndroidX Core's per-view listener holder kept in a view tag (androidx.core.view, pooling
// container listener holder), imported here as tags.ViewTagHolder: the registered entries.
package tags;

import java.util.ArrayList;

public class ViewTagHolder {
    public final ArrayList<Object> tags = new ArrayList<>();

    public ViewTagHolder() {
    }
}
