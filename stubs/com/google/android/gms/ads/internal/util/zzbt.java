// Stand-in for Google Mobile Ads' internal URL pinger (com.google.android.gms.ads.internal.util.zzbt):
// b() requests the URL once on a background thread and discards the answer.
package com.google.android.gms.ads.internal.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class zzbt {
    private final String userAgent;
    private final String url;

    public zzbt(Context context, String userAgent, String url, Object unused) {
        this.userAgent = userAgent;
        this.url = url;
    }

    public void b() {
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(60_000);
                connection.setReadTimeout(60_000);
                if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    while (in.read(buffer) != -1) {
                        // discarded
                    }
                }
            } catch (IOException | RuntimeException e) {
                android.util.Log.w("Ads", "Error while pinging URL: " + url, e);
            } finally {
                if (connection != null) connection.disconnect();
            }
        }, "ad-ping").start();
    }
}
