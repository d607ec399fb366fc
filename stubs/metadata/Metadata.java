// Stand-in for Media3's SubtitleParser.Factory (androidx.media3.extractor.text.SubtitleParser.Factory),
// imported here as metadata.Metadata: the subtitle parser factory an extractors factory is handed.
package metadata;

public interface Metadata {
}
