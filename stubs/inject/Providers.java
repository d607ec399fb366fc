// Stand-in for the Google Mobile Ads copy of Dagger's DoubleCheck (dagger.internal.DoubleCheck, obfuscated),
// imported here as inject.Providers: singleton(p) asks p once and hands the same object out after.
package inject;

public final class Providers {
    private Providers() {
    }

    public static Provider singleton(Provider delegate) {
        return new Provider() {
            private volatile boolean done;
            private Object instance;

            @Override
            public Object zza_3() {
                if (!done) {
                    synchronized (this) {
                        if (!done) {
                            instance = delegate.zza_3();
                            done = true;
                        }
                    }
                }
                return instance;
            }
        };
    }
}
