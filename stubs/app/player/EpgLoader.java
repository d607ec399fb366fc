// Stand-in for Media3's MediaSourceList.MediaSourceHolder, imported here as app.player.EpgLoader:
// the periods created from one child source, its uid and its first window index in the list.
package app.player;

import java.util.ArrayList;
import java.util.List;

public class EpgLoader {
    public final List<Object> periods = new ArrayList<>();
    public final Object uid = new Object();
    public int offset;
}
