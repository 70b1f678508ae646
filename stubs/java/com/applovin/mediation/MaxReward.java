// Stand-in for the AppLovin MAX SDK (served only as an AAR): the reward of a rewarded ad, as the run gave it.
package com.applovin.mediation;

/**
 * A class here; in the AppLovin SDK, MaxReward is an interface.
 */
public class MaxReward {
    private final String m_label;
    private final int m_amount;

    public MaxReward(String label, int amount) {
        m_label = label;
        m_amount = amount;
    }

    public String getLabel() { return m_label; }
    public int getAmount() { return m_amount; }

    @Override
    public String toString() { return m_amount + " " + m_label; }
}
