// Stand-in for the string-concatenation helpers that the shrinker outlined into
// com.google.ads.interactivemedia.v3.impl.data.a_2 (not IMA code).
package com.google.ads.interactivemedia.v3.impl.data;

public final class a_2 {
    private a_2() {
    }

    /** first + a + second + b, e.g. ("index: ", 3, ", size: ", 2) gives "index: 3, size: 2". */
    public static String h(int a, int b, String first, String second) {
        return first + a + second + b;
    }

    /** prefix + value. */
    public static String i(int value, String prefix) {
        return prefix + value;
    }

    public static String j(String a, String b) {
        return a + b;
    }

    public static String k(String a, String b, String c) {
        return a + b + c;
    }

    /** A builder holding a + b + c, for the caller to append to. */
    public static StringBuilder n(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }
}
