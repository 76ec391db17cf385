// Stand-in for Google Play billing (com.android.billingclient.api): the sku ids and type a stand-in
// legacy sku-details query asks about.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {

    final List<String> skus;
    final String type;

    private SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<String> skus = new ArrayList<>();
        private String type;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skus = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /**
         * No check is made here. The Play library throws when the type or the sku list was never
         * set.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus, type);
        }
    }
}
