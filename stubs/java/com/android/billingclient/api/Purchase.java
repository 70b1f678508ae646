// Stand-in for Google Play Billing's Purchase (Play Billing Library, served only as an AAR).
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from the store's JSON and its signature like the real class. */
public class Purchase {
    private final String m_original_json;
    private final String m_signature;
    private final JSONObject m_parsed_json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        m_original_json = jsonPurchaseInfo;
        m_signature = signature;
        m_parsed_json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return m_original_json;
    }

    public String getSignature() {
        return m_signature;
    }

    public String getOrderId() {
        return m_parsed_json.optString("orderId");
    }

    public String getPurchaseToken() {
        return m_parsed_json.optString("purchaseToken");
    }

    public int getQuantity() {
        return m_parsed_json.optInt("quantity", 1);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        // Only productId is read here; the real class also reads a productIds array.
        if (m_parsed_json.has("productId"))
            skus.add(m_parsed_json.optString("productId"));
        return skus;
    }
}
