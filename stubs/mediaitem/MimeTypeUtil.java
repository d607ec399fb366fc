// Stand-in for Media3's MimeTypes, imported here as mediaitem.MimeTypeUtil (same helpers as app.format.MimeTypeUtil).
package mediaitem;

public class MimeTypeUtil extends app.format.MimeTypeUtil {
}
