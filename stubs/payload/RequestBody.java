// Stand-in for an SDK request body (origin unclear in the decompiled code), imported here as
// payload.RequestBody: the encoded bytes and the text they came from.
package payload;

public class RequestBody {
    public final byte[] bytes;
    public String content;

    public RequestBody(byte[] bytes) {
        this.bytes = bytes;
    }
}
