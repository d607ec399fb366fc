// Stand-in for an InMobi image-load callback (com.inmobi.media, obfuscated), imported here as
// images.ImageCallback; the app code only passes it on.
package images;

public interface ImageCallback {
}
