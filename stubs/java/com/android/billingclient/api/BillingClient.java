// Stand-in for Google Play Billing's BillingClient (Play Billing Library, served only as an AAR).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Currency;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The client of the store. The store itself is the static state below: its catalogue is what the
 * run puts in it (storeAddProduct), it keeps the purchases it made until they are consumed, and it
 * records every consumption (consumedTokens). A purchase answers unpaid (USER_CANCELED) unless a
 * test's own call, testSetPaying(true), has set it to pay.
 *
 * Like the real client, every listener is called on the main thread, after the call returns.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    private static final String INAPP = "inapp";

    // The store's state, shared by every client.
    private static final Object s_lock = new Object();
    private static final Map<String, String> s_catalogue = new LinkedHashMap<>();
    private static final Set<String> s_owned_tokens = new HashSet<>();
    private static final List<String> s_consumed_tokens = new ArrayList<>();
    private static boolean s_paying = false;

    private final Context m_context;
    private final PurchasesUpdatedListener m_listener;
    private final Handler m_main_handler = new Handler(Looper.getMainLooper());
    private boolean m_ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        m_context = context.getApplicationContext();
        m_listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context m_context;
        private PurchasesUpdatedListener m_listener;
        private boolean m_pending_purchases = false;

        private Builder(Context context) {
            m_context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            m_listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            m_pending_purchases = true;
            return this;
        }

        public BillingClient build() {
            if (m_context == null)
                throw new IllegalArgumentException("Please provide a valid Context.");
            if (m_listener == null)
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!m_pending_purchases)
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(m_context, m_listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Setup here always succeeds on the next main-loop turn, and onBillingServiceDisconnected
        // is never called; the real client binds to the Play Store service, and that can fail or
        // be lost.
        m_main_handler.post(() -> {
            synchronized (this) {
                m_ready = true;
            }
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public synchronized boolean isReady() {
        return m_ready;
    }

    /** Answers the details of the catalogue's products of that type among the requested ones. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        m_main_handler.post(() -> {
            if (!isReady()) {
                listener.onSkuDetailsResponse(disconnected(), null);
                return;
            }
            List<SkuDetails> details = new ArrayList<>();
            try {
                synchronized (s_lock) {
                    for (String sku : params.getSkusList()) {
                        String json = s_catalogue.get(sku);
                        if (json == null)
                            continue;
                        SkuDetails d = new SkuDetails(json);
                        if (d.getType().equals(params.getSkuType()))
                            details.add(d);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
        });
    }

    /**
     * Starts the purchase of a catalogue product. Its outcome comes to the PurchasesUpdatedListener:
     * a paid purchase when a test has called testSetPaying(true), else USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady())
            return disconnected();
        String sku = params.m_sku_details.getSku();
        synchronized (s_lock) {
            if (!s_catalogue.containsKey(sku))
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is unavailable for purchase: " + sku);
        }
        // No purchase screen is shown here: the outcome depends only on testSetPaying, while the
        // real client lets the user decide in Play's own UI.
        m_main_handler.post(() -> {
            Purchase purchase = null;
            synchronized (s_lock) {
                if (s_paying)
                    purchase = makePurchase(sku);
            }
            if (purchase == null) {
                m_listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            } else {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                m_listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /** Consumes a purchase that the store made and has not consumed yet, and records it. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        m_main_handler.post(() -> {
            if (!isReady()) {
                listener.onConsumeResponse(disconnected(), token);
                return;
            }
            boolean owned;
            synchronized (s_lock) {
                owned = s_owned_tokens.remove(token);
                if (owned)
                    s_consumed_tokens.add(token);
            }
            if (owned)
                listener.onConsumeResponse(result(BillingResponseCode.OK, ""), token);
            else
                listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user."), token);
        });
    }

    // Called with s_lock held.
    private Purchase makePurchase(String sku) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", m_context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", sku + "." + UUID.randomUUID());
            json.put("quantity", 1);
            json.put("acknowledged", false);
            String original_json = json.toString();

            // The stand-in's signature: Base64 of the JSON's SHA-256.
            String signature = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(original_json.getBytes(StandardCharsets.UTF_8)));

            // Unlike a store-signed purchase, this signature fails an RSA check against the app's
            // Play licence key.
            Purchase purchase = new Purchase(original_json, signature);
            s_owned_tokens.add(purchase.getPurchaseToken());
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready, call startConnection first.");
    }

    // ---- The service's side: what the store knows, set and read by a run or a test ----

    /** The service's side: puts an in-app product in the store's catalogue (or replaces it). */
    public static void storeAddProduct(String sku, String title, long priceMicros, String currency) {
        try {
            Currency c = Currency.getInstance(currency);
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(c);
            format.setMaximumFractionDigits(c.getDefaultFractionDigits());
            format.setMinimumFractionDigits(c.getDefaultFractionDigits());

            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", INAPP);
            json.put("title", title);
            json.put("price", format.format(BigDecimal.valueOf(priceMicros, 6)));
            json.put("price_amount_micros", priceMicros);
            json.put("price_currency_code", currency);
            synchronized (s_lock) {
                s_catalogue.put(sku, json.toString());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The service's side: the tokens of the purchases consumed so far, in order. */
    public static List<String> consumedTokens() {
        synchronized (s_lock) {
            return new ArrayList<>(s_consumed_tokens);
        }
    }

    /**
     * For tests only: whether the user pays for the purchases that follow. Only a test's own call
     * may set this; no start, setting or run does, and it is false until then.
     */
    public static void testSetPaying(boolean paying) {
        synchronized (s_lock) {
            s_paying = paying;
        }
    }

    /** For tests only: empties the catalogue, the owned purchases and the consumptions; unpaid again. */
    public static void testReset() {
        synchronized (s_lock) {
            s_catalogue.clear();
            s_owned_tokens.clear();
            s_consumed_tokens.clear();
            s_paying = false;
        }
    }
}
