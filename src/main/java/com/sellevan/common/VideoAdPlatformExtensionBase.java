/*
 * Connects an ironSource ad SDK to a string-action extension: process maps action names to setup,
 * readiness checks, show calls, reward handling and SDK settings. It replies "success", "failed"
 * or null. setup starts the SDK on an AsyncTask, and its completion installs the impression,
 * rewarded and interstitial listeners. That completion also sets the flag that isVideoAdReady
 * waits for. A show call keeps the caller's JSON request in a static field tagged with adType, and
 * a reward callback, an interstitial close or check_video_ad sends it back as video_ad_reward2.
 * SDK callbacks become JSON or plain strings forwarded through nativeResponse under fixed event
 * names, and activity resume and pause are passed to the SDK.
 */
package com.sellevan.common;

import android.os.AsyncTask;
import android.os.Bundle;

import com.DRATATIA.Log;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class VideoAdPlatformExtensionBase extends PlatformExtension {
    private static final String TAG = "video_ad";

    /**
     * Guarded by this instance's monitor. It turns true only in onPostExecute after the listeners
     * are installed, and each new setup call resets it to false.
     */
    private boolean m_setup_completed = false;
    /**
     * The most recent setup task, kept so a repeated setup can cancel one that has not finished.
     */
    private AsyncTask<Void, Void, Boolean> m_setup_task;

    /**
     * The app key passed to both IronSource.init and the ad-quality SDK.
     */
    private String m_key;
    /**
     * Kept so a later setListeners can remove the listener it added before, rather than stacking
     * several that would each report every impression.
     */
    private ImpressionDataListener m_impression_listener;

    /**
     * Static, so it is shared by every instance. It holds the pending show request until
     * clearVideoAd or checkVideoAd nulls it; sendAdReward and the reward callbacks leave it set.
     */
    private static JSONObject m_request_data;

    /**
     * Public toggle read by both setup (which ad units to init) and setListeners (which listeners
     * to install); a subclass can override it to turn rewarded video off.
     */
    public boolean rewardedVideoEnabled(){
        return true;
    }

    public boolean interstitialEnabled(){
        return true;
    }

    /**
     * Readiness needs three things in order: setup has completed, the SDK reports a rewarded
     * video, and the named placement is not capped. A null placement skips the cap check; any
     * exception reports false.
     */
    public boolean isVideoAdReady(String placement) {
        try {
             // Read under the same lock onPostExecute uses, so this sees the flag only after the
             // listeners were installed.
             synchronized (this) {
                if (!m_setup_completed) {
                    return false;
                }
            }

            if (!IronSource.isRewardedVideoAvailable()) {
                return false;
            }

            if (placement == null){
                return true;
            }

            return !IronSource.isRewardedVideoPlacementCapped(placement);

        } catch (Exception e) {
            Log.e("[vad]", "isVideoAdReady failed: " + e.toString());
        }

        return false;
    }

    public boolean showVideoAd(Activity activity, String data) {
        Log.d(TAG, "showVideoAd: " + data);
        try {
            // The request is stored before the readiness check, so it stays set even when false is
            // returned. A later reward, close or check_video_ad would send it until it is cleared.
            m_request_data = new JSONObject(data);
            m_request_data.put("adType", "video");
            // optString gives "" for a missing key; that is turned into null so no cap check runs
            // and no placement name is passed.
            var placement = m_request_data.optString("placement");
            if (placement.isEmpty()) {
                placement = null;
            }

            if (!isVideoAdReady(placement)) {
                return false;
            }

            IronSource.showRewardedVideo(placement);

            return true;

        } catch (Exception e) {
            Log.e(TAG, "showVideoAd failed: " + e.toString());
        }

        return false;
    }

    public boolean showInterstitial(Activity activity, String data) {
        Log.d(TAG, "showInterstitial: " + data);
        try {
            // This overwrites the same static request that showVideoAd uses, so only the most
            // recent show's data can come back in a reward.
            m_request_data = new JSONObject(data);
            m_request_data.put("adType", "interstitial");
            var placement = m_request_data.optString("placement");
            if (placement.isEmpty()) {
                placement = null;
            }

            // Unlike showVideoAd, this does not wait for setup to complete; it relies only on the
            // SDK's own interstitial readiness and, when a placement is named, its cap.
            if (!IronSource.isInterstitialReady()
                    || (placement != null && IronSource.isInterstitialPlacementCapped(placement))) {
                return false;
            }

            IronSource.showInterstitial(placement);

            return true;

        } catch (Exception e) {
            Log.e(TAG, "showInterstitial failed: " + e.toString());
        }

        return false;
    }

    /**
     * Sends the stored request as JSON without clearing it, so calling this twice sends the same
     * reward twice; it does nothing when no request is pending.
     */
    public void sendAdReward() {
        try {
            if (m_request_data == null) {
                return;
            }
            notifyAdReward(m_request_data.toString());
        } catch (Exception e) {
            Log.e(TAG, "sendReward failed: " + e.toString());
        }
    }

    /**
     * Drops the pending request without sending it.
     */
    public void clearVideoAd() {
        m_request_data = null;
    }

    /**
     * Sends any pending request, then clears it, so a repeat call sends nothing.
     */
    public void checkVideoAd() {
        sendAdReward();
        m_request_data = null;
    }

    public void setDebug(boolean enable) {
        IronSource.setAdaptersDebug(enable);
    }


    /**
     * Each notify helper forwards its data to nativeResponse under a fixed event name; video_ad_*
     * names are used by the rewarded listener and video_is_* names by the interstitial listener.
     */
    private static void notifyAdReward(String data) {
        nativeResponse("video_ad_reward2", data);
    }

    private static void notifyAdReady(String data) {
        nativeResponse("video_ad_ready", data);
    }

    private static void notifyIsReady(String data) {
        nativeResponse("video_is_ready", data);
    }

    private static void notifyAdEvent(String data) {
        nativeResponse("video_ad_event", data);
    }
    
     private static void notifyIsEvent(String data) {
        nativeResponse("video_is_event", data);
    }

    private static void notifyAdError(String data) {
        nativeResponse("video_ad_error", data);
    }

    private static void notifyIsError(String data) {
        nativeResponse("video_is_error", data);
    }

    private static void notifyAdInfo(String data) {
        nativeResponse("video_ad_info", data);
    }

    private static void notifyIsInfo(String data) {
        nativeResponse("video_is_info", data);
    }

    private static void notifyAdImpression(String data) {
        nativeResponse("video_ad_impression", data);
    }

    /**
     * Each impression is reported as a JSON object with the source network, unit and instance
     * name, and revenue in micro-units.
     */
    public ImpressionDataListener createImpressionDataListener() {
        return new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                try {
                    var data = new JSONObject();
                    data.put("ad_platform", "ironSource");
                    data.put("ad_source", impressionData.getAdNetwork());
                    data.put("ad_format", impressionData.getAdUnit());
                    data.put("ad_unit_name", impressionData.getInstanceName());
                    data.put("currency", "USD");
                    // Revenue is scaled by one million and rounded half up before the int cast,
                    // e.g. 0.0123456 becomes 12345.6 + 0.5 = 12346.1 and then 12346. Values above
                    // Integer.MAX_VALUE micros clamp to that maximum under Java's cast rules.
                    data.put("value_micros", (int) ((impressionData.getRevenue() * 1000000) + 0.5));
                    notifyAdImpression(data.toString());
                } catch (Exception e) {
                    Log.e(TAG, "onImpressionSuccess failed:" + e.toString());
                }
            }
        };
    }

    /**
     * Rewarded video callbacks are turned into video_ad_* events, and the reward callback is the
     * only one here that sends a reward.
     */
    public LevelPlayRewardedVideoListener createRewardedVideoListener() {
        return new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                Log.d(TAG, "rvid/onAdAvailable");
                try {
                    var data = new JSONObject();
                    data.put("ad_type", "video");
                    data.put("ad_platform", "ironSource");
                    data.put("ad_source", adInfo.getAdNetwork());
                    data.put("ad_format", adInfo.getAdUnit());
                    data.put("ad_unit_name", adInfo.getInstanceName());
                    data.put("ad_unit_id", adInfo.getInstanceId());
                    data.put("value_micros", (int) ((adInfo.getRevenue() * 1000000) + 0.5));
                    data.put("currency", "USD");
                    data.put("country", adInfo.getCountry());
                    data.put("ab", adInfo.getAb());
                    data.put("segment_name", adInfo.getSegmentName());
                    data.put("encrypted_cpm", adInfo.getEncryptedCPM());
                    Log.d(TAG, "rvid/onAdAvailable " + data.toString());

                    notifyAdInfo(data.toString());
                    notifyAdReady("true");
                } catch (Exception e) {
                    Log.e(TAG, "rvid/onAdAvailable failed:" + e.toString());
                }
            }

            @Override
            public void onAdUnavailable() {
                Log.d(TAG, "rvid/onAdUnavailable");
                // Readiness changes are sent as the plain strings "true" and "false".
                notifyAdReady("false");
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.d(TAG, "rvid/onAdOpened");
                notifyAdEvent("video_did_open");
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                Log.d(TAG, "rvid/onAdShowFailed " + ironSourceError);
                notifyAdError(ironSourceError.toString());
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                Log.d(TAG, "rvid/onAdClicked " + placement);
                notifyAdEvent("video_click");
            }

            // The SDK's placement reward details are merged into the pending request before it is
            // sent. The request is not cleared here, so it stays available for a later
            // check_video_ad.
            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                Log.d(TAG, "rvid/onAdRewarded " + placement);
                try {
                    // A reward without a preceding showVideoAd or showInterstitial, or after
                    // clear_video_ad, is logged and dropped.
                    if (m_request_data == null) {
                        Log.e(TAG, "rvid/video reward dnt requested");
                        return;
                    }

                    m_request_data.put("placementName", placement.getPlacementName());
                    m_request_data.put("rewardName", placement.getRewardName());
                    m_request_data.put("rewardAmount", placement.getRewardAmount());
                    Log.d(TAG, "rvid/onAdRewarded" + m_request_data.toString());
                    sendAdReward();

                } catch (Exception e) {
                    Log.e(TAG, "rvid/nRewardedVideoAdRewarded failed: " + e.toString());
                }
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.d(TAG, "rvid/onAdClosed");
                notifyAdEvent("video_did_close");
            }
        };
    }

    public void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        IronSource.setLevelPlayRewardedVideoListener(listener);
    }

    /**
     * Interstitial callbacks map to video_is_* events, using the same event strings as the
     * rewarded flow so the receiver can treat both alike.
     */
    public LevelPlayInterstitialListener createInterstitialListener(){
        return new LevelPlayInterstitialListener() {

            @Override
            public void onAdReady(AdInfo adInfo) {
                Log.d(TAG, "interst/onAdAvailable");
                try {
                    var data = new JSONObject();
                    data.put("ad_type", "interstitial");
                    data.put("ad_platform", "ironSource");
                    data.put("ad_source", adInfo.getAdNetwork());
                    data.put("ad_format", adInfo.getAdUnit());
                    data.put("ad_unit_name", adInfo.getInstanceName());
                    data.put("ad_unit_id", adInfo.getInstanceId());
                    data.put("value_micros", (int) ((adInfo.getRevenue()  * 1000000) + 0.5));
                    data.put("currency", "USD");
                    data.put("country", adInfo.getCountry());
                    data.put("ab", adInfo.getAb());
                    data.put("segment_name", adInfo.getSegmentName());
                    data.put("encrypted_cpm", adInfo.getEncryptedCPM());

                    Log.d(TAG, "interst/onAdAvailable " + data.toString());
                    notifyIsInfo(data.toString());
                    notifyIsReady("true");
                } catch (Exception e) {
                    Log.e(TAG, "interst/onAdAvailable failed:" + e.toString());
                }
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                Log.d(TAG, "interst/onAdUnavailable");
                // A load failure is reported as not ready; the error itself is only logged.
                notifyIsReady("false");
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError,AdInfo adInfo) {
                Log.d(TAG, "interst/onAdShowFailed " + ironSourceError);
                notifyIsError(ironSourceError.toString());
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                Log.d(TAG, "interst/onAdClicked");
                notifyIsEvent("video_click");
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.d(TAG, "interst/onAdOpened");
                notifyIsEvent("video_did_open");
            }

            // A successful show is only logged and sends no event.
            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                Log.d(TAG, "interst/onAdShowSucceeded");
            }

            // Closing is the interstitial's reward point: it sends video_did_end and then
            // video_did_close. It then sends the pending request, tagged adType "interstitial" if
            // showInterstitial stored it, and finally starts loading the next interstitial so one
            // is ready for the next show.
            @Override
            public void onAdClosed(AdInfo adInfo) {
                notifyIsEvent("video_did_end");
                Log.d(TAG, "interst/onAdClosed");
                notifyIsEvent("video_did_close");

                Log.d(TAG, "interst/onAdRewarded" + m_request_data);
                sendAdReward();

                Log.d(TAG, "load interstitial/adClosed");
                IronSource.loadInterstitial();
            }
        };
    }

    public void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        IronSource.setLevelPlayInterstitialListener(listener);
    }

    /**
     * Runs from onPostExecute on the main thread while holding this instance's lock, after the SDK
     * init in the background has finished.
     */
    public void setListeners() {
        Log.d(TAG, "setListeners");

        // Added whatever the toggles are set to. A later setup replaces the one added before.
        if (m_impression_listener != null)
            IronSource.removeImpressionDataListener(m_impression_listener);
        // A new listener object is made on each call; keeping it in the field lets the next call
        // remove exactly this one.
        m_impression_listener = createImpressionDataListener();
        IronSource.addImpressionDataListener(m_impression_listener);

        if (rewardedVideoEnabled()){
            Log.d(TAG, "enable rewarded video listener");
            setLevelPlayRewardedVideoListener(createRewardedVideoListener());
        }

        if (interstitialEnabled()){
            Log.d(TAG, "enable interstitial listener");
            setLevelPlayInterstitialListener(createInterstitialListener());
           
            Log.d(TAG, "load interstitial/start");
            // The first interstitial load happens here, once the listener that will get its result
            // is installed; each later load starts from onAdClosed.
            IronSource.loadInterstitial();
        }
    }

    /**
     * Returns true as soon as the task is queued; callers learn of completion only through
     * isVideoAdReady.
     */
    public boolean setup(Activity activity, String user_id) {
        Log.d(TAG, "setup");

        // Cancels only a task that has not completed. A cancelled AsyncTask does not reach
        // onPostExecute, so the older task cannot install listeners or set the flag after the new
        // setup starts.
        if (m_setup_task != null) {
            synchronized (this) {
                if (!m_setup_completed) {
                    try {
                        Log.e(TAG, "Cancel current setup task");
                        m_setup_task.cancel(true);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed cancel setup task " + e.toString());
                    }
                }
            }
        }

        synchronized (this) {
            // Reset before the new task runs so isVideoAdReady reports false until this setup's
            // onPostExecute.
            m_setup_completed = false;
        }

        m_setup_task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Log.i(TAG, "async setup key:" + m_key + " user_id: " + user_id);
                    // The ad-unit list grows one slot per enabled toggle. With both on it becomes
                    // [REWARDED_VIDEO, INTERSTITIAL]; with both off it stays empty.
                    var ad_units = new IronSource.AD_UNIT[0];
                    if (rewardedVideoEnabled()){
                        ad_units = Arrays.copyOf(ad_units, ad_units.length + 1);
                        ad_units[ad_units.length - 1] = IronSource.AD_UNIT.REWARDED_VIDEO;
                    }

                    if (interstitialEnabled()){
                        ad_units = Arrays.copyOf(ad_units, ad_units.length + 1);
                        ad_units[ad_units.length - 1] = IronSource.AD_UNIT.INTERSTITIAL;
                    }

                    // The user id, the data of the video_ad_setup action, is set before init.
                    IronSource.setUserId(user_id);
                    IronSource.init(activity, m_key, ad_units);

                    IronSourceAdQuality.getInstance().initialize(activity, m_key);

                    Log.i(TAG, "async setup finished");
                } catch (Exception e) {
                    Log.e(TAG, "setup failed: " + e.toString());
                }

                // Returns true even when init threw. onPostExecute does not read the result, so
                // listeners are still installed and setup is marked complete.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                Log.i(TAG, "async setup onPostExecute");
                // Locks the outer instance, not the AsyncTask, so this matches the synchronized
                // (this) blocks in setup and isVideoAdReady.
                synchronized (VideoAdPlatformExtensionBase.this) {
                    setListeners();
                    m_setup_completed = true;
                }
            }
        };

        m_setup_task.execute();
        
        return true;
    }

    public VideoAdPlatformExtensionBase(String key) {
        m_key = key;
    }

    /**
     * An unknown action returns null. A false result from setup, isVideoAdReady, showVideoAd or
     * showInterstitial also falls through to null rather than "failed".
     */
    @Override
    public String process(Activity activity, String action, String data) {
        if (action.equals("video_ad_setup")) {
            Log.i(TAG, "video_ad_setup: " + (data != null ? data : "nil"));
            if (setup(activity, data)) {
                return "success";
            }
        } else if (action.equals("is_video_ad_ready")) {
            Log.i(TAG, "is_video_ad_ready: " + (data != null ? data : "nil"));
            if (isVideoAdReady(data)) {
                return "success";
            }
        } else if (action.equals("show_video_ad2")) {
            Log.i(TAG, "show_video_ad2: " + (data != null ? data : "nil"));
            if (showVideoAd(activity, data)) {
                return "success";
            }
        } else if (action.equals("show_interstitial")) {
            Log.i(TAG, "show_interstitial: " + (data != null ? data : "nil"));
            if (showInterstitial(activity, data)) {
                return "success";
            }
        } else if (action.equals("clear_video_ad")) {
            Log.i(TAG, "clear_video_ad");
            clearVideoAd();
            return "success";
        } else if (action.equals("check_video_ad")) {
            Log.i(TAG, "check_video_ad");
            checkVideoAd();
            return "success";
        } else if (action.equals("video_ad_set_debug")) {
            Log.i(TAG, "video_ad_set_debug: " + (data != null ? data : "nil"));
            // Only the exact string "true" turns debug on; null or any other text turns it off.
            setDebug(data != null && data.equals("true"));
            return "success";
        } else if (action.equals("is_set_consent")) {
            Log.i(TAG, "is_set_consent: " + (data != null ? data : "nil"));
            // Consent follows the same rule: only the exact string "true" grants it.
            IronSource.setConsent(data != null && data.equals("true"));
            return "success";
        } else if (action.equals("is_set_metadata")) {
            Log.i(TAG, "is_set_metadata: " + (data != null ? data : "nil"));
            // Each top-level key becomes one metadata entry, and the value is passed as its
            // toString form, so numbers and nested objects become their text. Data that is not a
            // JSON object returns "failed".
            try {
                 var json =  new JSONObject(data);
                 Iterator<String> keys = json.keys();
                 while (keys.hasNext()){
                    var key = keys.next();
                    IronSource.setMetaData(key, json.get(key).toString());
                 }
                return "success";
            }
            catch(Exception e){
                Log.e(TAG, "is_set_metadata: " + e.toString());
                return "failed";
            }
        } else if (action.equals("is_set_segment")) {
            Log.i(TAG, "is_set_segment: " + (data != null ? data : "nil"));
            try {
                var json =  new JSONObject(data);
                // segment_name and custom_params are both required; getString and getJSONObject
                // throw when a key is absent, which leads to "failed" and no segment being set.
                var segment_name = json.getString("segment_name") ;
                var segment = new IronSourceSegment();
                segment.setSegmentName(segment_name);

                var custom_params =  json.getJSONObject("custom_params");
                // at most 5 custom parameters are passed to the segment
                var params_count = 5;
                Iterator<String> keys = custom_params.keys();
                // Keys past the fifth are skipped without notice, and which five are kept depends
                // on the JSONObject's key iteration order.
                while (keys.hasNext() && params_count > 0){
                    var key = keys.next();
                    segment.setCustom(key,custom_params.getString(key));
                    params_count--;
                }

                IronSource.setSegment(segment);

                return "success";
            }
            catch(Exception e){
                Log.e(TAG, "is_set_segment: " + e.toString());
                return "failed";
            }
        }
        
        return null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume and pause are forwarded to the SDK for each activity the host reports.
        IronSource.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        IronSource.onPause(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
