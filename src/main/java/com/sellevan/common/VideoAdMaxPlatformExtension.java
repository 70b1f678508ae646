/*
 * Bridges string commands from the host to the AppLovin MAX SDK for rewarded and interstitial ads.
 * process dispatches each command to setup, readiness checks, show calls or SDK settings, and
 * returns "success" or null. setup starts SDK initialization; only its callback creates both ad
 * objects, attaches listeners and starts the first loads, so show and ready calls return false
 * until then. The listeners report load results, display events, revenue and rewards back through
 * nativeResponse channels. They also reload ads after a close, a failed display or a failed load.
 * The static m_request_data holds the JSON from the last show call and is echoed back as reward
 * data.
 */
package com.sellevan.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.DRATATIA.Log;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VideoAdMaxPlatformExtension extends PlatformExtension {

    private static final String TAG = "max_video_ad";
    /**
     * JSON parsed from the latest show request. It is static, so every instance and both ad types
     * share it. onUserRewarded adds fields to it and resends it. clearVideoAd resets it to null,
     * which suppresses later reward notifications.
     */
    private static JSONObject m_request_data;
    /**
     * Set only in the SDK initialization callback; isVideoAdReady reads it under the instance
     * lock.
     */
    private boolean m_setup_completed = false;
    /**
     * Both ad objects stay null until SDK initialization completes, so every user checks for null
     * first.
     */
    private MaxRewardedAd rewardedAd;
    private MaxInterstitialAd interstitialAd;

    /**
     * Each helper forwards a string payload to a fixed host channel name; "ad" channels carry
     * rewarded video and "is" channels carry interstitials.
     */
    static private void notifyAdEvent(String event) { nativeResponse("video_ad_event_max", event); }
    static private void notifyAdReward(String event) { nativeResponse("video_ad_reward2_max", event); }
    static private void notifyIsEvent(String event) { nativeResponse("video_is_event_max", event); }
    static private void notifyIsReward(String event) { nativeResponse("video_is_reward_max", event); }
    static private void notifyIsError(String event) { nativeResponse("video_is_error_max", event); }
    static private void notifyIsReady(String event) { nativeResponse("video_is_ready_max", event); }
    static private void notifyAdReady(String event) { nativeResponse("video_ad_ready_max", event); }
    static private void notifyAdImpression(String event) { nativeResponse("video_ad_impression_max", event); }
    static private void notifyAdInfo(String event) { nativeResponse("video_ad_info_max", event); }
    static private void notifyAdError(String event) { nativeResponse("video_ad_error_max", event); }
    static private void notifyIsInfo(String event) { nativeResponse("video_is_info_max", event); }

    public void clearVideoAd() {
        m_request_data = null;
    }

    public boolean rewardedVideoEnabled() {
        return true;
    }
    public boolean interstitialEnabled() {
        return true;
    }

    /**
     * The request argument is ignored; readiness depends only on setup having finished and the
     * rewarded ad reporting ready.
     */
    public boolean isVideoAdReady(String request) {
        synchronized (this) {
            if (!m_setup_completed)
                return false;
        }
        try {
            if (rewardedAd == null)
                return false;
            return rewardedAd.isReady();
        } catch(Exception e) {
            Log.e("[vad]", "isVideoAdReady failed: " + e.getMessage());
        }

        return false;
    }

    /**
     * Sends the stored request JSON on the rewarded reward channel, including any fields
     * onUserRewarded added; does nothing when no request is stored.
     */
    public void sendAdReward() {
        try {
            if (m_request_data == null) {
                return;
            }
            String event = m_request_data.toString();
            notifyAdReward(event);
        } catch(Exception e) {
            Log.e(TAG, "sendReward failed: " + e.getMessage());
        }
    }

    /**
     * Shared by both ad types. Each paid impression is labeled by ad format, and anything that is
     * not INTERSTITIAL is labeled rewarded_video.
     */
    public MaxAdRevenueListener createMaxAdRevenueListener() {
        return new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final @NonNull MaxAd ad) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("ad_platform", "max");
                    json.put("ad_source", ad.getNetworkName());

                    if (ad.getFormat() == MaxAdFormat.INTERSTITIAL) {
                        json.put("ad_format", "interstitial");
                    } else {
                        json.put("ad_format", "rewarded_video");
                    }

                    json.put("ad_unit_name", ad.getCreativeId());
                    json.put("ad_unit_id", ad.getAdUnitId());
                    json.put("currency", "USD");
                    // Dollar revenue becomes rounded integer micros: 0.0123456 gives 12345.6 +
                    // 0.5, truncated to 12346. The int cast saturates at Integer.MAX_VALUE,
                    // roughly 2147 dollars.
                    json.put("value_micros", (int)((ad.getRevenue() * 1000000) + 0.5));

                    String event = json.toString();
                    notifyAdImpression(event);
                } catch(Exception e) {
                    Log.e(TAG, "onAdRevenuePaid failed:" + e.getMessage());
                }
            }
        };
    }

    public MaxRewardedAdListener createMaxRewardedAdListener() {
        return new MaxRewardedAdListener() {
            // Consecutive load failures, kept separately by each listener instance and reset on a
            // successful load.
            private int retryAttempt;
            @Override
            public void onAdLoaded(final @NonNull MaxAd ad) {
                Log.d(TAG,"rvid/onAdLoaded");
                retryAttempt = 0;
                try {
                    JSONObject json = new JSONObject();
                    json.put("ad_type", "video");
                    json.put("ad_platform", "max");
                    json.put("ad_source", ad.getNetworkName());
                    json.put("ad_format", "rewarded_video");
                    json.put("ad_unit_name", ad.getCreativeId());
                    json.put("ad_unit_id", ad.getAdUnitId());
                    json.put("value_micros", (int)((ad.getRevenue() * 1000000) + 0.5));
                    json.put("currency", "USD");

                    String event = json.toString();
                    Log.d(TAG, "rvid/onAdLoaded " + event);
                    notifyAdInfo(event);
                    // Readiness is sent only after the info event, and neither is sent if building
                    // the JSON throws.
                    notifyAdReady("true");
                } catch (Exception e) {
                    Log.e(TAG, "rvid/onAdLoaded failed:" + e.getMessage());
                }
            }
            @Override
            public void onAdLoadFailed(final @NonNull String adUnitId, final @NonNull MaxError error) {
                Log.d(TAG,"rvid/onAdLoadFailed " + error.getMessage());
                notifyAdReady("false");
                // Rewarded ad failed to load.
                // Retry with exponentially growing delays up to a maximum delay of 64 seconds.
                this.retryAttempt++;
                // The delay is 2 raised to min(6, attempts) seconds: 2 s after the first failure,
                // 4 s after the second, then 64 s from the sixth failure onward.
                long delayMillis = TimeUnit.SECONDS.toMillis(
                        (long) Math.pow(2, Math.min(6, this.retryAttempt)));
                // The retry is posted to the main looper after the computed delay.
                new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // rewardedAd is read when the delay fires, not when the failure
                                // arrived.
                                if (rewardedAd == null)
                                    return;
                                rewardedAd.loadAd();
                            }
                        },
                        delayMillis);
            }

            @Override
            public void onAdDisplayFailed(final @NonNull MaxAd ad, final @NonNull MaxError error) {
                Log.d(TAG,"rvid/onAdShowFailed" + error.getMessage());
                // After a failed display the ad reloads immediately, without the backoff used for
                // load failures.
                notifyAdError(error.getMessage());
                if (rewardedAd == null)
                    return;
                rewardedAd.loadAd();
            }
            @Override
            public void onAdClicked(final @NonNull MaxAd ad) {
                Log.d(TAG,"rvid/onAdClicked");
                notifyAdEvent("video_click");
            }
            @Override
            public void onAdDisplayed(final @NonNull MaxAd ad) {
                Log.d(TAG,"rvid/onAdDisplayed");
                notifyAdEvent("video_did_open");
            }

            @Override
            public void onAdHidden(final @NonNull MaxAd ad) {
                // Loading of the next ad is requested before the close is reported to the host.
                if (rewardedAd != null)
                    rewardedAd.loadAd();

                Log.d(TAG,"rvid/onAdHidden");
                notifyAdEvent("video_did_close");
            }

            @Override
            public void onUserRewarded(final @NonNull MaxAd ad, final @NonNull MaxReward reward) {
                Log.d(TAG,"rvid/onUserRewarded " + reward.getAmount() + " " + reward.getLabel());
                try {
                    // A reward with no stored request is dropped. It is sent only if a show call
                    // stored data and clearVideoAd has not run since.
                    if (m_request_data == null) {
                        Log.e(TAG, "rvid/video reward dnt requested");
                        return;
                    }
                    // Placement, reward label and amount are written into the shared request JSON
                    // itself, so any later send of it also carries them.
                    m_request_data.put("placementName", ad.getPlacement());
                    m_request_data.put("rewardName", reward.getLabel());
                    m_request_data.put("rewardAmount", reward.getAmount());
                    Log.d(TAG, "rvid/onAdRewarded" + m_request_data.toString());
                    sendAdReward();
                } catch(Exception e) {
                    Log.e(TAG, "rvid/nRewardedVideoAdRewarded failed: " + e.getMessage());
                }
            }
            // Video start and completion are not reported; the host sees only open, close and
            // reward.
            @Override
            public void onRewardedVideoStarted(final @NonNull MaxAd ad) {}

            @Override
            public void onRewardedVideoCompleted(final @NonNull MaxAd ad) {}
        };
    }

    public MaxAdListener createMaxAdListener() {
        return new MaxAdListener() {
            private int retryAttempt;

            @Override
            public void onAdClicked(final @NonNull MaxAd ad) {
                Log.d(TAG,"interst/onAdClicked");
                notifyIsEvent("video_click");
            }

            @Override
            public void onAdDisplayed(final @NonNull MaxAd ad) {
                Log.d(TAG,"interst/onAdDisplayed");
                notifyIsEvent("video_did_open");
            }

            @Override
            public void onAdHidden(final @NonNull MaxAd ad) {
                // A close is reported as video_did_end and then video_did_close, in that order.
                notifyIsEvent("video_did_end");
                Log.d(TAG,"interst/onAdHidden");
                notifyIsEvent("video_did_close");
                Log.d(TAG,"interst/onAdRewarded" + m_request_data);
                // Closing an interstitial sends the recorded request data on the interstitial's own
                // reward channel.
                if (m_request_data != null)
                    notifyIsReward(m_request_data.toString());
                // Interstitial ad is hidden. Pre-load the next ad.
                if (interstitialAd == null)
                    return;
                Log.d(TAG,"load interstitial/onAdHidden");
                interstitialAd.loadAd();
            }

            @Override
            public void onAdDisplayFailed(final @NonNull MaxAd ad, final @NonNull MaxError error) {
                Log.d(TAG,"interst/onAdShowFailed " + error.getMessage());
                // Unlike the rewarded path, the full error string is sent rather than only its
                // message.
                notifyIsError(error.toString());
                // Interstitial ad failed to display. Load the next ad.
                if (interstitialAd == null)
                    return;
                interstitialAd.loadAd();
            }

            @Override
            public void onAdLoaded(final @NonNull MaxAd ad) {
                Log.d(TAG,"interst/onAdLoaded");
                // Successful load resets the backoff so the next failure waits only 2 s.
                retryAttempt = 0;
                try {
                    JSONObject json = new JSONObject();
                    json.put("ad_type", "interstitial");
                    json.put("ad_platform", "max");
                    json.put("ad_source", ad.getNetworkName());
                    json.put("ad_format", "interstitial");
                    json.put("ad_unit_name", ad.getCreativeId());
                    json.put("ad_unit_id", ad.getAdUnitId());
                    json.put("value_micros", (int)((ad.getRevenue() * 1000000) + 0.5));
                    json.put("currency", "USD");

                    String event = json.toString();
                    Log.d(TAG, "interst/onAdLoaded " + event);
                    notifyIsInfo(event);
                    notifyIsReady("true");
                } catch (Exception e) {
                    Log.e(TAG, "interst/onAdLoaded failed:" + e.getMessage());
                }
            }

            @Override
            public void onAdLoadFailed(final @NonNull String adUnitId, final @NonNull MaxError error) {
                Log.d(TAG,"interst/onAdLoadFailed");
                notifyIsReady("false");
                // Interstitial ad failed to load.
                // Retry with exponentially growing delays up to a maximum delay of 64 seconds.

                retryAttempt++;
                // Same backoff as the rewarded path: 2, 4, 8, 16, 32, then 64 seconds from the
                // sixth failure onward.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitialAd == null)
                            return;
                        interstitialAd.loadAd();
                    }
                }, delayMillis);
            }
        };
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {
        // On resume each ad object that exists starts a load; before setup finishes both are null
        // and nothing happens.
        if (rewardedAd != null) {
            rewardedAd.loadAd();
        }
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Listeners are detached so no callbacks reach this extension after the activity is
        // destroyed. The ad objects themselves are kept.
        if (rewardedAd != null) {
            rewardedAd.setListener(null);
            rewardedAd.setRevenueListener(null);
        }
        if (interstitialAd != null) {
            interstitialAd.setListener(null);
            interstitialAd.setRevenueListener(null);
        }
    }

    public boolean showVideoAd(Activity activity, String request) {
        Log.d(TAG,"showVideoAd: " + request);
        boolean result = false;
        try {
            // The request is stored before readiness is checked, so it stays stored even when
            // nothing is shown. If the argument is not valid JSON, the previous value remains and
            // the call returns false.
            m_request_data = new JSONObject(request);
            // Optional placement name
            String placement = m_request_data.optString("placement");
            // optString returns an empty string for a missing key, which is converted to null
            // before showAd.
            if (placement.isEmpty()) {
                placement = null;
            }
            if (rewardedAd != null && rewardedAd.isReady()) {
                // Ready to show ads
                rewardedAd.showAd(placement);
                // True means only that showAd was called; a display failure arrives later through
                // onAdDisplayFailed.
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "showVideoAd failed: " + e.getMessage());
        }
        return result;
    }

    public boolean showInterstitial(Activity activity, String request) {
        Log.d(TAG,"showInterstitial: " + request);
        boolean result = false;
        try {
            // Interstitials overwrite the same shared request data, which is later sent on the
            // interstitial reward channel when the ad is hidden.
            m_request_data = new JSONObject(request);
            // Optional placement name
            String placement = m_request_data.optString("placement");
            if (placement.isEmpty()) {
                placement = null;
            }
            if (interstitialAd != null && interstitialAd.isReady()) {
                // Ready to show ads
                interstitialAd.showAd(placement);
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "showInterstitial failed: " + e.getMessage());
        }
        return result;
    }

    public void setDebug(Activity activity, boolean value) {
        // Sets verbose logging on the SDK instance obtained from the activity.
        AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(value);
    }

    /**
     * Ad unit ids are read from string resources. Returns true at once because initialization
     * finishes asynchronously in the listener.
     */
    public boolean setup(Activity activity, String ad_unit_id) {
        Log.d(TAG,"setup");

        final String rewarded_ad_unit_id = ResourcesHelper.getString(activity, "rewarded_ad_unit_id");
        final String interstitial_ad_unit_id = ResourcesHelper.getString(activity, "interstitial_ad_unit_id");

        // Unit ids to initialize with the SDK; both toggles return true, so both ids are always
        // included.
        ArrayList<String> ad_names = new ArrayList<>();
        if (rewardedVideoEnabled())
             ad_names.add(rewarded_ad_unit_id);
        if (interstitialEnabled())
             ad_names.add(interstitial_ad_unit_id);

        final AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);

        settings.setInitializationAdUnitIds(ad_names);

        final AppLovinSdk sdk = AppLovinSdk.getInstance(settings, activity);
        sdk.setMediationProvider("max");
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // Set before the ad objects are created. In the gap, isVideoAdReady passes the
                // flag check but still sees a null rewardedAd and returns false.
                m_setup_completed = true;
                Log.i(TAG, "setup finished");

                // A store page address built from the package name is passed to each ad as its
                // content_url extra parameter.
                String contentUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

                if (rewardedVideoEnabled())
                {
                    // The rewarded ad comes from a per-unit getInstance, while the interstitial is
                    // constructed directly.
                    rewardedAd = MaxRewardedAd.getInstance(rewarded_ad_unit_id, activity);
                    rewardedAd.setExtraParameter("content_url", contentUrl);
                    Log.d(TAG,"enable rewarded video listener");
                    rewardedAd.setListener(createMaxRewardedAdListener());
                    rewardedAd.setRevenueListener(createMaxAdRevenueListener());
                    // First load; later loads come from the listeners and onActivityResumed.
                    rewardedAd.loadAd();
                }

                if (interstitialEnabled())
                {
                    interstitialAd = new MaxInterstitialAd(interstitial_ad_unit_id, activity);
                    interstitialAd.setExtraParameter("content_url", contentUrl);
                    Log.d(TAG, "enable interstitial listener");
                    interstitialAd.setListener(createMaxAdListener());
                    interstitialAd.setRevenueListener(createMaxAdRevenueListener());
                    interstitialAd.loadAd();
                }
            }
        });
        return true;
    }

    /**
     * Dispatches on the exact command name. When one of the first four operations reports failure,
     * control falls through to the null return, the same result as an unknown command.
     */
    @Override
    public String process(Activity activity, String command, String argument) {
        // video ad commands
        if (command.equals("video_ad_setup_max")) {
            Log.i(TAG, "video_ad_setup_max: " +(argument != null ? argument : "nil"));
            if (setup(activity, argument)) {
                return "success";
            }
        } else if (command.equals("is_video_ad_ready_max")) {
            Log.i(TAG, "is_video_ad_ready_max: " +(argument != null ? argument : "nil"));
            if (isVideoAdReady(argument)) {
                return "success";
            }
        } else if (command.equals("show_video_ad2_max")) {
            Log.i(TAG, "show_video_ad2_max: " +(argument != null ? argument : "nil"));
            if (showVideoAd(activity, argument)) {
                return "success";
            }
        } else if (command.equals("show_interstitial_max")) {
            Log.i(TAG, "show_interstitial_max: " +(argument != null ? argument : "nil"));
            if (showInterstitial(activity, argument)) {
                return "success";
            }
        } else if (command.equals("clear_video_ad_max")) {
            Log.i(TAG, "clear_video_ad_max");
            clearVideoAd();
            return "success";
        } else if (command.equals("video_ad_set_debug_max")) {
            Log.i(TAG, "video_ad_set_debug_max: " +(argument != null ? argument : "nil"));
            // Any argument other than exactly "true", including null, turns verbose logging off.
            setDebug(activity, argument != null && argument.equals("true"));
            return "success";
        } else if (command.equals("is_set_consent_max")) {
            Log.i(TAG, "is_set_consent_max: " +(argument != null ? argument : "nil"));
            // Consent is granted only for the exact argument "true"; null or any other value
            // records no consent.
            AppLovinPrivacySettings.setHasUserConsent(argument != null && argument.equals("true"), activity);
            return "success";
        } else if (command.equals("show_debugger_max")) {
            Log.i(TAG, "show_debugger_max");
            AppLovinSdk.getInstance(activity).showMediationDebugger();
            return "success";
        } else if (command.equals("is_max_supported")) {
            Log.i(TAG, "is_max_supported");
            // Answers success without any check.
            return "success";
        }
        return null;
    }
}
