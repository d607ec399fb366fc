// Stand-in for Guava's Function (com.google.common.base.Function), referenced here as i3.d_2.
package i3;

public interface d_2 {
    Object apply(Object input);
}
