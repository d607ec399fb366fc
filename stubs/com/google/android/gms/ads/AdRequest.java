// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest) and its Builder.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code of a request that was answered without an ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest(Builder builder) {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
