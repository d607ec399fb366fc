// Stand-in for Guava's RegularImmutableList (com.google.common.collect.RegularImmutableList), imported
// here under its obfuscated name j3.T_2; e is the empty list (RegularImmutableList.EMPTY).
package j3;

public class T_2 extends E_2 {
    public static final T_2 e = new T_2(new Object[0]);

    public T_2(Object[] items) {
        super(items);
    }
}
