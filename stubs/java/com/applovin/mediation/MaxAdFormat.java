// Stand-in for the AppLovin MAX SDK (served only as an AAR): the ad formats the app uses.
package com.applovin.mediation;

public final class MaxAdFormat {
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTERSTITIAL");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String m_label;

    private MaxAdFormat(String label) {
        m_label = label;
    }

    @Override
    public String toString() { return m_label; }
}
