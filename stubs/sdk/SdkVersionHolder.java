// Stand-in for Kotlin's platform SDK probe (kotlin.internal.PlatformImplementations), imported here as
// sdk.SdkVersionHolder: the Android SDK level, or null when not running on Android.
package sdk;

public final class SdkVersionHolder {
    public static final Integer sdkVersion = readSdkVersion();

    private SdkVersionHolder() {
    }

    private static Integer readSdkVersion() {
        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            return value instanceof Integer ? (Integer) value : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }
}
