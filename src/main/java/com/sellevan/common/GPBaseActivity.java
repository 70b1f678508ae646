/*
 * Reports a completed Google Play purchase as an AppsFlyer purchase event, sent through two
 * platform extension commands.
 */
package com.sellevan.common;

import com.DRATATIA.Log;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

public abstract class GPBaseActivity extends MRGSActivity {
	private static final String TAG = "GPBaseActivity (no MRGS)"; //Used for ADB LOGCAT


//-------------------------------------------------------------
	public void  statPurchase(SkuDetails skuDetails, Purchase p) {
    	try {
        	Log.i(TAG,"statPurchase: Send it with AppsFlyer");
	    	String currency = skuDetails.getPriceCurrencyCode();
	    	// Converts micros to currency units: 1990000 micros gives 1.99, which is sent as the
	    	// string "1.99".
	    	float r = (float)skuDetails.getPriceAmountMicros() / 1000000.0f;
			String revenue = "" + r;
		
			JSONObject params = new JSONObject();
			params.put("af_content_id", skuDetails.getSku());
			params.put("af_order_id", p.getOrderId());
			params.put("af_currency", currency);
			params.put("af_quantity", p.getQuantity());
	    	params.put("af_revenue", revenue);
		
			JSONObject event = new JSONObject();
			event.put("event", "af_purchase");
			event.put("params", params);
		
		
        	// The currency code is sent before the event, in that order. Any exception, for
        	// example from a null purchase, is only logged, and nothing is sent.
        	processPlatformExtension("appsflyer_set_currency_code", currency);
        	processPlatformExtension("appsflyer_log_event", event.toString());
    	} catch(Exception e) {
			Log.e("iap", e.toString());
		}
	}
}
