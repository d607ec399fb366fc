// Stand-in for a Media3 diagnostics helper passed around as a logger, imported here as
// diagnostics.DiagnosticsLogger (callers only hold it); app.diagnostics.DiagnosticsLogger is the same type.
package diagnostics;

public class DiagnosticsLogger {
    public final int id;

    public DiagnosticsLogger(int id) {
        this.id = id;
    }
}
