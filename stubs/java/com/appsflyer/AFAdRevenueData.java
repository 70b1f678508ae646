// Stand-in for the AppsFlyer SDK (served only as an AAR): the revenue of one ad impression.
package com.appsflyer;

public class AFAdRevenueData {
    private final String m_monetizationNetwork;
    private final MediationNetwork m_mediationNetwork;
    private final String m_currencyIso4217Code;
    private final double m_revenue;

    public AFAdRevenueData(String monetizationNetwork, MediationNetwork mediationNetwork,
                           String currencyIso4217Code, double revenue) {
        m_monetizationNetwork = monetizationNetwork;
        m_mediationNetwork = mediationNetwork;
        m_currencyIso4217Code = currencyIso4217Code;
        m_revenue = revenue;
    }

    public String getMonetizationNetwork() {
        return m_monetizationNetwork;
    }

    public MediationNetwork getMediationNetwork() {
        return m_mediationNetwork;
    }

    public String getCurrencyIso4217Code() {
        return m_currencyIso4217Code;
    }

    public double getRevenue() {
        return m_revenue;
    }
}
