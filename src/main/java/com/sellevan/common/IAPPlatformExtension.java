/*
 * Reports verified in-app purchases to Facebook app events and Flurry after the base store
 * extension has checked them. on_consume_purchase forwards valid purchases to add_valid_purchase
 * and then always calls the base handler. When price details for a product are not loaded yet, the
 * purchase is parked in a shared set and a product query is sent. on_query_products_complete then
 * drains that set and retries each purchase, and the set is guarded by its own monitor throughout.
 */
package com.sellevan.common;

import android.os.Bundle;

import com.DRATATIA.Log;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.jalsatix.Activity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class IAPPlatformExtension extends com.jalsatix.IAPPlatformExtension {
    private final String TAG = "iap-mrgs";
    public GPActivity m_activity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        m_activity = (GPActivity) activity;
    }

    /**
     * Purchases waiting for product details; every access synchronizes on the set itself.
     */
    private Set<Purchase> m_pending_purchase_stat;

    public IAPPlatformExtension() {
        m_pending_purchase_stat = new HashSet<Purchase>();
    }

    public void add_valid_purchase(Purchase purchase) {
        SkuDetails details;

        String sku = getPurchaseProductId(purchase);

        Log.i(TAG, "addPurchase sku: " + sku);

        details = getSkuDetails(sku);
        // Without details the price cannot be logged, so the purchase waits in the set and its
        // product is requested from the store; a later on_query_products_complete retries it.
        if (details == null) {
            Log.i(TAG, "not found skuDetails, request from store");
            synchronized (m_pending_purchase_stat) {
                m_pending_purchase_stat.add(purchase);
            }

            ArrayList<String> skus = new ArrayList<String>();
            skus.add(sku);
            on_query_products("inapp", skus);
            return;
        }

        AppEventsLogger fb_logger = AppEventsLogger.newLogger(getActivity());
        // The price comes in micros: 990000 micros / 1,000,000 gives 0.99 in the currency named by
        // the details.
        BigDecimal iap_value = new BigDecimal(details.getPriceAmountMicros() / 1000000.0);
        Currency iap_currency = Currency.getInstance(details.getPriceCurrencyCode());
        fb_logger.logPurchase(iap_value, iap_currency);

        // Runs after the Facebook event, so an exception here leaves that event logged;
        // on_consume_purchase catches it.
        m_activity.create_FlurryApi().logPayment(purchase, details);
    }

    @Override
    public void on_consume_purchase(Purchase purchase, JSONObject value) {
        try {
            boolean valid = value.optBoolean("valid", false);

            if (valid) {
                try {
                    // The inner catch keeps a reporting failure away from onError; only failures
                    // outside it, such as reading the value, reach the outer handler.
                    add_valid_purchase(purchase);
                } catch (Exception ex) {
                    Log.e(TAG, "is exception raises during add_valid_purchase.logPayment: " + ex);
                }
            } else {
                Log.i(TAG, "dnt sendPaymentInfo for invalid payment, sku: " + getPurchaseProductId(purchase));
            }
        } catch (Exception ex) {
            Log.e(TAG, "is exception raises during sendPaymentInfo: " + ex);
            m_activity.onError(ex);
        }

        // Runs after both branches and after any caught error, so reporting problems never skip
        // the base consume handling.
        super.on_consume_purchase(purchase, value);
    }


    @Override
    public void on_query_products_complete() {
        try {
            // Copy and clear under the lock, then process outside it, because add_valid_purchase
            // may put a purchase back into the set, which would break iteration over the live set.
            HashSet<Purchase> pending_purchase_stat = new HashSet<Purchase>();
            synchronized (m_pending_purchase_stat) {
                for (Purchase p : m_pending_purchase_stat) {
                    pending_purchase_stat.add(p);
                }
                m_pending_purchase_stat.clear();
            }

            // A purchase whose details are still absent is parked again and triggers another
            // query.
            for (Purchase p : pending_purchase_stat) {
                add_valid_purchase(p);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            m_activity.onError(ex);
        }
    }
}
