// Stand-in for UMP's ConsentRequestParameters (com.google.android.ump.ConsentRequestParameters),
// imported here as consent.ConsentOptions and built from one int option.
package consent;

public final class ConsentOptions {
    public final int a;

    public ConsentOptions(int option) {
        this.a = option;
    }
}
