// Stand-in for Media3's MimeTypes (androidx.media3.common.MimeTypes), imported here as app.format.MimeTypeUtil;
// media.MimeTypeUtil and mediaitem.MimeTypeUtil extend it.
package app.format;

public class MimeTypeUtil {
    public static String getTopLevelType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int i = mimeType.indexOf('/');
        return i == -1 ? null : mimeType.substring(0, i);
    }

    public static boolean isAudio(String mimeType) {
        return "audio".equals(getTopLevelType(mimeType));
    }

    public static boolean isVideo(String mimeType) {
        return "video".equals(getTopLevelType(mimeType));
    }

    public static boolean isText(String mimeType) {
        return "text".equals(getTopLevelType(mimeType));
    }

    /** True for text types and the application/* subtitle formats. */
    public static boolean isSubtitle(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        String m = normalize(mimeType);
        return isText(m) || m.equals("application/x-subrip") || m.equals("application/ttml+xml")
                || m.equals("application/x-quicktime-tx3g") || m.equals("application/x-mp4-vtt")
                || m.equals("application/x-rawcc") || m.equals("application/vobsub") || m.equals("application/pgs")
                || m.equals("application/dvbsubs") || m.equals("application/cea-608") || m.equals("application/cea-708")
                || m.equals("application/x-media3-cues");
    }

    /**
     * Maps the common aliases (matched case-insensitively) to their standard names; any other type
     * comes back as given, so case-sensitive names such as audio/mpeg-L2 keep their case.
     */
    public static String normalize(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String m = mimeType.trim().toLowerCase(java.util.Locale.ROOT);
        switch (m) {
            case "audio/x-flac":
                return "audio/flac";
            case "audio/mp3":
                return "audio/mpeg";
            case "audio/x-wav":
                return "audio/wav";
            case "application/x-mpegurl":
            case "audio/mpegurl":
            case "audio/x-mpegurl":
                return "application/x-mpegURL";
            default:
                return mimeType;
        }
    }
}
