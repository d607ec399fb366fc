// Stand-in for Guava's ComparisonChain entry point (com.google.common.collect.ComparisonChain.start()
// followed by a first comparison), imported here as collect.ComparatorStart; the chain is
// collect.ComparatorBuilder.
package collect;

public final class ComparatorStart {
    private ComparatorStart() {
    }

    /** A chain whose first comparison gave firstResult. */
    public static ComparatorBuilder of(int firstResult) {
        return ComparatorBuilder.of(firstResult);
    }
}
