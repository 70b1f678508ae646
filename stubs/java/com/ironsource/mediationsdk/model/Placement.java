// Stand-in for the IronSource mediation SDK (served only as an AAR): a rewarded placement as the run set it.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String m_name;
    private final String m_rewardName;
    private final int m_rewardAmount;

    public Placement(String placementName, String rewardName, int rewardAmount) {
        m_name = placementName;
        m_rewardName = rewardName;
        m_rewardAmount = rewardAmount;
    }

    public String getPlacementName() { return m_name; }
    public String getRewardName() { return m_rewardName; }
    public int getRewardAmount() { return m_rewardAmount; }

    @Override
    public String toString() {
        return "placement name: " + m_name + ", reward name: " + m_rewardName + ", reward amount: " + m_rewardAmount;
    }
}
