// Stand-in for the Google Mobile Ads thread that pings a URL (com.google.android.gms.ads.internal.util
// .client), imported here as worker.UrlRequestThread: requests url once with GET and drops the answer.
package worker;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlRequestThread extends Thread {
    public final Object client;
    public final Context context;
    public final String url;

    public UrlRequestThread(Object client, Context context, String url) {
        this.client = client;
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            try (InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (body != null) {
                    byte[] buffer = new byte[4096];
                    while (body.read(buffer) != -1) {
                        // drained so the connection can be reused
                    }
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // a failed ping is not retried
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
