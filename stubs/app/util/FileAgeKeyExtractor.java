// Stand-in for Guava's ImmutableList.copyOf as reached by Media3 code, imported here as
// app.util.FileAgeKeyExtractor.
package app.util;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;

public final class FileAgeKeyExtractor {
    private FileAgeKeyExtractor() {
    }

    public static ImmutableList copyOf(Collection elements) {
        return elements == null ? ImmutableList.of() : ImmutableList.copyOf(elements);
    }
}
