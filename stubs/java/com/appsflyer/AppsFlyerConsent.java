// Stand-in for the AppsFlyer SDK (served only as an AAR): the user's consent as sent to AppsFlyer.
package com.appsflyer;

public class AppsFlyerConsent {
    private final Boolean m_isUserSubjectToGDPR;
    private final Boolean m_hasConsentForDataUsage;
    private final Boolean m_hasConsentForAdsPersonalization;
    private final Boolean m_hasConsentForAdStorage;

    public AppsFlyerConsent(Boolean isUserSubjectToGDPR, Boolean hasConsentForDataUsage,
                            Boolean hasConsentForAdsPersonalization, Boolean hasConsentForAdStorage) {
        m_isUserSubjectToGDPR = isUserSubjectToGDPR;
        m_hasConsentForDataUsage = hasConsentForDataUsage;
        m_hasConsentForAdsPersonalization = hasConsentForAdsPersonalization;
        m_hasConsentForAdStorage = hasConsentForAdStorage;
    }

    public Boolean isUserSubjectToGDPR() {
        return m_isUserSubjectToGDPR;
    }

    public Boolean getHasConsentForDataUsage() {
        return m_hasConsentForDataUsage;
    }

    public Boolean getHasConsentForAdsPersonalization() {
        return m_hasConsentForAdsPersonalization;
    }

    public Boolean getHasConsentForAdStorage() {
        return m_hasConsentForAdStorage;
    }
}
