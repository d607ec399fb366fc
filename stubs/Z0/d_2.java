// Stand-in for one of Media3's container extractors, referenced here as Z0.d_2 (see Z0.B_2).
package Z0;

public class d_2 extends B_2 {
}
