// Stand-in for the AppLovin MAX SDK (served only as an AAR): a rewarded ad unit that loads only what the run gave.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/** One instance per ad unit id. Listeners are called at once, on the calling thread. */
public class MaxRewardedAd {
    private static final class Given {
        final MaxAd ad;
        final MaxReward reward;

        Given(MaxAd ad, MaxReward reward) {
            this.ad = ad;
            this.reward = reward;
        }
    }

    private static final Map<String, MaxRewardedAd> s_instances = new HashMap<>();
    private static final Map<String, Deque<Given>> s_given = new HashMap<>();

    private final String m_adUnitId;
    private MaxRewardedAdListener m_listener;
    private MaxAdRevenueListener m_revenueListener;
    private Given m_loaded;

    private MaxRewardedAd(String adUnitId) {
        m_adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return s_instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    /**
     * Ignores both arguments, unlike the AppLovin SDK, which applies extra parameters to the ad
     * unit.
     */
    public void setExtraParameter(String key, String value) { }
    public void setListener(MaxRewardedAdListener listener) { m_listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { m_revenueListener = listener; }
    public boolean isReady() { return m_loaded != null; }

    /** Takes the next ad the run gave for this unit (an ad already loaded is reported again), else fails with no fill. */
    public void loadAd() {
        // Answers at once, from the ads the run gave; the AppLovin SDK requests an ad over the
        // network and calls the listener later.
        if (m_loaded == null) {
            synchronized (MaxRewardedAd.class) {
                Deque<Given> queue = s_given.get(m_adUnitId);
                m_loaded = queue == null ? null : queue.poll();
            }
        }
        if (m_listener == null)
            return;
        if (m_loaded != null)
            m_listener.onAdLoaded(m_loaded.ad);
        else
            m_listener.onAdLoadFailed(m_adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
    }

    /** Displays the loaded ad on the placement, pays its revenue, rewards the user and hides it; nothing if none is loaded. */
    public void showAd(String placement) {
        if (m_loaded == null)
            return;
        MaxAd loaded = m_loaded.ad;
        MaxReward reward = m_loaded.reward;
        m_loaded = null;
        MaxAd ad = new MaxAd(loaded.getFormat(), loaded.getAdUnitId(), loaded.getNetworkName(),
                loaded.getCreativeId(), loaded.getRevenue(), placement);
        MaxRewardedAdListener listener = m_listener;
        if (listener != null)
            listener.onAdDisplayed(ad);
        if (m_revenueListener != null)
            m_revenueListener.onAdRevenuePaid(ad);
        // All four callbacks fire back to back; the AppLovin SDK spreads them over the video's
        // playback and the closing of the ad.
        if (listener != null) {
            listener.onRewardedVideoStarted(ad);
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, reward);
            listener.onAdHidden(ad);
        }
    }

    // ---- Service side (not called by the app): how a run or test plays the ad service ----

    /** Service side: a rewarded ad (revenue in USD, with its reward) that the next load of this unit gets. */
    public static synchronized void serviceGiveAd(String adUnitId, String networkName, String creativeId, double revenue,
                                                  String rewardLabel, int rewardAmount) {
        MaxAd ad = new MaxAd(MaxAdFormat.REWARDED, adUnitId, networkName, creativeId, revenue, null);
        s_given.computeIfAbsent(adUnitId, k -> new ArrayDeque<>()).add(new Given(ad, new MaxReward(rewardLabel, rewardAmount)));
    }

    /** Service side: forgets every instance and given ad (tests call it between cases). */
    public static synchronized void serviceReset() {
        s_instances.clear();
        s_given.clear();
    }
}
