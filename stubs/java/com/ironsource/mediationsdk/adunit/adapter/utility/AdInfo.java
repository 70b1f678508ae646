// Stand-in for the IronSource mediation SDK (served only as an AAR): the details of one ad, as the run gave them.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String m_adUnit;
    private final String m_adNetwork;
    private final String m_instanceName;
    private final String m_instanceId;
    private final double m_revenue;
    private final String m_country;
    private final String m_ab;
    private final String m_segmentName;
    private final String m_encryptedCPM;

    /** Built by the stand-in's IronSource class from what the run gave and what the app set. */
    public AdInfo(String adUnit, String adNetwork, String instanceName, String instanceId, double revenue,
                  String country, String ab, String segmentName, String encryptedCPM) {
        m_adUnit = adUnit;
        m_adNetwork = adNetwork;
        m_instanceName = instanceName;
        m_instanceId = instanceId;
        m_revenue = revenue;
        m_country = country;
        m_ab = ab;
        m_segmentName = segmentName;
        m_encryptedCPM = encryptedCPM;
    }

    public String getAdUnit() { return m_adUnit; }
    public String getAdNetwork() { return m_adNetwork; }
    public String getInstanceName() { return m_instanceName; }
    public String getInstanceId() { return m_instanceId; }
    public double getRevenue() { return m_revenue; }
    public String getCountry() { return m_country; }
    public String getAb() { return m_ab; }
    public String getSegmentName() { return m_segmentName; }
    public String getEncryptedCPM() { return m_encryptedCPM; }

    @Override
    public String toString() {
        return "AdInfo{adUnit=" + m_adUnit + ", adNetwork=" + m_adNetwork + ", instanceName=" + m_instanceName
                + ", instanceId=" + m_instanceId + ", revenue=" + m_revenue + "}";
    }
}
