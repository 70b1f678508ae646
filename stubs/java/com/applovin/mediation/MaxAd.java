// Stand-in for the AppLovin MAX SDK (served only as an AAR): one ad, as the run gave it.
package com.applovin.mediation;

/**
 * A class here, with a public constructor; in the AppLovin SDK, MaxAd is an interface that only
 * the SDK itself implements.
 */
public class MaxAd {
    private final MaxAdFormat m_format;
    private final String m_adUnitId;
    private final String m_networkName;
    private final String m_creativeId;
    private final double m_revenue;
    private final String m_placement;

    /** Built by the stand-in's ad classes from what the run gave; placement is the one shown on, or null. */
    public MaxAd(MaxAdFormat format, String adUnitId, String networkName, String creativeId, double revenue, String placement) {
        m_format = format;
        m_adUnitId = adUnitId;
        m_networkName = networkName;
        m_creativeId = creativeId;
        m_revenue = revenue;
        m_placement = placement;
    }

    public MaxAdFormat getFormat() { return m_format; }
    public String getAdUnitId() { return m_adUnitId; }
    public String getNetworkName() { return m_networkName; }
    public String getCreativeId() { return m_creativeId; }
    /** In USD. */
    public double getRevenue() { return m_revenue; }
    public String getPlacement() { return m_placement; }

    @Override
    public String toString() {
        return "MaxAd{format=" + m_format + ", adUnitId=" + m_adUnitId + ", network=" + m_networkName
                + ", creativeId=" + m_creativeId + ", revenue=" + m_revenue + ", placement=" + m_placement + "}";
    }
}
