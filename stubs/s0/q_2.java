// Stand-in for Media3's ExtractorsFactory, referenced here as s0.q_2 (c = createExtractors).
package s0;

public interface q_2 {
    n_2[] c();
}
