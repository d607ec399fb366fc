// Stand-in for Media3's LoadErrorHandlingPolicy.LoadErrorInfo, imported here as loadinfo.Outcome: the error of a
// failed load and how many times in a row the load has failed.
package loadinfo;

import java.io.IOException;

public class Outcome {
    public final IOException exception;
    public final int errorCount;

    public Outcome(IOException exception, int errorCount) {
        this.exception = exception;
        this.errorCount = errorCount;
    }
}
