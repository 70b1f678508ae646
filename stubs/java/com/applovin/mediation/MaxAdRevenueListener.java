// Stand-in for the AppLovin MAX SDK (served only as an AAR): told of the revenue of each shown ad.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
