// Stand-in for Guava's UnmodifiableListIterator (com.google.common.collect.UnmodifiableListIterator),
// imported here under its obfuscated name j3.C_2; same iterator as collect.ObjectListIterator and
// j3.ObjectListIterator, which it extends.
package j3;

import java.util.List;

public class C_2<E> extends ObjectListIterator<E> {
    public C_2(List list, int position) {
        super(list, position);
    }
}
