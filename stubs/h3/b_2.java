// Stand-in for the other UMP consent callback interface (obfuscated), referenced here as h3.b_2: f() is called back.
package h3;

public interface b_2 {
    void f();
}
