// Stand-in for the IronSource mediation SDK (served only as an AAR): init, rewarded video and interstitials, in memory.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Nothing is available until the run gives an ad (serviceGive*). Listeners are called at once, on the calling
 * thread. A rewarded ad shows only on a placement the run has set (serviceSetPlacement); the first one set is the
 * default placement, used for a null or unknown name. Placements are capped only when the run caps them.
 */
public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    // Error codes of this stand-in.
    private static final int ERROR_NOT_INITIALIZED = 508;
    private static final int ERROR_NO_ADS = 509;
    private static final int ERROR_PLACEMENT_CAPPED = 524;
    private static final int ERROR_NO_PLACEMENT = 526;

    private static String s_appKey;
    private static final Set<AD_UNIT> s_units = EnumSet.noneOf(AD_UNIT.class);
    private static String s_userId;
    private static Boolean s_consent;
    private static final Map<String, String> s_metaData = new LinkedHashMap<>();
    private static IronSourceSegment s_segment;
    private static boolean s_adaptersDebug;

    private static final List<ImpressionDataListener> s_impressionListeners = new ArrayList<>();
    private static LevelPlayRewardedVideoListener s_rvListener;
    private static LevelPlayInterstitialListener s_isListener;

    private static final Map<String, Placement> s_placements = new LinkedHashMap<>();
    private static final Set<String> s_capped = new HashSet<>();
    private static final Deque<AdInfo> s_rvGiven = new ArrayDeque<>();
    /** The rewarded ad the current rewarded listener was last told is available; null if none. */
    private static AdInfo s_rvReported;
    private static final Deque<AdInfo> s_isGiven = new ArrayDeque<>();
    private static AdInfo s_isLoaded;

    // ---- Called by the app ----

    public static synchronized void init(Context context, String appKey, AD_UNIT... adUnits) {
        // The context is ignored and nothing is fetched here, unlike the SDK, which starts loading
        // ads from the network after init; this stub only records the key and units, and ads exist
        // only once serviceGive* calls supply them.
        s_appKey = appKey;
        s_units.addAll(Arrays.asList(adUnits));
        reportRewardedAvailability();
    }

    public static synchronized void setUserId(String userId) { s_userId = userId; }
    public static synchronized void setConsent(boolean consent) { s_consent = consent; }
    public static synchronized void setMetaData(String key, String value) { s_metaData.put(key, value); }
    public static synchronized void setSegment(IronSourceSegment segment) { s_segment = segment; }
    public static synchronized void setAdaptersDebug(boolean enabled) { s_adaptersDebug = enabled; }
    /**
     * Empty in this stub; the SDK needs onResume and onPause forwarded from every activity to
     * follow its lifecycle.
     */
    public static void onResume(Activity activity) { }
    public static void onPause(Activity activity) { }

    public static synchronized void addImpressionDataListener(ImpressionDataListener listener) {
        s_impressionListeners.add(listener);
    }

    public static synchronized void removeImpressionDataListener(ImpressionDataListener listener) {
        s_impressionListeners.remove(listener);
    }

    /** A new listener is told at once of a rewarded ad that is already available. */
    public static synchronized void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        s_rvListener = listener;
        s_rvReported = null;
        reportRewardedAvailability();
    }

    public static synchronized void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        s_isListener = listener;
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return rewardedHead() != null;
    }

    public static synchronized boolean isRewardedVideoPlacementCapped(String placementName) {
        return s_capped.contains(placementName);
    }

    /** Opens the ad, reports the impression, rewards on the placement and closes it. */
    public static synchronized void showRewardedVideo(String placementName) {
        AdInfo ad = rewardedHead();
        Placement placement = placementName != null && s_placements.containsKey(placementName)
                ? s_placements.get(placementName)
                : (s_placements.isEmpty() ? null : s_placements.values().iterator().next());
        IronSourceError error = null;
        if (ad == null)
            error = new IronSourceError(ERROR_NO_ADS, "No ads to show");
        else if (placement == null)
            error = new IronSourceError(ERROR_NO_PLACEMENT, "No placement set");
        else if (s_capped.contains(placement.getPlacementName()))
            error = new IronSourceError(ERROR_PLACEMENT_CAPPED, "Placement " + placement.getPlacementName() + " is capped");
        if (error != null) {
            if (s_rvListener != null)
                s_rvListener.onAdShowFailed(error, ad);
            return;
        }
        s_rvGiven.poll();
        // Nothing is drawn here, unlike the SDK, which plays the ad in its own full-screen
        // activity and sends these events as the user watches and closes it; in this stub they all
        // fire within this one call, and onAdClicked is never fired.
        LevelPlayRewardedVideoListener listener = s_rvListener;
        if (listener != null)
            listener.onAdOpened(ad);
        reportImpression(ad);
        if (s_rvReported != null) {
            s_rvReported = null;
            if (listener != null)
                listener.onAdUnavailable();
        }
        if (listener != null) {
            listener.onAdRewarded(placement, ad);
            listener.onAdClosed(ad);
        }
        reportRewardedAvailability();
    }

    /** Loads the next interstitial the run gave, or fails; an interstitial already loaded is reported again. */
    public static synchronized void loadInterstitial() {
        if (s_appKey == null || !s_units.contains(AD_UNIT.INTERSTITIAL)) {
            if (s_isListener != null)
                s_isListener.onAdLoadFailed(new IronSourceError(ERROR_NOT_INITIALIZED, "Interstitial not initialized"));
            return;
        }
        if (s_isLoaded == null)
            s_isLoaded = s_isGiven.poll();
        if (s_isListener == null)
            return;
        if (s_isLoaded != null)
            s_isListener.onAdReady(s_isLoaded);
        else
            s_isListener.onAdLoadFailed(new IronSourceError(ERROR_NO_ADS, "No ads to show"));
    }

    public static synchronized boolean isInterstitialReady() {
        return s_isLoaded != null;
    }

    public static synchronized boolean isInterstitialPlacementCapped(String placementName) {
        return s_capped.contains(placementName);
    }

    /** A null placement name shows on the default placement. */
    public static synchronized void showInterstitial(String placementName) {
        AdInfo ad = s_isLoaded;
        // As with rewarded video, no screen appears in this stub: opened, show succeeded and
        // closed all fire within this call, and onAdClicked is never fired.
        LevelPlayInterstitialListener listener = s_isListener;
        IronSourceError error = null;
        if (ad == null)
            error = new IronSourceError(ERROR_NO_ADS, "No ads to show");
        else if (placementName != null && s_capped.contains(placementName))
            error = new IronSourceError(ERROR_PLACEMENT_CAPPED, "Placement " + placementName + " is capped");
        if (error != null) {
            if (listener != null)
                listener.onAdShowFailed(error, ad);
            return;
        }
        s_isLoaded = null;
        if (listener != null)
            listener.onAdOpened(ad);
        reportImpression(ad);
        if (listener != null) {
            listener.onAdShowSucceeded(ad);
            listener.onAdClosed(ad);
        }
    }

    private static AdInfo rewardedHead() {
        if (s_appKey == null || !s_units.contains(AD_UNIT.REWARDED_VIDEO))
            return null;
        return s_rvGiven.peek();
    }

    private static void reportRewardedAvailability() {
        AdInfo head = rewardedHead();
        if (head == s_rvReported || s_rvListener == null)
            return;
        s_rvReported = head;
        if (head != null)
            s_rvListener.onAdAvailable(head);
        else
            s_rvListener.onAdUnavailable();
    }

    private static void reportImpression(AdInfo ad) {
        ImpressionData data = new ImpressionData(ad);
        for (ImpressionDataListener listener : new ArrayList<>(s_impressionListeners))
            listener.onImpressionSuccess(data);
    }

    /** The ad's details: what the run gave, the segment the app set, the device's country. */
    private static AdInfo makeAd(String adUnit, String adNetwork, String instanceName, String instanceId, double revenue) {
        String segmentName = s_segment != null && s_segment.serviceSegmentName() != null ? s_segment.serviceSegmentName() : "";
        // Opaque to the app, as the service's encrypted CPM is: here an encoding of the given revenue.
        String encryptedCpm = Base64.getEncoder().encodeToString(Double.toString(revenue).getBytes(StandardCharsets.UTF_8));
        return new AdInfo(adUnit, adNetwork, instanceName, instanceId, revenue,
                Locale.getDefault().getCountry(), "", segmentName, encryptedCpm);
    }

    // ---- Service side (not called by the app): how a run or test plays the mediation service ----

    /** Service side: a rewarded ad (revenue in USD) fills; available once init included rewarded video. */
    public static synchronized void serviceGiveRewardedVideo(String adNetwork, String instanceName, String instanceId, double revenue) {
        s_rvGiven.add(makeAd("rewarded_video", adNetwork, instanceName, instanceId, revenue));
        reportRewardedAvailability();
    }

    /** Service side: an interstitial (revenue in USD) that the next loadInterstitial gets. */
    public static synchronized void serviceGiveInterstitial(String adNetwork, String instanceName, String instanceId, double revenue) {
        s_isGiven.add(makeAd("interstitial", adNetwork, instanceName, instanceId, revenue));
    }

    /** Service side: a rewarded placement and its reward; the first one set is the default placement. */
    public static synchronized void serviceSetPlacement(String placementName, String rewardName, int rewardAmount) {
        s_placements.put(placementName, new Placement(placementName, rewardName, rewardAmount));
    }

    /** Service side: caps (or uncaps) a placement. */
    public static synchronized void serviceCapPlacement(String placementName, boolean capped) {
        if (capped)
            s_capped.add(placementName);
        else
            s_capped.remove(placementName);
    }

    /** Service side: what the app told the SDK. */
    public static synchronized String serviceAppKey() { return s_appKey; }
    public static synchronized String serviceUserId() { return s_userId; }
    /** null until the app sets consent. */
    public static synchronized Boolean serviceConsent() { return s_consent; }
    public static synchronized Map<String, String> serviceMetaData() { return Collections.unmodifiableMap(new LinkedHashMap<>(s_metaData)); }
    public static synchronized IronSourceSegment serviceSegment() { return s_segment; }
    public static synchronized boolean serviceAdaptersDebug() { return s_adaptersDebug; }
    public static synchronized int serviceImpressionListenerCount() { return s_impressionListeners.size(); }

    /** Service side: forgets everything, ad quality included (tests call it between cases). */
    public static synchronized void serviceReset() {
        s_appKey = null;
        s_units.clear();
        s_userId = null;
        s_consent = null;
        s_metaData.clear();
        s_segment = null;
        s_adaptersDebug = false;
        s_impressionListeners.clear();
        s_rvListener = null;
        s_isListener = null;
        s_placements.clear();
        s_capped.clear();
        s_rvGiven.clear();
        s_rvReported = null;
        s_isGiven.clear();
        s_isLoaded = null;
        IronSourceAdQuality.serviceReset();
    }
}
