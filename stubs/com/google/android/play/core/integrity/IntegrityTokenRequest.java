// Stand-in for Play Integrity's IntegrityTokenRequest and its builder (the nonce only).
package com.google.android.play.core.integrity;

/**
 * Holds only the nonce; build() accepts an unset (null) nonce without any check.
 */
public final class IntegrityTokenRequest {
    public final String nonce;

    IntegrityTokenRequest(String nonce) {
        this.nonce = nonce;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String nonce;

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public IntegrityTokenRequest build() {
            return new IntegrityTokenRequest(nonce);
        }
    }
}
