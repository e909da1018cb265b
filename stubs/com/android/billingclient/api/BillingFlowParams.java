package com.android.billingclient.api;

/**
 * Part of the stand-in for Google Play's billing library, which can't be had here: what a
 * purchase is for. Only in-app items are sold (and none here), so the type is not kept.
 */
public final class BillingFlowParams {

    public static final class Builder {

        private String sku;

        private Builder() {
        }

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku);
        }
    }

    final String sku;

    private BillingFlowParams(String sku) {
        this.sku = sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
