/*
 * Wraps the reader of an HTTP response so each read first runs the activity's checkSuperLoad. It
 * then records the characters on the request state and reports progress using the request's type
 * and action parameters. It also reapplies the connection's read timeout and fails once the
 * running character count passes the limit computed for this request. When that count has reached
 * 32768, the current load request, if one exists, is marked as having results. Both read overloads
 * route through onBytesRead.
 */
package app.ui;

import java.io.BufferedReader;
import java.io.FilterReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import pe.allerix.iptv.MainActivity;
import app.portal.RequestState;

public final class SuperResponseSizeReader extends FilterReader {
    public final MainActivity activity;
    public final RequestState responseInfo;
    /**
     * One-element array holding the running character count; because it is an array, the caller
     * that passed it in sees the updated total.
     */
    public final int[] sizeCounter;
    public final HttpURLConnection connection;

    public SuperResponseSizeReader(MainActivity activity, BufferedReader reader, RequestState responseInfo, int[] sizeCounter, HttpURLConnection connection) {
        super(reader);
        this.activity = activity;
        this.responseInfo = responseInfo;
        this.sizeCounter = sizeCounter;
        this.connection = connection;
    }

    public final void onBytesRead(int n) throws IOException {
        try {
            this.activity.checkSuperLoad();
        }
        catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        catch (Exception exception) {
            throw new IOException(exception);
        }
        this.responseInfo.recordBytes(n);
        Map params = this.responseInfo.params;
        this.activity.reportResponseProgress((String)params.get("type"), n, (String)params.get("action"));
        LoadRequest loadRequest = this.activity.currentLoadRequest.get();
        // Checked before this read is added to the count. For example, at 32000 a 1000-character
        // read is not flagged and raises the count to 33000, and the next read then sets
        // hasResults.
        if (!(loadRequest == null || this.sizeCounter[0] < 32768)) {
            loadRequest.hasResults = true;
        }
        // The timeout is taken from the request state on every read, so each later read uses its
        // current value.
        this.connection.setReadTimeout(this.responseInfo.timeoutMillis());
        // The addition happens inside the condition, so a count of 0, such as end of stream,
        // leaves the total unchanged and cannot trip the limit.
        if (n > 0 && (this.sizeCounter[0] = this.sizeCounter[0] + n) > MainActivity.maxSuperResponseChars(this.responseInfo)) {
            throw new IOException("Super response too large");
        }
    }

    @Override
    public final int read(char[] buffer, int offset, int length) throws IOException {
        int count = super.read(buffer, offset, length);
        // End of stream still runs the load check, progress report and timeout refresh, with a
        // count of 0.
        this.onBytesRead(count < 0 ? 0 : count);
        return count;
    }

    @Override
    public final int read() throws IOException {
        int n = super.read();
        this.onBytesRead(n < 0 ? 0 : 1);
        return n;
    }
}
