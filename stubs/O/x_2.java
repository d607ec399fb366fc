// Stand-in for Media3's SystemHandlerWrapper.SystemMessage, referenced here as O.x_2: a = the Message; b() sends it.
package O;

import android.os.Message;

public class x_2 {
    public Message a;

    public void b() {
        if (a != null) {
            a.sendToTarget();
            a = null;
        }
    }
}
