// Stand-in for Guava's ImmutableList.copyOf as reached by Media3 code, imported here as
// app.util.FileAgeKeyExtractor: an unmodifiable copy of the list.
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class FileAgeKeyExtractor {
    private FileAgeKeyExtractor() {
    }

    public static List copyOf(Collection elements) {
        return elements == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(new ArrayList(elements));
    }
}
