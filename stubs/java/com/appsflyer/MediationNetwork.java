// Stand-in for the AppsFlyer SDK (served only as an AAR): the mediation network that served an ad.
package com.appsflyer;

public enum MediationNetwork {
    IRONSOURCE,
    APPLOVIN_MAX,
    DIRECT_MONETIZATION_NETWORK
}
