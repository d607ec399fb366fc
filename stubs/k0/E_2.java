// Stand-in for Media3's MediaSource, referenced here as k0.E_2 (see source.MediaSource).
package k0;

public abstract class E_2 extends app.source.FileAgeKeyExtractor {
}
