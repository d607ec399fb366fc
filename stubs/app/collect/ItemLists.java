// Stand-in for Guava's ImmutableList.of (com.google.common.collect.ImmutableList), imported here as
// app.collect.ItemLists.
package app.collect;

import collect.ImmutableList;

public final class ItemLists {
    private ItemLists() {
    }

    public static ImmutableList of(Object element) {
        return ImmutableList.of(element);
    }
}
