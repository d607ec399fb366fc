// Stand-in for Media3's TrackOutput.CryptoData (androidx.media3.extractor.TrackOutput.CryptoData), imported here as
// app.extractor.SampleCrypto.
package app.extractor;

/**
 * Compared by identity, unlike Media3, whose CryptoData overrides equals.
 */
public class SampleCrypto {
    public final int cryptoMode;
    public final byte[] encryptionKey;
    public final int encryptedBlocks;
    public final int clearBlocks;

    public SampleCrypto(int cryptoMode, byte[] encryptionKey, int encryptedBlocks, int clearBlocks) {
        this.cryptoMode = cryptoMode;
        this.encryptionKey = encryptionKey;
        this.encryptedBlocks = encryptedBlocks;
        this.clearBlocks = clearBlocks;
    }
}
