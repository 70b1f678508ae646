// Stand-in for Google Play Billing's BillingResult (Play Billing Library, served only as an AAR).
package com.android.billingclient.api;

/** A response code from BillingClient.BillingResponseCode and a message for the developer. */
public final class BillingResult {
    private final int m_response_code;
    private final String m_debug_message;

    BillingResult(int responseCode, String debugMessage) {
        m_response_code = responseCode;
        m_debug_message = debugMessage;
    }

    public int getResponseCode() {
        return m_response_code;
    }

    public String getDebugMessage() {
        return m_debug_message;
    }
}
