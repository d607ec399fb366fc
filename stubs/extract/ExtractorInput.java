// Stand-in for Media3's ExtractorInput, imported here as extract.ExtractorInput (see app.extractor.ExtractorInput).
// peek(..., allowEndOfInput) is peekFully as the caller uses it, without a checked exception.
package extract;

public interface ExtractorInput extends app.extractor.ExtractorInput {
    boolean peek(byte[] target, int offset, int length, boolean allowEndOfInput);
}
