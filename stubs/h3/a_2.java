// Stand-in for one of the UMP consent callback interfaces (com.google.android.ump, obfuscated), referenced here as
// h3.a_2: e() is called back when the consent information is known.
package h3;

public interface a_2 {
    void e();
}
