// Stand-in for Guava's ImmutableList.Builder (com.google.common.collect.ImmutableList.Builder), imported
// here as collect.SequenceBuilder: collects elements, build() takes an immutable snapshot.
package collect;

import java.util.ArrayList;

public class SequenceBuilder {
    public final ArrayList<Object> elements = new ArrayList<>();

    public SequenceBuilder() {
    }

    public SequenceBuilder add(Object element) {
        elements.add(element);
        return this;
    }

    public SequenceSnapshot build() {
        return new SequenceSnapshot(elements.toArray());
    }
}
