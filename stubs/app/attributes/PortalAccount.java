// Stand-in for Media3's AudioAttributes (androidx.media3.common.AudioAttributes), imported here as
// app.attributes.PortalAccount; getPlatformAttributes().attributes is the android.media.AudioAttributes.
package app.attributes;

public class PortalAccount {
    /** AudioAttributesV21: the platform attributes. */
    public static final class PlatformAttributes {
        public final android.media.AudioAttributes attributes;

        PlatformAttributes(android.media.AudioAttributes attributes) {
            this.attributes = attributes;
        }
    }

    public static final PortalAccount DEFAULT = new PortalAccount(0, 0, 1, 1, 0);

    public final int contentType;
    public final int flags;
    public final int usage;
    public final int allowedCapturePolicy;
    public final int spatializationBehavior;
    private PlatformAttributes platformAttributes;

    public PortalAccount(int contentType, int flags, int usage, int allowedCapturePolicy, int spatializationBehavior) {
        this.contentType = contentType;
        this.flags = flags;
        this.usage = usage;
        this.allowedCapturePolicy = allowedCapturePolicy;
        this.spatializationBehavior = spatializationBehavior;
    }

    public synchronized PlatformAttributes getPlatformAttributes() {
        if (platformAttributes == null) {
            android.media.AudioAttributes.Builder b = new android.media.AudioAttributes.Builder()
                    .setContentType(contentType).setFlags(flags).setUsage(usage);
            // Spatialization behavior is never passed to the platform builder in this stub, while
            // Media3 also sets it from API 32 on.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                b.setAllowedCapturePolicy(allowedCapturePolicy);
            }
            platformAttributes = new PlatformAttributes(b.build());
        }
        return platformAttributes;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PortalAccount)) {
            return false;
        }
        PortalAccount other = (PortalAccount) o;
        return contentType == other.contentType && flags == other.flags && usage == other.usage
                && allowedCapturePolicy == other.allowedCapturePolicy
                && spatializationBehavior == other.spatializationBehavior;
    }

    @Override
    public int hashCode() {
        return ((((527 + contentType) * 31 + flags) * 31 + usage) * 31 + allowedCapturePolicy) * 31
                + spatializationBehavior;
    }
}
