// Stand-in for one of Media3's container extractors, referenced here as Z0.a_2 (see Z0.B_2).
package Z0;

public class a_2 extends B_2 {
}
