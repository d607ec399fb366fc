/*
 * Holds one string key and uses it in two roles. As a codec selector it narrows the library's
 * lookup for that key, and as a listener call it reports the key as a DRM session id.
 */
package app.player.events;

import d0.u_2;

import java.util.ArrayList;
import java.util.List;

import pe.allerix.iptv.MainActivity;

public final class ListFilter implements O.k_2, d0.p_2 {

    public final String key;

    /**
     * Only the string is kept; the event time, timestamp and duration are discarded.
     */
    public ListFilter(EventTime eventTime, String str, long timestamp, long duration) {
        this.key = str;
    }

    @Override
    public List a(String str, boolean z, boolean z2) {
        String[] strings = MainActivity.stringTable;
        List codecs = u_2.e(str, z, z2);
        // Other keys, and any request with z set, get the lookup result unchanged.
        if (!str.equals(this.key) || z) {
            return codecs;
        }
        ArrayList arrayList = new ArrayList();
        for (d0.l_2 codecInfo : (List<d0.l_2>) codecs) {
            if (codecInfo.h) {
                arrayList.add(codecInfo);
            }
        }
        // Keeps only codecs with h set, but falls back to the full list when none qualify, so a
        // non-empty lookup never becomes empty.
        return arrayList.isEmpty() ? codecs : arrayList;
    }

    @Override
    public void invoke(Object obj) {
        ((PlayerEventListener) obj).onDrmSessionIdCreated(this.key);

    }

    public ListFilter(String key) {
        this.key = key;
    }

}
