// Stand-in for the constructor supplier of Media3's extractor ExtensionLoader
// (androidx.media3.extractor.DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier), imported here as
// extensions.DiagnosticsLogger: findExtractorConstructor() returns the extension extractor's constructor, or throws
// ClassNotFoundException when the extension is not bundled. The code never mixes it with
// diagnostics.DiagnosticsLogger.
package extensions;

import java.lang.reflect.Constructor;

public interface DiagnosticsLogger {
    Constructor findExtractorConstructor() throws ClassNotFoundException, NoSuchMethodException;
}
