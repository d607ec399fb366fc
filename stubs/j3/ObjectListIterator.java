// Stand-in for Guava's UnmodifiableListIterator (com.google.common.collect.UnmodifiableListIterator), imported
// here as j3.ObjectListIterator; same iterator as collect.ObjectListIterator (extends it), j3.C_2 extends it.
package j3;

import java.util.List;

public class ObjectListIterator<E> extends collect.ObjectListIterator<E> {
    public ObjectListIterator(List list, int position) {
        super(list, position);
    }
}
