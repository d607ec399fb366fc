// Stand-in for Kotlin's CollectionsKt.getLastIndex (kotlin.collections), imported here as
// app.collect.ListUtils.
package app.collect;

import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /** Index of the last element, -1 for an empty list. */
    public static int lastIndex(List list) {
        return list.size() - 1;
    }
}
