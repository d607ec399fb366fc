// Stand-in for UMP consent's consent-information loader (obfuscated H1.r_2, held as zzj.b):
// c is the executor the consent request runs on (app.ui.PrivacyClickListener casts it to j_2).
package H1;

public final class r_2 {
    public final Object c;

    public r_2(Object executor) {
        this.c = executor;
    }
}
