// Stand-in for Google Play billing (com.android.billingclient.api): the purchase token a stand-in consume removes from the store.
package com.android.billingclient.api;

public class ConsumeParams {

    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * A null token passes here, while Play billing's build() throws IllegalArgumentException
         * when no purchase token is set.
         */
        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
