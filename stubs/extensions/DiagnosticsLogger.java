// Stand-in for Media3's DefaultExtractorsFactory.ExtensionLoader (androidx.media3.extractor
// .DefaultExtractorsFactory.ExtensionLoader), imported here as extensions.DiagnosticsLogger; unrelated
// to the app's diagnostics.DiagnosticsLogger. LicenseClient (kind 3) asks it for the constructor of an
// optional extension extractor and treats ClassNotFoundException as "extension not bundled".
package extensions;

import java.lang.reflect.Constructor;

public class DiagnosticsLogger {
    private final String className;
    private final Class<?>[] parameterTypes;

    public DiagnosticsLogger(String className, Class<?>... parameterTypes) {
        this.className = className;
        this.parameterTypes = parameterTypes;
    }

    public Constructor<?> findExtractorConstructor() throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(className).getConstructor(parameterTypes);
    }
}
