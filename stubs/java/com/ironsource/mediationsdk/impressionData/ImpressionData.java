// Stand-in for the IronSource mediation SDK (served only as an AAR): the impression of a shown ad.
package com.ironsource.mediationsdk.impressionData;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

public class ImpressionData {
    /**
     * Keeps only four details of the ad; the SDK's ImpressionData also carries the country,
     * placement and more.
     */
    private final String m_adUnit;
    private final String m_adNetwork;
    private final String m_instanceName;
    private final double m_revenue;

    /** Built by the stand-in's IronSource class when it shows the given ad. */
    public ImpressionData(AdInfo shown) {
        m_adUnit = shown.getAdUnit();
        m_adNetwork = shown.getAdNetwork();
        m_instanceName = shown.getInstanceName();
        m_revenue = shown.getRevenue();
    }

    public String getAdUnit() { return m_adUnit; }
    public String getAdNetwork() { return m_adNetwork; }
    public String getInstanceName() { return m_instanceName; }
    public double getRevenue() { return m_revenue; }
}
