// Stand-in for the AppLovin MAX SDK (served only as an AAR): an interstitial that loads only what the run gave.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/** Listeners are called at once, on the calling thread. */
public class MaxInterstitialAd {
    private static final Map<String, MaxInterstitialAd> s_latest = new HashMap<>();
    private static final Map<String, Deque<MaxAd>> s_given = new HashMap<>();

    private final String m_adUnitId;
    private MaxAdListener m_listener;
    private MaxAdRevenueListener m_revenueListener;
    private MaxAd m_loaded;

    /**
     * The activity is ignored here, while the AppLovin SDK uses it to show the ad.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        m_adUnitId = adUnitId;
        synchronized (MaxInterstitialAd.class) {
            s_latest.put(adUnitId, this);
        }
    }

    /**
     * Ignores both arguments, unlike the AppLovin SDK, which applies extra parameters to the ad
     * unit.
     */
    public void setExtraParameter(String key, String value) { }
    public void setListener(MaxAdListener listener) { m_listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { m_revenueListener = listener; }
    public boolean isReady() { return m_loaded != null; }

    /** Takes the next ad the run gave for this unit (an ad already loaded is reported again), else fails with no fill. */
    public void loadAd() {
        // Answers at once, from the ads the run gave; the AppLovin SDK requests an ad over the
        // network and calls the listener later.
        if (m_loaded == null) {
            synchronized (MaxInterstitialAd.class) {
                Deque<MaxAd> queue = s_given.get(m_adUnitId);
                m_loaded = queue == null ? null : queue.poll();
            }
        }
        if (m_listener == null)
            return;
        if (m_loaded != null)
            m_listener.onAdLoaded(m_loaded);
        else
            m_listener.onAdLoadFailed(m_adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
    }

    /** Displays the loaded ad on the placement, pays its revenue and hides it; nothing if none is loaded. */
    public void showAd(String placement) {
        if (m_loaded == null)
            return;
        MaxAd ad = new MaxAd(m_loaded.getFormat(), m_loaded.getAdUnitId(), m_loaded.getNetworkName(),
                m_loaded.getCreativeId(), m_loaded.getRevenue(), placement);
        m_loaded = null;
        MaxAdListener listener = m_listener;
        if (listener != null)
            listener.onAdDisplayed(ad);
        if (m_revenueListener != null)
            m_revenueListener.onAdRevenuePaid(ad);
        if (listener != null)
            listener.onAdHidden(ad);
    }

    // ---- Service side (not called by the app): how a run or test plays the ad service ----

    /** Service side: an interstitial (revenue in USD) that the next load of this unit gets. */
    public static synchronized void serviceGiveAd(String adUnitId, String networkName, String creativeId, double revenue) {
        s_given.computeIfAbsent(adUnitId, k -> new ArrayDeque<>())
                .add(new MaxAd(MaxAdFormat.INTERSTITIAL, adUnitId, networkName, creativeId, revenue, null));
    }

    /** Service side: the interstitial last made for this unit; null if none. */
    public static synchronized MaxInterstitialAd serviceInstance(String adUnitId) { return s_latest.get(adUnitId); }

    /** Service side: forgets every instance and given ad (tests call it between cases). */
    public static synchronized void serviceReset() {
        s_latest.clear();
        s_given.clear();
    }
}
