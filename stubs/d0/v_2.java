// Stand-in for the option object passed to a Media3 MediaSource.Factory (k0.B_2.c), referenced here as d0.v_2.
package d0;

public class v_2 {
}
