// Stand-in for Media3's SystemHandlerWrapper, referenced here as O.y_2: a = the handler; b() gives a message holder
// (O.x_2) to fill and send.
package O;

import android.os.Handler;

public class y_2 {
    public final Handler a;

    public y_2(Handler handler) {
        this.a = handler;
    }

    public static x_2 b() {
        return new x_2();
    }
}
