// Stand-in for Media3's MediaSource, imported here as app.source.FileAgeKeyExtractor (see source.MediaSource).
package app.source;

public abstract class FileAgeKeyExtractor extends source.BaseSource {
}
