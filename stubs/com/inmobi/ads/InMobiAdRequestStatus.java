// Stand-in for InMobi's InMobiAdRequestStatus (com.inmobi.ads.InMobiAdRequestStatus), used only as
// a type by the first-commit copies of InMobi code.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
}
