// Stand-in for Kotlin's Sequence (kotlin.sequences.Sequence), imported here as app.support.ItemSequence.
package app.support;

import java.util.Iterator;

public interface ItemSequence extends Iterable {
    @Override
    Iterator iterator();
}
