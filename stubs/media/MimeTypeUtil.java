// Stand-in for Media3's MimeTypes, imported here as media.MimeTypeUtil (same helpers as app.format.MimeTypeUtil).
package media;

public class MimeTypeUtil extends app.format.MimeTypeUtil {
}
