// Part of the local replacement server (stubs/server): routing that sends the app's requests for
// hosts that can't be had (e.g. the update catalogue host updates.example) to the local server,
// without changing the URLs the app builds. A test installs it once per JVM with
// HostRouting.install() and maps hosts with route(host, baseUrl); other hosts go out as before.
// An https URL of a routed host is answered over plain http by the local server through an
// HttpsURLConnection (the app casts to it), with no TLS.
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

public final class HostRouting implements URLStreamHandlerFactory {
    private static final Map<String, String> ROUTES = new ConcurrentHashMap<>();
    private static boolean installed;
    /** URLs made before the factory is installed keep the JVM's own handlers. */
    private static URL defaultHttp;
    private static URL defaultHttps;

    private HostRouting() {
    }

    /** Installs the routing for this JVM (once; later calls do nothing). */
    public static synchronized void install() {
        if (installed) {
            return;
        }
        try {
            defaultHttp = new URL("http://default.invalid/");
            defaultHttps = new URL("https://default.invalid/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(new HostRouting());
        installed = true;
    }

    /** Requests for host (http or https, any port) go to baseUrl, e.g. http://127.0.0.1:1234. */
    public static void route(String host, String baseUrl) {
        ROUTES.put(host.toLowerCase(java.util.Locale.ROOT), baseUrl.replaceAll("/+$", ""));
    }

    public static void clear() {
        ROUTES.clear();
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"http".equals(protocol) && !"https".equals(protocol)) {
            return null;
        }
        final boolean secure = "https".equals(protocol);
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return openConnection(url, null);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                String base = url.getHost() == null ? null : ROUTES.get(url.getHost().toLowerCase(java.util.Locale.ROOT));
                if (base == null) {
                    // The JVM's own handler, taken from a URL made before the factory.
                    URL plain = new URL(secure ? defaultHttps : defaultHttp, url.toExternalForm());
                    return proxy == null ? plain.openConnection() : plain.openConnection(proxy);
                }
                String file = url.getFile() == null || url.getFile().isEmpty() ? "/" : url.getFile();
                HttpURLConnection target = (HttpURLConnection) new URL(defaultHttp, base + file).openConnection();
                // The host asked for, as a proxy passes it on, so one server can answer several hosts.
                target.setRequestProperty("X-Forwarded-Host", url.getHost());
                return secure ? new RoutedHttps(url, target) : target;
            }
        };
    }

    /** An https connection answered by a plain http connection to the local server. */
    private static final class RoutedHttps extends HttpsURLConnection {
        private final HttpURLConnection target;

        RoutedHttps(URL url, HttpURLConnection target) {
            super(url);
            this.target = target;
        }

        @Override public String getCipherSuite() { return "NONE"; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return new Certificate[0]; }
        @Override public void connect() throws IOException { target.connect(); connected = true; }
        @Override public void disconnect() { target.disconnect(); }
        @Override public boolean usingProxy() { return false; }
        @Override public InputStream getInputStream() throws IOException { return target.getInputStream(); }
        @Override public OutputStream getOutputStream() throws IOException { return target.getOutputStream(); }
        @Override public InputStream getErrorStream() { return target.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return target.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return target.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return target.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return target.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return target.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return target.getHeaderFields(); }
        @Override public String getContentType() { return target.getContentType(); }
        @Override public int getContentLength() { return target.getContentLength(); }
        @Override public long getContentLengthLong() { return target.getContentLengthLong(); }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { target.setRequestMethod(method); }
        @Override public String getRequestMethod() { return target.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { target.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { target.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return target.getRequestProperty(key); }
        @Override public Map<String, List<String>> getRequestProperties() { return target.getRequestProperties(); }
        @Override public void setConnectTimeout(int timeout) { target.setConnectTimeout(timeout); }
        @Override public int getConnectTimeout() { return target.getConnectTimeout(); }
        @Override public void setReadTimeout(int timeout) { target.setReadTimeout(timeout); }
        @Override public int getReadTimeout() { return target.getReadTimeout(); }
        @Override public void setDoOutput(boolean value) { target.setDoOutput(value); }
        @Override public boolean getDoOutput() { return target.getDoOutput(); }
        @Override public void setDoInput(boolean value) { target.setDoInput(value); }
        @Override public void setUseCaches(boolean value) { target.setUseCaches(value); }
        @Override public void setInstanceFollowRedirects(boolean value) { target.setInstanceFollowRedirects(value); }
        @Override public boolean getInstanceFollowRedirects() { return target.getInstanceFollowRedirects(); }
        @Override public void setFixedLengthStreamingMode(int length) { target.setFixedLengthStreamingMode(length); }
        @Override public void setFixedLengthStreamingMode(long length) { target.setFixedLengthStreamingMode(length); }
        @Override public void setChunkedStreamingMode(int length) { target.setChunkedStreamingMode(length); }
    }
}
