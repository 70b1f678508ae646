// Stand-in for Google Play Billing's SkuDetailsResponseListener (Play Billing Library, served only as an AAR).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    /** skuDetailsList is null unless the response code is OK. */
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
