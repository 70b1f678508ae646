/*
 * Bridges a string command interface to an activity-based purchase flow. process receives
 * "fx_native_iap_purchase", hands the token to the hosting activity under a private request code,
 * and answers "pending" or "failed" at once. The outcome arrives later through onActivityResult,
 * which matches that request code and reports back via nativeResponse. onActivityCreated must run
 * first, since it stores the activity that the purchase call uses.
 */
package com.sellevan.common;

import android.content.Intent;
import android.os.Bundle;

import com.DRATATIA.Log;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

public class IAPFxNativePlatformExtension extends PlatformExtension {
    private final String TAG = "iap-fx_native";
    public BaseActivity m_activity;
    /**
     * Request code that ties the result seen in onActivityResult to the launch made by
     * fxNativeIapPurchase.
     */
    private final static int FX_NATIVE_PURCHASE = 100500200;

    public boolean fxNativeIapPurchase(String token) {
        return m_activity.loadUrl(token, FX_NATIVE_PURCHASE);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        // The cast throws if the host activity is not a BaseActivity, and until this runs
        // m_activity is null.
        m_activity = (BaseActivity) activity;
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == FX_NATIVE_PURCHASE) {
            Log.i(TAG, "onActivityResult : " + requestCode + "/" + resultCode);

            // Every non-OK result, user cancel included, is reported as "close", so the caller
            // always gets an answer.
            if (resultCode == Activity.RESULT_OK) {
                String token = data.getStringExtra("data");
                nativeResponse("fx_native_iap_purchase", token);
            } else {
                nativeResponse("fx_native_iap_purchase", "close");
            }

            return true;
        }

        // Results for other request codes are left unconsumed.
        return false;
    }

    @Override
    public String process(Activity activity, String command, String params) {
        Log.i(TAG, "process : ");

        if (command.equals("fx_native_iap_purchase")) {
            if (fxNativeIapPurchase(params)) {
                Log.i(TAG, "return pending");
                return "pending";
            }
            Log.i(TAG, "return failed");
            return "failed";
        }

        return null;
    }
}
