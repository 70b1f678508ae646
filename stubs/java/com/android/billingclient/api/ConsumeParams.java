// Stand-in for Google Play Billing's ConsumeParams (Play Billing Library, served only as an AAR).
package com.android.billingclient.api;

public final class ConsumeParams {
    private final String m_purchase_token;

    private ConsumeParams(String purchaseToken) {
        m_purchase_token = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return m_purchase_token;
    }

    public static final class Builder {
        private String m_purchase_token;

        private Builder() {}

        public Builder setPurchaseToken(String purchaseToken) {
            m_purchase_token = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            if (m_purchase_token == null)
                throw new IllegalArgumentException("Purchase token must be set");
            return new ConsumeParams(m_purchase_token);
        }
    }
}
