// Stand-in for Google Play Billing's SkuDetails (Play Billing Library, served only as an AAR).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details, read from the store's JSON like the real class. */
public class SkuDetails {
    private final JSONObject m_parsed_json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        m_parsed_json = new JSONObject(jsonSkuDetails);
        if (m_parsed_json.optString("productId").isEmpty())
            throw new IllegalArgumentException("SKU cannot be empty.");
    }

    public String getSku() {
        return m_parsed_json.optString("productId");
    }

    public String getType() {
        return m_parsed_json.optString("type");
    }

    public String getTitle() {
        return m_parsed_json.optString("title");
    }

    /** The formatted price with its currency sign, e.g. "$1.99". */
    public String getPrice() {
        return m_parsed_json.optString("price");
    }

    public long getPriceAmountMicros() {
        return m_parsed_json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return m_parsed_json.optString("price_currency_code");
    }
}
