// Stand-in for Media3's DefaultMediaSourceFactory, referenced here as k0.q_2: makes a source that plays the item
// (e), and keeps a transfer listener option (g).
package k0;

public class q_2 implements B_2 {
    public Object transferListener;
    public d0.v_2 option;

    public q_2 g(Object transferListener) {
        this.transferListener = transferListener;
        return this;
    }

    @Override
    public B_2 c(d0.v_2 option) {
        this.option = option;
        return this;
    }

    @Override
    public E_2 e(L.D_2 mediaItem) {
        return new E_2() {
            @Override
            public media.LoadResult getMediaItem() {
                return mediaItem;
            }
        };
    }
}
