// Stand-in for Google Play billing (com.android.billingclient.api): what a stand-in billing flow
// sells, given either as legacy SkuDetails or as ProductDetails; kept as product ids and type.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * build() returns this same object without checking anything, so setter calls made after build
 * still change it. The Play library's build throws when no product details were given.
 */
public class BillingFlowParams {

    final List<String> productIds = new ArrayList<>();
    String productType;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.productIds.add(skuDetails.sku);
            params.productType = skuDetails.type;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            for (ProductDetailsParams detailsParams : productDetailsParamsList) {
                params.productIds.add(detailsParams.productDetails.getProductId());
                params.productType = detailsParams.productDetails.productType;
            }
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                if (productDetails == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
