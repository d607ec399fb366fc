// Stand-in for InMobi's InMobiAudio (com.inmobi.ads.InMobiAudio), used only as a type by the
// first-commit copies of InMobi code.
package com.inmobi.ads;

public class InMobiAudio {
}
