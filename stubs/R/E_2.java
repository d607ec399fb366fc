// Stand-in for Media3's TransferListener (androidx.media3.datasource.TransferListener), imported
// here as R.E_2 (implemented by app.ui.StreamTimingListener). It extends the other names of the
// same interface (app.stream.TransferObserver, app.datasource.TransferListener,
// datasource.TransferListener), so an R.E_2 can be registered under any of them.
package R;

public interface E_2 extends app.stream.TransferObserver {
    /**
     * Returns listener itself when it already is an R.E_2, otherwise an R.E_2 forwarding every
     * callback to it. Data sources registered under one listener name use it to hand a listener
     * to a source written against another name.
     */
    static E_2 of(datasource.TransferListener listener) {
        if (listener == null || listener instanceof E_2) {
            return (E_2) listener;
        }
        return new E_2() {
            @Override
            public void a(c_2 source, l_2 spec, boolean isNetwork) {
                listener.a(source, spec, isNetwork);
            }

            @Override
            public void b(c_2 source, l_2 spec) {
                listener.b(source, spec);
            }

            @Override
            public void c(c_2 source, l_2 spec, boolean isNetwork, int bytesTransferred) {
                listener.c(source, spec, isNetwork, bytesTransferred);
            }

            @Override
            public void d(c_2 source, l_2 spec, boolean isNetwork) {
                listener.d(source, spec, isNetwork);
            }
        };
    }
}
