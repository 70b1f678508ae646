/*
 * Drives the in-app purchase commands through the game activity's platform-extension entry point
 * against the billing, Facebook and AppsFlyer libraries used in tests, and reads the responses the
 * engine recorded. A product must be queried before it can be bought. A purchase is answered
 * asynchronously with its token, order id and signature, and the engine then sends a validity
 * verdict with iap_consume. The token is consumed whatever the verdict, but only a valid verdict
 * logs the payment to Facebook and to the FlurryApi log tag, and that logging waits for product
 * details when they are not yet known.
 */
package com.sellevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.ralnoren.openhouse.Activity;
import com.ralnoren.openhouse.ActivityTest;

import engine.Engine;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    private Activity activity;
    private String sku;

    @Before
    public void setUp() throws Exception {
        BillingClient.testReset();
        FacebookSdk.resetForTests();
        AppsFlyerLib.resetForTests();
        Engine.reset(); // the engine log outlives a test; Robolectric resets no custom shadow
        activity = ActivityTest.launch().setup().get();
        // A random product id per test, so responses or log lines keyed by product id cannot match
        // an earlier test's.
        sku = "gems." + UUID.randomUUID();
        // 1990000 micros is a price of 1.99, which the query reports as "$1.99" in USD.
        BillingClient.storeAddProduct(sku, "Gems", 1990000, "USD");
    }

    /**
     * Idles the main looper after the command so that callbacks the extension posted have run. The
     * immediate answer is only "pending" or "failed"; the real result arrives in the engine's
     * responses.
     */
    private String cmd(String action, String data) {
        String answer = activity.processPlatformExtension(action, data);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** Queries the product and buys it paid; returns the purchase the engine got. */
    private JSONObject buy() throws Exception {
        // Querying first is required: an unqueried product fails at once, as
        // unpaidUnqueriedAndUnknownTokenFail shows.
        assertEquals("pending", cmd("iap_query_products", new JSONArray().put(sku).toString()));
        // Without paying enabled, the billing flow ends with "cancel" instead of a purchase.
        BillingClient.testSetPaying(true);
        assertEquals("pending", cmd("iap_purchase", sku));
        // Takes the last response, because the engine log keeps every iap_purchase answer since
        // the reset.
        List<String> bought = Engine.responses("iap_purchase");
        return new JSONObject(bought.get(bought.size() - 1));
    }

    /**
     * Flurry calls are observed as log lines under the FlurryApi tag that start with logPayment.
     */
    private List<String> flurryLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryApi"))
            if (item.msg.startsWith("logPayment")) lines.add(item.msg);
        return lines;
    }

    @Test
    public void queryBuyAndConsumeWithTheEnginesVerdict() throws Exception {
        JSONObject purchase = buy();
        JSONObject product = new JSONArray(Engine.responses("iap_query_products").get(0)).getJSONObject(0);
        assertEquals(sku, product.getString("sku"));
        assertEquals("$1.99", product.getString("price"));
        assertEquals("USD", product.getString("currency"));
        assertEquals(1990000, product.getLong("price_micros"));
        assertEquals("Gems", product.getString("title"));
        assertEquals(sku, purchase.getString("sku"));
        String token = purchase.getString("token");
        JSONObject json = new JSONObject(purchase.getString("json"));
        assertEquals(sku, json.getString("productId"));
        // order_id repeats the orderId field of the raw purchase JSON.
        assertEquals(json.getString("orderId"), purchase.getString("order_id"));
        assertTrue(purchase.getString("signature").length() > 0);

        // An invalid verdict is consumed but never logged.
        assertEquals("pending", cmd("iap_consume", new JSONObject().put("token", token).put("valid", false).toString()));
        // The engine is told the token was consumed even though the verdict was invalid.
        assertEquals(List.of(token), Engine.responses("iap_consume"));
        assertEquals(List.of(token), BillingClient.consumedTokens());
        assertEquals(0, AppEventsLogger.recordedPurchases().size());
        assertEquals(0, flurryLines().size());
    }

    @Test
    public void unpaidUnqueriedAndUnknownTokenFail() throws Exception {
        String other = "coins." + UUID.randomUUID();
        BillingClient.storeAddProduct(other, "Coins", 990000, "USD");
        // The second product was never queried, so buying it fails synchronously.
        assertEquals("failed", cmd("iap_purchase", other));
        assertEquals("failed", cmd("iap_query_products", "not json"));
        assertEquals("pending", cmd("iap_query_products", new JSONArray().put(sku).toString()));
        assertEquals("pending", cmd("iap_purchase", sku));
        // Queried but not paid: the command stays pending, and the engine later receives "cancel".
        assertEquals(List.of("cancel"), Engine.responses("iap_purchase"));
        // A token with no matching purchase fails before anything is consumed or reported.
        assertEquals("failed", cmd("iap_consume", "{\"token\":\"nope\",\"valid\":true}"));
        assertEquals(0, BillingClient.consumedTokens().size());
        assertEquals(0, Engine.responses("iap_consume").size());
    }

    @Test
    public void validPurchaseIsLoggedToFacebookAndFlurryThenConsumed() throws Exception {
        String token = buy().getString("token");
        assertEquals("pending", cmd("iap_consume", new JSONObject().put("token", token).put("valid", true).toString()));
        assertEquals(List.of(token), BillingClient.consumedTokens());
        assertEquals(List.of(token), Engine.responses("iap_consume"));
        List<AppEventsLogger.LoggedPurchase> logged = AppEventsLogger.recordedPurchases();
        assertEquals(1, logged.size());
        // The logged amount is 1990000 micros divided by one million.
        assertEquals(1.99, logged.get(0).amount.doubleValue(), 1e-9);
        assertEquals("USD", logged.get(0).currency.getCurrencyCode());
        assertEquals(1, flurryLines().size());
        assertTrue(flurryLines().get(0).contains(sku));
    }

    @Test
    public void purchaseWithUnknownDetailsIsLoggedOnceTheQueryCompletes() throws Exception {
        // A purchase the engine never queried details for (e.g. one made outside this session).
        Purchase purchase = new Purchase(new JSONObject().put("productId", sku).put("orderId", "GPA.1")
                .put("purchaseToken", "t." + sku).toString(), "sig");
        // Index 2 of the registered extensions is assumed to be the IAP extension, and the cast
        // fails if the registration order changes.
        IAPPlatformExtension iap = (IAPPlatformExtension) ActivityTest.extensions().get(2);
        iap.on_consume_purchase(purchase, new JSONObject().put("valid", true));
        // Nothing is logged synchronously, because the details for this product are still being
        // fetched.
        assertEquals(0, AppEventsLogger.recordedPurchases().size());
        // Idling lets the details query complete, and the deferred payment is then logged once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppEventsLogger.recordedPurchases().size());
        assertEquals(1, flurryLines().size());
        // A later query does not log it again.
        cmd("iap_query_products", new JSONArray().put(sku).toString());
        assertEquals(1, AppEventsLogger.recordedPurchases().size());
    }

    @Test
    public void statPurchaseSendsTheCurrencyThenAfPurchase() throws Exception {
        // The details are built directly, bypassing the query, with a price of 1990000 micros in
        // EUR.
        SkuDetails details = new SkuDetails(new JSONObject().put("productId", sku).put("type", "inapp")
                .put("price_amount_micros", 1990000).put("price_currency_code", "EUR").toString());
        Purchase purchase = new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"GPA.7\",\"quantity\":2}", "sig");
        ShadowLog.clear();
        activity.statPurchase(details, purchase);

        AppsFlyerLib af = AppsFlyerLib.getInstance();
        assertEquals("EUR", af.recordedCurrencyCode());
        assertEquals(1, af.recordedEvents().size());
        assertEquals("af_purchase", af.recordedEvents().get(0).name);
        // af_revenue is the text "1.99" derived from the micros, while af_quantity is the integer
        // 2 taken from the purchase JSON.
        assertEquals("1.99", af.recordedEvents().get(0).values.get("af_revenue"));
        assertEquals("EUR", af.recordedEvents().get(0).values.get("af_currency"));
        assertEquals(sku, af.recordedEvents().get(0).values.get("af_content_id"));
        assertEquals("GPA.7", af.recordedEvents().get(0).values.get("af_order_id"));
        assertEquals(2, af.recordedEvents().get(0).values.get("af_quantity"));
        List<String> order = new ArrayList<>();
        // Scans all log lines in order to show that the currency code was set before the
        // af_purchase event; the ShadowLog.clear above drops lines left over from launching the
        // activity.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.startsWith("AppsFlyerSetCurrencyCode") || item.msg.startsWith("AppsFlyerLogEvent"))
                order.add(item.msg.split(" ")[0]);
        assertEquals(List.of("AppsFlyerSetCurrencyCode", "AppsFlyerLogEvent"), order);
    }
}
