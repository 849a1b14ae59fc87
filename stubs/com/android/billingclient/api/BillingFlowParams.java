// Stand-in for the Play Billing Library (com.android.billingclient.api), which Maven Central does
// not serve: only what this library calls, over the in-memory store in BillingStore.
package com.android.billingclient.api;

import java.util.List;

/** Its own builder, as is ProductDetailsParams: newBuilder() and build() hand back the same object. */
public class BillingFlowParams {
    /**
     * build() checks nothing here; the real builder throws when no product details are given.
     */
    List<ProductDetailsParams> productDetailsParamsList;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
        this.productDetailsParamsList = productDetailsParamsList;
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails productDetails) {
            this.productDetails = productDetails;
            return this;
        }

        public ProductDetailsParams setOfferToken(String offerToken) {
            this.offerToken = offerToken;
            return this;
        }

        public ProductDetailsParams build() {
            return this;
        }
    }
}
