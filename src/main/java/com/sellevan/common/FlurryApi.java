/*
 * Holds an analytics app key and only logs what each analytics call would report, tagging every
 * line with the NX_USE_FLURRY flag. No event leaves the device from this class.
 */
package com.sellevan.common;

import android.content.Context;

import com.DRATATIA.Log;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/**
 * Flurry analytics. This build turns Flurry off (NXDefs.NX_USE_FLURRY), so each call only logs
 * what it would send.
 */
public class FlurryApi {
    private static final String TAG = "FlurryApi";
    private final String m_app_key;

    public FlurryApi(String appKey) {
        m_app_key = appKey;
    }

    public void onActivityCreate(Context context) {
        Log.i(TAG, "onActivityCreate key: " + m_app_key + " enabled: " + NXDefs.NX_USE_FLURRY);
    }

    public void logPayment(Purchase purchase, SkuDetails details) {
        // The price is logged in micros, for example 1990000 for 1.99, next to its currency code
        // and the order id.
        Log.i(TAG, "logPayment sku: " + details.getSku() + " price: " + details.getPriceAmountMicros()
                + " " + details.getPriceCurrencyCode() + " order: " + purchase.getOrderId()
                + " enabled: " + NXDefs.NX_USE_FLURRY);
    }
}
