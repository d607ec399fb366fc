// Stand-in for Guava's ImmutableList (com.google.common.collect.ImmutableList), imported here under its
// obfuscated name j3.E_2; same list as collect.ImmutableList. b is the shared iterator of the empty
// list (EMPTY_ITR), v(element) is of(element).
package j3;

public class E_2<E> extends collect.ImmutableList<E> {
    public static final C_2 b = new C_2(new E_2(new Object[0]), 0);

    public E_2(Object[] items) {
        super(items);
    }

    public static E_2 v(Object element) {
        return new E_2(new Object[] {element});
    }

    @Override
    public C_2<E> listIterator(int index) {
        return new C_2<E>(this, index);
    }
}
