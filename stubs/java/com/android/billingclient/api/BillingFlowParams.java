// Stand-in for Google Play Billing's BillingFlowParams (Play Billing Library, served only as an AAR).
package com.android.billingclient.api;

/**
 * Holds only SkuDetails; the library's builder also takes account IDs and subscription updates.
 */
public class BillingFlowParams {
    final SkuDetails m_sku_details;

    private BillingFlowParams(SkuDetails skuDetails) {
        m_sku_details = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails m_sku_details;

        private Builder() {}

        public Builder setSkuDetails(SkuDetails skuDetails) {
            m_sku_details = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            if (m_sku_details == null)
                throw new IllegalArgumentException("SkuDetails must be set");
            return new BillingFlowParams(m_sku_details);
        }
    }
}
