// Stand-in for Google Play Billing's SkuDetailsParams (Play Billing Library, served only as an AAR).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private final String m_sku_type;
    private final List<String> m_skus;

    private SkuDetailsParams(String skuType, List<String> skus) {
        m_sku_type = skuType;
        m_skus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSkuType() {
        return m_sku_type;
    }

    public List<String> getSkusList() {
        return m_skus;
    }

    public static class Builder {
        private String m_sku_type;
        private List<String> m_skus;

        private Builder() {}

        public Builder setSkusList(List<String> skusList) {
            m_skus = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            m_sku_type = type;
            return this;
        }

        public SkuDetailsParams build() {
            if (m_sku_type == null)
                throw new IllegalArgumentException("SKU type must be set");
            if (m_skus == null)
                throw new IllegalArgumentException("SKU list must be set");
            return new SkuDetailsParams(m_sku_type, m_skus);
        }
    }
}
