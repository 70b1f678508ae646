// Stand-in for Google Play Billing's ConsumeResponseListener (Play Billing Library, served only as an AAR).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
