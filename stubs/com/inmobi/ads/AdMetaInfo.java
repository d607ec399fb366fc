// Stand-in for InMobi's AdMetaInfo (com.inmobi.ads.AdMetaInfo), used only as a type by the
// first-commit copies of InMobi code; no ad is ever loaded here, so none is created.
package com.inmobi.ads;

public class AdMetaInfo {
}
