// Stand-in for Media3's FormatHolder, imported here as app.input.FormatHolder (see app.format.FormatHolder).
package app.input;

public class FormatHolder extends app.format.FormatHolder {
}
