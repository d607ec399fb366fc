package com.google.android.gms.internal.ads;

import java.util.HashMap;

/**
 * The recently resolved live stream kept for a quick restart (MainActivity.recentStream, stored
 * under the recent_live_*_v4070 preferences): a is when it was resolved (ms, 0 when none), b, c
 * and d its text parts, e its request headers.
 */
public final class I2_2 {
    public long a;
    public String b = "";
    public String c = "";
    public String d = "";
    public Object e = new HashMap<String, String>();
}
