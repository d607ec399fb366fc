/*
 * Serves three callback roles from one kind value. c returns a fresh single extractor chosen by
 * kind, invoke only requires a non-null listener, and apply maps an l0.g_2 to E_2.v of its a
 * field.
 */
package app.player.events;

import Z0.B_2;

import j3.E_2;

public final class ExtractorSupplier implements O.k_2, i3.d_2, s0.q_2 {

    public final int kind;

    public ExtractorSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public s0.n_2[] c() {
        // Kinds 26, 27 and 28 select Z0.a_2, c_2 and d_2; every other kind, such as 0, gets B_2.
        return switch (kind) {
            case 26 -> new s0.n_2[]{
                    new Z0.a_2()
            };
            case 27 -> new s0.n_2[]{
                    new Z0.c_2()
            };
            case 28 -> new s0.n_2[]{
                    new Z0.d_2()
            };
            default -> new s0.n_2[]{new B_2()};
        };
    }

    @Override
    public void invoke(Object obj) {
        // Every kind only requires a non-null listener.
        ((PlayerEventListener) obj).getClass();
    }

    @Override
    public Object apply(Object obj) {
        var p = (l0.g_2) obj;
        return E_2.v(p.a);
    }

}
