package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing Library 1.x SkuDetailsParams: the SKUs to describe and their
 * type. The stand-in store knows no products, so they are not kept.
 */
public class SkuDetailsParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * The library's builder keeps this list and returns it from getSkusList(); this one does
         * not.
         */
        public Builder setSkusList(List<String> skusList) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
