// Stand-in for Media3's DefaultHttpDataSource (androidx.media3.datasource.DefaultHttpDataSource),
// imported here as app.datasource.Request; app.stream.Request and R.Request extend it and
// datasource.HttpDataSourceFactory creates R.Request objects. http(s) URIs are opened with
// HttpURLConnection; file URIs (or paths) through the file system and content URIs through the
// ContentResolver of `context` when one is set. It is a DataSource under the app.datasource.Result name too.
package app.datasource;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import R.E_2;
import R.l_2;
import R.v_2;
import app.stream.StreamSpec;
import app.stream.TransferException;
import app.stream.TransferObserver;

public class Request implements R.h_2, Result {
    private static final int MAX_REDIRECTS = 20;

    public final String userAgent;
    public final int connectTimeoutMs;
    public final int readTimeoutMs;
    public final boolean allowCrossProtocolRedirects;
    public final Map<String, String> defaultRequestProperties;
    /** Used to open content:// URIs; null unless set. */
    public Context context;

    /** The open HTTP connection, or null. */
    public HttpURLConnection connection;
    /** Status code of the last HTTP response, or -1. */
    public int responseCode = -1;

    private final ArrayList<E_2> listeners = new ArrayList<>();
    private l_2 dataSpec;
    private InputStream inputStream;
    private RandomAccessFile file;
    private Uri fileUri;
    private boolean opened;
    private boolean isNetwork;
    private long bytesToRead;
    private long bytesRead;

    public Request(String userAgent, int connectTimeoutMs, int readTimeoutMs, boolean allowCrossProtocolRedirects,
                   Map<String, String> defaultRequestProperties) {
        this.userAgent = userAgent;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.defaultRequestProperties = defaultRequestProperties == null ? Collections.<String, String>emptyMap() : defaultRequestProperties;
    }

    // ---- listeners

    @Override
    public final void j(E_2 listener) {
        // Media3's BaseDataSource rejects a null listener with a NullPointerException, but this
        // stub drops a null listener without a word; a duplicate is ignored in both.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public final void addObserver(TransferObserver observer) {
        j(E_2.of(observer));
    }

    @Override
    public final void addTransferListener(TransferListener listener) {
        j(E_2.of(listener));
    }

    @Override
    public final void addTransferListener(datasource.TransferListener listener) {
        j(E_2.of(listener));
    }

    // ---- open

    @Override
    public final long q(l_2 spec) throws TransferException {
        return openSpec(spec);
    }

    @Override
    public final long open(StreamSpec spec) throws TransferException {
        return openSpec(spec);
    }

    @Override
    public final long open(RequestSpec spec) throws TransferException {
        return openSpec(spec);
    }

    @Override
    public final long open(datasource.DataSpec spec) throws TransferException {
        return openSpec(spec);
    }

    private long openSpec(l_2 spec) throws TransferException {
        this.dataSpec = spec;
        this.bytesRead = 0;
        this.bytesToRead = 0;
        this.responseCode = -1;
        for (E_2 listener : new ArrayList<>(listeners)) {
            listener.b(this, spec);
        }
        String scheme = spec.uri.getScheme();
        if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            isNetwork = true;
            openHttp(spec);
        } else {
            isNetwork = false;
            try {
                if (scheme != null && scheme.equalsIgnoreCase("content")) {
                    openContent(spec);
                } else if (scheme == null || scheme.equalsIgnoreCase("file")) {
                    openFile(spec);
                } else {
                    throw new IOException("Unsupported URI scheme: " + spec.uri);
                }
            } catch (IOException e) {
                closeQuietly();
                throw new v_2("Unable to open " + spec.uri, e, spec, v_2.TYPE_OPEN);
            }
        }
        opened = true;
        for (E_2 listener : new ArrayList<>(listeners)) {
            listener.d(this, spec, isNetwork);
        }
        return bytesToRead;
    }

    private void openHttp(l_2 spec) throws TransferException {
        HttpURLConnection conn;
        try {
            conn = connect(spec);
        } catch (IOException e) {
            if (e instanceof TransferException) {
                throw (TransferException) e;
            }
            throw new v_2("Unable to connect to " + spec.uri, e, spec, v_2.TYPE_OPEN);
        }
        this.connection = conn;
        int code;
        String message;
        try {
            code = conn.getResponseCode();
            message = conn.getResponseMessage();
        } catch (IOException e) {
            closeQuietly();
            throw new v_2("Unable to connect to " + spec.uri, e, spec, v_2.TYPE_OPEN);
        }
        this.responseCode = code;
        // Every status outside 200-299 throws here, 416 included; Media3 instead treats a 416
        // whose requested position equals the document size as a successful open of zero bytes.
        if (code < 200 || code > 299) {
            Map<String, List<String>> headers = conn.getHeaderFields();
            byte[] body = new byte[0];
            InputStream error = conn.getErrorStream();
            if (error != null) {
                try {
                    body = readAll(error);
                } catch (IOException ignored) {
                }
            }
            closeQuietly();
            throw new PlayerHttpException(code, message, headers, spec, body);
        }
        // A server that ignores the Range header answers 200 with the whole resource, so the
        // bytes before the requested position are skipped here.
        long skip = code == 200 && spec.position != 0 ? spec.position : 0;
        long contentLength = contentLength(conn);
        if (spec.length != -1) {
            bytesToRead = spec.length;
        } else if (contentLength != -1) {
            bytesToRead = contentLength - skip;
        } else {
            bytesToRead = -1;
        }
        try {
            inputStream = conn.getInputStream();
            skipFully(inputStream, skip);
        } catch (IOException e) {
            closeQuietly();
            throw new v_2("Unable to read " + spec.uri, e, spec, v_2.TYPE_OPEN);
        }
    }

    private HttpURLConnection connect(l_2 spec) throws IOException {
        URL url = new URL(spec.uri.toString());
        int method = spec.httpMethod;
        byte[] body = spec.httpBody;
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeoutMs);
            conn.setReadTimeout(readTimeoutMs);
            HashMap<String, String> properties = new HashMap<>(defaultRequestProperties);
            properties.putAll(spec.httpRequestHeaders);
            for (Map.Entry<String, String> e : properties.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (spec.position != 0 || spec.length != -1) {
                String range = "bytes=" + spec.position + "-";
                if (spec.length != -1) {
                    range += spec.position + spec.length - 1;
                }
                conn.setRequestProperty("Range", range);
            }
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            // This stub always asks for identity and ignores the spec's gzip flag, so a response
            // is never unzipped; Media3 asks for gzip when the spec allows it and decompresses a
            // gzip-encoded body.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setInstanceFollowRedirects(false);
            conn.setDoOutput(body != null);
            conn.setRequestMethod(method == l_2.HTTP_METHOD_POST ? "POST" : method == l_2.HTTP_METHOD_HEAD ? "HEAD" : "GET");
            if (body != null) {
                conn.setFixedLengthStreamingMode(body.length);
                conn.connect();
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            } else {
                conn.connect();
            }
            int code = conn.getResponseCode();
            boolean redirect = code == 300 || code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
            if (!redirect) {
                return conn;
            }
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            if (location == null) {
                throw new v_2("Null location redirect", null, spec, v_2.TYPE_OPEN);
            }
            if (redirects + 1 > MAX_REDIRECTS) {
                throw new v_2("Too many redirects: " + (redirects + 1), null, spec, v_2.TYPE_OPEN);
            }
            URL next = new URL(url, location);
            String protocol = next.getProtocol();
            if (!"https".equals(protocol) && !"http".equals(protocol)) {
                throw new v_2("Unsupported protocol redirect: " + protocol, null, spec, v_2.TYPE_OPEN);
            }
            if (!allowCrossProtocolRedirects && !protocol.equals(url.getProtocol())) {
                throw new v_2("Disallowed cross-protocol redirect (" + url.getProtocol() + " to " + protocol + ")", null, spec, v_2.TYPE_OPEN);
            }
            // 300-303 redirects of a POST continue as GET without a body.
            if (code <= 303 && method == l_2.HTTP_METHOD_POST) {
                method = l_2.HTTP_METHOD_GET;
                body = null;
            }
            url = next;
        }
    }

    private static long contentLength(HttpURLConnection conn) {
        long length = -1;
        String contentLength = conn.getHeaderField("Content-Length");
        if (contentLength != null && !contentLength.isEmpty()) {
            try {
                length = Long.parseLong(contentLength.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        String contentRange = conn.getHeaderField("Content-Range");
        if (contentRange != null) {
            // "bytes 100-199/1000" gives 100 bytes.
            int space = contentRange.indexOf(' ');
            int dash = contentRange.indexOf('-', space + 1);
            int slash = contentRange.indexOf('/', dash + 1);
            if (space >= 0 && dash > space && slash > dash) {
                try {
                    long first = Long.parseLong(contentRange.substring(space + 1, dash).trim());
                    long last = Long.parseLong(contentRange.substring(dash + 1, slash).trim());
                    long rangeLength = last - first + 1;
                    if (length < 0 || rangeLength > length) {
                        length = rangeLength;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return length;
    }

    private void openFile(l_2 spec) throws IOException {
        String path = spec.uri.getPath();
        if (path == null) {
            throw new IOException("No path in " + spec.uri);
        }
        RandomAccessFile raf = new RandomAccessFile(new File(path), "r");
        this.file = raf;
        this.fileUri = spec.uri;
        long size = raf.length();
        if (spec.position > size) {
            throw new EOFException("Position " + spec.position + " is beyond the end of " + path);
        }
        raf.seek(spec.position);
        bytesToRead = spec.length == -1 ? size - spec.position : spec.length;
    }

    private void openContent(l_2 spec) throws IOException {
        if (context == null) {
            throw new IOException("No Context to open " + spec.uri);
        }
        AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(spec.uri, "r");
        if (descriptor == null) {
            throw new IOException("Could not open file descriptor for " + spec.uri);
        }
        FileInputStream in = descriptor.createInputStream();
        this.inputStream = in;
        this.fileUri = spec.uri;
        skipFully(in, spec.position);
        long declared = descriptor.getLength();
        if (spec.length != -1) {
            bytesToRead = spec.length;
        } else if (declared != AssetFileDescriptor.UNKNOWN_LENGTH) {
            bytesToRead = declared - spec.position;
        } else {
            long size = in.getChannel().size();
            bytesToRead = size == 0 ? -1 : size - in.getChannel().position();
        }
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        byte[] scratch = null;
        while (count > 0) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException();
            }
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (scratch == null) {
                    scratch = new byte[4096];
                }
                int read = in.read(scratch, 0, (int) Math.min(scratch.length, count));
                if (read < 0) {
                    throw new EOFException();
                }
                skipped = read;
            }
            count -= skipped;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    // ---- read

    @Override
    public final int read(byte[] buffer, int offset, int length) throws TransferException {
        if (length == 0) {
            return 0;
        }
        if (bytesToRead != -1) {
            long remaining = bytesToRead - bytesRead;
            if (remaining == 0) {
                return -1;
            }
            length = (int) Math.min(length, remaining);
        }
        int read;
        try {
            if (file != null) {
                read = file.read(buffer, offset, length);
            } else if (inputStream != null) {
                read = inputStream.read(buffer, offset, length);
            } else {
                throw new IOException("Not open");
            }
        } catch (IOException e) {
            throw new v_2("Read failed for " + (dataSpec == null ? null : dataSpec.uri), e, dataSpec, v_2.TYPE_READ);
        }
        if (read == -1) {
            return -1;
        }
        bytesRead += read;
        for (E_2 listener : new ArrayList<>(listeners)) {
            listener.c(this, dataSpec, isNetwork, read);
        }
        return read;
    }

    // ---- uri and headers

    @Override
    public final Uri y() {
        if (connection != null) {
            return Uri.parse(connection.getURL().toString());
        }
        return fileUri;
    }

    @Override
    public final Uri uri() {
        return y();
    }

    @Override
    public final Uri getUri() {
        return y();
    }

    @Override
    public final Map s() {
        return connection == null ? Collections.emptyMap() : connection.getHeaderFields();
    }

    @Override
    public final Map headers() {
        return s();
    }

    @Override
    public final Map getResponseHeaders() {
        return s();
    }

    // ---- close

    @Override
    public final void close() {
        boolean wasOpened = opened;
        l_2 spec = dataSpec;
        closeQuietly();
        inputStream = null;
        file = null;
        fileUri = null;
        connection = null;
        opened = false;
        if (wasOpened) {
            for (E_2 listener : new ArrayList<>(listeners)) {
                listener.a(this, spec, isNetwork);
            }
        }
    }

    private void closeQuietly() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }
}
