/*
 * Runs the store's purchase cycle for the engine. The first onActivityCreated builds one billing
 * client and connects it. process dispatches three engine commands. A product query fills
 * m_sku_details, which a purchase needs before it can start. The store's purchase results fill
 * m_purchases by token, and a consume looks a purchase up by that token and removes it once the
 * store confirms. Each map is guarded by its own lock because store callbacks and engine commands
 * can arrive on different threads.
 */
package com.jalsatix;

import android.os.Bundle;

import com.DRATATIA.Log;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google Play Billing. The engine queries products, buys one and, after validating the purchase
 * itself, consumes it with its verdict. Every answer after "pending" comes back through
 * nativeResponse under the command's name.
 */
public class IAPPlatformExtension extends PlatformExtension implements PurchasesUpdatedListener {
    private static final String TAG = "iap";

    /**
     * Replaced on every onActivityCreated, so a purchase launches from the latest activity; it is
     * null until the first one.
     */
    private Activity m_activity = null;
    /**
     * Built once, on the first onActivityCreated. The command paths use it without a null check,
     * so that callback must have run first.
     */
    private BillingClient m_billing_client = null;

    /** Details from the product queries so far, by product id. */
    private final HashMap<String, SkuDetails> m_sku_details = new HashMap<>();

    /** Purchases the store returned and that are not consumed yet, by purchase token. */
    private final HashMap<String, Purchase> m_purchases = new HashMap<>();

    public Activity getActivity() {
        return m_activity;
    }

    /**
     * Takes the first product id the purchase lists, for example "gems" from ["gems"], or null
     * when it lists none.
     */
    public String getPurchaseProductId(Purchase purchase) {
        ArrayList<String> skus = purchase.getSkus();
        return skus.isEmpty() ? null : skus.get(0);
    }

    /**
     * Details from the product queries so far, or null when no query has returned this product.
     */
    public SkuDetails getSkuDetails(String sku) {
        synchronized (m_sku_details) {
            return m_sku_details.get(sku);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        m_activity = activity;

        // The extension outlives the activity, so one client serves every activity instance.
        if (m_billing_client != null)
            return;

        // Results of purchase flows come to onPurchasesUpdated on this object, and the store may
        // also return purchases it marks pending.
        m_billing_client = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // The connection only logs its outcome: nothing waits for setup, and a disconnect is
        // logged without reconnecting.
        m_billing_client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode()
                        + " " + billingResult.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    @Override
    public String process(Activity activity, String action, String data) {
        // Each command answers at once with "pending" when its request has started and gives its
        // real result later through nativeResponse. An unknown action returns null, meaning it is
        // not handled here.
        if (action.equals("iap_query_products")) {
            return (query_products(data) ? "pending" : "failed");
        }
        else
        if (action.equals("iap_purchase")) {
            return (purchase(data) ? "pending" : "failed");
        }
        else
        if (action.equals("iap_consume")) {
            return (consume(data) ? "pending" : "failed");
        }

        return null;
    }

    private boolean query_products(String data) {
        try {
            // data is a JSON array of product ids, for example ["a","b"]. A malformed array
            // throws, and the command answers "failed".
            JSONArray j_skus = new JSONArray(data);
            ArrayList<String> skus = new ArrayList<>();
            for (int i = 0; i < j_skus.length(); ++i)
                skus.add(j_skus.getString(i));

            // Queries from the engine always use the "inapp" product type.
            on_query_products("inapp", skus);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "query_products failed: " + e.toString());
            return false;
        }
    }

    /**
     * Queries the store, keeps the details and reports them to the engine as "iap_query_products",
     * then calls on_query_products_complete.
     */
    public void on_query_products(String type, ArrayList<String> skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(type)
                .build();

        // The callback runs later. A non-OK code or a null list reports "failed" and leaves the
        // cache untouched.
        m_billing_client.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                    || skuDetailsList == null) {
                Log.e(TAG, "querySkuDetails failed: " + billingResult.getResponseCode()
                        + " " + billingResult.getDebugMessage());
                PlatformExtension.nativeResponse("iap_query_products", "failed");
                return;
            }

            try {
                JSONArray products = new JSONArray();
                for (SkuDetails details : skuDetailsList) {
                    // Details are cached before the answer is sent, so a purchase of this id can
                    // start as soon as the engine hears of it.
                    synchronized (m_sku_details) {
                        m_sku_details.put(details.getSku(), details);
                    }

                    JSONObject product = new JSONObject();
                    product.put("sku", details.getSku());
                    product.put("price", details.getPrice());
                    product.put("currency", details.getPriceCurrencyCode());
                    // An integer in millionths of the currency unit, for example 990000 for 0.99,
                    // sent next to the store's formatted price string.
                    product.put("price_micros", details.getPriceAmountMicros());
                    product.put("title", details.getTitle());
                    products.put(product);
                }

                // An empty result still reports "[]".
                PlatformExtension.nativeResponse("iap_query_products", products.toString());
            } catch (Exception e) {
                Log.e(TAG, "querySkuDetails failed: " + e.toString());
                PlatformExtension.nativeResponse("iap_query_products", "failed");
                return;
            }

            // Only a query that brought details completes. A subclass that queries again for
            // details still missing would otherwise ask forever for a product the store lacks.
            if (!skuDetailsList.isEmpty())
                on_query_products_complete();
        });
    }

    /** Called after a product query has kept and reported its details. Nothing to do here. */
    public void on_query_products_complete() {
    }

    /**
     * Starts the purchase of a product whose details were queried. The store's answer comes to
     * onPurchasesUpdated.
     */
    private boolean purchase(String sku) {
        // Needs details from an earlier query. An id never queried, or one the store did not
        // return, fails at once without calling the store.
        SkuDetails details = getSkuDetails(sku);
        if (details == null) {
            Log.e(TAG, "purchase failed, no details for: " + sku);
            return false;
        }

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build();

        // The store's purchase screen is launched from the UI thread.
        Activity activity = m_activity;
        activity.runOnUiThread(() -> {
            // Only a failure to launch is reported here; a flow that launched reports through
            // onPurchasesUpdated, cancellation included.
            BillingResult billingResult = m_billing_client.launchBillingFlow(activity, params);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "launchBillingFlow failed: " + billingResult.getResponseCode()
                        + " " + billingResult.getDebugMessage());
                PlatformExtension.nativeResponse("iap_purchase", "failed");
            }
        });
        // true means only that the launch was posted to the UI thread.
        return true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();

        // Each purchase is cached by token before it is reported, so the engine can consume it as
        // soon as it hears of it. A batch of n purchases gives n separate "iap_purchase" answers,
        // and OK with a null list falls to the failure branch.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                synchronized (m_purchases) {
                    m_purchases.put(purchase.getPurchaseToken(), purchase);
                }

                try {
                    JSONObject j_purchase = new JSONObject();
                    j_purchase.put("sku", getPurchaseProductId(purchase));
                    j_purchase.put("token", purchase.getPurchaseToken());
                    j_purchase.put("order_id", purchase.getOrderId());
                    // The raw purchase JSON and its signature are passed on so the engine can
                    // check the purchase itself.
                    j_purchase.put("json", purchase.getOriginalJson());
                    j_purchase.put("signature", purchase.getSignature());

                    PlatformExtension.nativeResponse("iap_purchase", j_purchase.toString());
                } catch (Exception e) {
                    Log.e(TAG, "onPurchasesUpdated failed: " + e.toString());
                    PlatformExtension.nativeResponse("iap_purchase", "failed");
                }
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            // "cancel" is kept apart from "failed" so the engine can tell a user's choice from an
            // error.
            Log.i(TAG, "purchase canceled");
            PlatformExtension.nativeResponse("iap_purchase", "cancel");
        } else {
            Log.e(TAG, "purchase failed: " + code + " " + billingResult.getDebugMessage());
            PlatformExtension.nativeResponse("iap_purchase", "failed");
        }
    }

    /**
     * data is {"token": ..., "valid": the engine's verdict}. Only a purchase the store returned
     * and not yet consumed is known.
     */
    private boolean consume(String data) {
        try {
            JSONObject j_data = new JSONObject(data);
            // A missing "token" throws and ends in "failed". The verdict is not read here; it is
            // only handed on in j_data.
            String token = j_data.getString("token");

            Purchase purchase;
            synchronized (m_purchases) {
                purchase = m_purchases.get(token);
            }
            // A token is unknown if the store never returned it or if it was already consumed,
            // since a successful consume removes it.
            if (purchase == null) {
                Log.e(TAG, "consume failed, unknown token: " + token);
                return false;
            }

            on_consume_purchase(purchase, j_data);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "consume failed: " + e.toString());
            return false;
        }
    }

    /**
     * Consumes the purchase whatever the verdict, and reports "iap_consume" with its token, or
     * "failed". A subclass acts on the verdict first.
     */
    public void on_consume_purchase(Purchase purchase, JSONObject value) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // The store hands the token back in the callback. The token leaves m_purchases only on OK,
        // so after a failure the engine can send iap_consume again for it.
        m_billing_client.consumeAsync(params, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                synchronized (m_purchases) {
                    m_purchases.remove(purchaseToken);
                }
                PlatformExtension.nativeResponse("iap_consume", purchaseToken);
            } else {
                Log.e(TAG, "consume failed: " + billingResult.getResponseCode()
                        + " " + billingResult.getDebugMessage());
                PlatformExtension.nativeResponse("iap_consume", "failed");
            }
        });
    }
}
