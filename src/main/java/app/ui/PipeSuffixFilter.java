/*
 * Rejects string keys ending with a pipe and the group index: for index 3, "x|3" fails and "x|13"
 * passes.
 */
package app.ui;

import java.util.function.Predicate;

public final class PipeSuffixFilter implements Predicate {

    public final int groupIndex;

    public PipeSuffixFilter(int groupIndex) {

        this.groupIndex = groupIndex;
    }

    @Override
    public final boolean test(Object key) {

        String channelKey = (String) key;

        return !channelKey.endsWith("|" + groupIndex);
    }
}
