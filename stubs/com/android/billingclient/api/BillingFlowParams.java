// Stand-in for Google Play Billing's BillingFlowParams, because the billing library can't be had here.
package com.android.billingclient.api;

/**
 * Carries the SkuDetails given to its builder, or null if none was set.
 */
public class BillingFlowParams {

    public static final class Builder {
        private SkuDetails skuDetails;

        private Builder() {}

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }

    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
