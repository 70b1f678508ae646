/*
 * Bridges string commands from the game to the AppsFlyer SDK singleton. process compares the
 * command against a fixed set of names and hands the raw argument string to one handler. Some
 * handlers pass that string straight to the SDK, while the event, ad revenue and consent handlers
 * parse it as JSON with org.json. The activity recorded by onActivityCreated is the context for
 * init, start, session logging and event logging, so appsflyer_init and those commands should
 * arrive after it. Most handlers log failures instead of throwing, and process returns null for
 * every command.
 */
package com.sellevan.common;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.DRATATIA.Log;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerPlatformExtension extends PlatformExtension {
    private static final String TAG = "AppsFlyer";
    /**
     * Set by onActivityCreated and null until then; each later call replaces it.
     */
    private FragmentActivity m_activity = null;
    /**
     * Developer key given at construction, passed both to init and to start.
     */
    private final String m_dev_key;

    public AppsFlyerPlatformExtension(String devKey) {
        m_dev_key = devKey;

    }

    /**
     * args is the customer user id, or null or empty when none is known yet.
     */
    private void initAppsFlyerSDK(String args)
    {Log.i(TAG, "initAppsFlyerSDK");
        try {
            Log.i(TAG, "initAppsFlyerSDK --> call init");
            AppsFlyerLib.getInstance().init(m_dev_key, null, m_activity);

            // With an id, it is set before start so the launch carries it. Without one,
            // waitForCustomerUserId(true) makes the SDK hold the launch until an id arrives, which
            // appsflyer_set_customer_id_and_log_session supplies through
            // setCustomerIdAndLogSession.
            if(args != null && !args.isEmpty()) {
                AppsFlyerLib.getInstance().setCustomerUserId(args);
            } else {
                AppsFlyerLib.getInstance().waitForCustomerUserId(true);
            }

            // The listener only logs the outcome of the launch request; nothing is reported back
            // to the game.
            AppsFlyerLib.getInstance().start(m_activity, m_dev_key, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "AppsFlyerLib Launch sent successfully, got 200 response code from server");
                }
                @Override
                public void onError(int errorCode, @NonNull String errorDescription) {
                    Log.d(TAG, "AppsFlyerLib Launch failed to be sent:" +
                            "\nError code: " + errorCode + "\n"
                            + "Error description: " +errorDescription);
                }
            });
        }
        catch (Error error) {
            // Only Error throwables are caught here, so an exception thrown by init or start
            // leaves this method and process.
            Log.e(TAG, "AppsFlyerLib init error:");
            Log.e(TAG, error.toString());
        }
    }

    /**
     * Maps an ad platform name to the SDK enum, case-insensitively with English rules. "MAX"
     * lowers to "max" and gives APPLOVIN_MAX, and "IronSource" gives IRONSOURCE. Null or any other
     * name, such as "admob", gives DIRECT_MONETIZATION_NETWORK.
     */
    private MediationNetwork resolveMediationNetwork(String platform) {
        if (platform == null) {
            return MediationNetwork.DIRECT_MONETIZATION_NETWORK;
        }

        switch (platform.toLowerCase(Locale.ENGLISH)) {
            case "applovinmax":
            case "max":
                return MediationNetwork.APPLOVIN_MAX;
            case "ironsource":
                return MediationNetwork.IRONSOURCE;
            default:
                return MediationNetwork.DIRECT_MONETIZATION_NETWORK;
        }
    }

    /**
     * Expects JSON with a "params" object. A missing "params" or malformed text throws, is logged
     * below and sends nothing.
     */
    public void AppsFlyerLogAdRevenue(String args) {
        Log.i(TAG, "AppsFlyerLogAdRevenue : " + args);
        try {
            JSONObject reader = new JSONObject(args);
            JSONObject params = reader.getJSONObject("params");

            // optString with a null default returns null when the key is absent, which the
            // resolver turns into DIRECT_MONETIZATION_NETWORK.
            MediationNetwork network = resolveMediationNetwork(
                    params.optString("ad_platform", null));

            // Absent fields fall back to an empty string or 0. Example:
            // {"params":{"ad_platform":"max","ad_source":"s","currency":"USD","value":0.05}}
            // builds revenue of 0.05 USD from source "s" through APPLOVIN_MAX.
            AFAdRevenueData adRevenueData =
                    new AFAdRevenueData(
                            params.optString("ad_source", ""),
                            network,
                            params.optString("currency", ""),
                            params.optDouble("value", 0));

            // Game-side keys are renamed for the SDK: ad_country becomes country, ad_unit_name
            // becomes ad_unit, ad_format becomes ad_type and ad_place becomes placement. Missing
            // ones are sent as empty strings.
            Map<String,Object> revenueParams = new HashMap<>();
            revenueParams.put("country", params.optString("ad_country", ""));
            revenueParams.put("ad_unit", params.optString("ad_unit_name", ""));
            revenueParams.put("ad_type",  params.optString("ad_format", ""));
            revenueParams.put("placement",  params.optString("ad_place", ""));
            AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, revenueParams);
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Expects JSON with a string "event" and an object "params". Both are required, and a missing
     * one aborts the call in the catch below.
     */
    public void AppsFlyerLogEvent(String args) {
        Log.i(TAG, "AppsFlyerLogEvent : " + args);
        try {
            JSONObject reader = new JSONObject(args);
            String event = reader.getString("event");

            JSONObject params = reader.getJSONObject("params");
            Map<String,Object> data = new HashMap<String, Object>();

            // Copies every top-level entry unchanged, so numbers and booleans keep their JSON
            // types and nested objects or arrays stay as org.json objects. Example:
            // {"event":"level_up","params":{"level":3}} logs level_up with {level=3}.
            Iterator<String> iter = params.keys();
            while (iter.hasNext()) {
                // A failing key is logged and skipped, so the remaining entries are still copied.
                try {
                    String key = iter.next();
                    Object value = params.get(key);
                    data.put(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, "AppsFlyerLib event invalid JSON: " + args);
                }
            }


            // The event name is captured by the listener, whose callbacks only log the result.
            AppsFlyerLib.getInstance().logEvent(m_activity.getApplicationContext(), event, data, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "AppsFlyerLib event sent successfully: " + event);
                }
                @Override
                public void onError(int errorCode, @NonNull String errorDescription) {
                    Log.d(TAG, "AppsFlyerLib event failed to be sent: " + event + "\nError code: " + errorCode + "\n" + "Error description: " + errorDescription);
                }
            });
        }
        catch (Exception e) {
            Log.e(TAG, "AppsFlyerLib event invalid JSON: " + args);
            Log.e(TAG, e.toString());
        }
    }

    public void AppsFlyerSetCurrencyCode(String args) {
        Log.i(TAG, "AppsFlyerSetCurrencyCode : " + args);
        try {
            AppsFlyerLib.getInstance().setCurrencyCode(args);
        }
        catch (Exception e) {
            Log.e("mr", e.toString());
        }
    }

    /**
     * Sets the id without sending a session; AppsFlyerSetCustomerIDAndLogSession below also sends
     * one.
     */
    public void AppsFlyerSetCustomerID(String args) {
        Log.i(TAG, "AppsFlyerSetCustomerID : " + args);
        try {
            AppsFlyerLib.getInstance().setCustomerUserId(args);
        }
        catch (Exception e) {
            Log.e("mr", e.toString());
        }
    }

    /**
     * Sets the id and sends the session, which releases a launch held back by
     * waitForCustomerUserId in initAppsFlyerSDK. It uses the stored activity.
     */
    public void AppsFlyerSetCustomerIDAndLogSession(String args) {
        Log.i(TAG, "AppsFlyerSetCustomerIDAndLogSession : " + args);
        try {
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(args, m_activity);
        }
        catch (Exception e) {
            Log.e("mr", e.toString());
        }
    }

    public void AppsFlyerSetHost(String args) {
        Log.i(TAG, "AppsFlyerSetHost : " + args);
        try {
            Log.i(TAG, "setAppsflyerHost : " + args);
            AppsFlyerLib.getInstance().setHost("", args);
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Expects JSON with an "event" string and four consent booleans. getBoolean throws when any of
     * them is missing or is neither a boolean nor a "true"/"false" string, so partial consent is
     * never sent.
     */
    public void AppsFlyerUpdateConsent(String args) {
        Log.i(TAG, "AppsFlyerUpdateConsent : " + args);
        try {
            JSONObject reader = new JSONObject(args);
            // Fails early if the "event" field is missing
            reader.getString("event");

            Log.i(TAG, "AppsFlyerUpdateConsent hasConsent: " + args.equals("true"));

            AppsFlyerConsent consent = new AppsFlyerConsent(
                    reader.getBoolean("isUserUnderGDPR"),
                    reader.getBoolean("hasConsentForDataUsage"),
                    reader.getBoolean("hasConsentForAdsPersonalization"),
                    reader.getBoolean("hasConsentForAdStorage"));
            AppsFlyerLib.getInstance().setConsentData(consent);
        }
        catch(Exception e) {
            Log.e(TAG, e.toString()); }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Records the activity that the other handlers use as context.
        m_activity = activity;
    }

    @Override
    public String process(Activity activity, String command, String args) {
        // Unknown commands fall through untouched, and every branch returns null, so callers never
        // get a result from this extension.
        if(command.equals("appsflyer_init")) {
            Log.i(TAG, "appsflyer_init");
            Log.i(TAG, "args: " + args);
            initAppsFlyerSDK(args);
        }
        else if(command.equals("appsflyer_set_customer_id_and_log_session")) {
            Log.i(TAG, "appsflyer_set_customer_id_and_log_session");
            Log.i(TAG, "args: " + args);
            AppsFlyerSetCustomerIDAndLogSession(args);
        }
        else if(command.equals("appsflyer_set_customer_id")) {
            Log.i(TAG, "appsflyer_set_customer_id");
            Log.i(TAG, "args: " + args);
            AppsFlyerSetCustomerID(args);
        }
        else if(command.equals("appsflyer_set_currency_code")) {
            Log.i(TAG, "appsflyer_set_currency_code");
            Log.i(TAG, "args: " + args);
            AppsFlyerSetCurrencyCode(args);
        }
        else if(command.equals("appsflyer_log_event")) {
            Log.i(TAG, "appsflyer_log_event");
            Log.i(TAG, "args: " + args);
            AppsFlyerLogEvent(args);
        }
        else if(command.equals("appsflyer_log_ad_revenue")) {
            Log.i(TAG, "appsflyer_log_ad_revenue");
            Log.i(TAG, "args: " + args);
            AppsFlyerLogAdRevenue(args);
        }
        else if(command.equals("appsflyer_set_host")) {
            Log.i(TAG, "appsflyer_set_host");
            Log.i(TAG, "args: " + args);
            AppsFlyerSetHost(args);
        }
        else if(command.equals("appsflyer_update_consent")) {
            Log.i(TAG, "appsflyer_update_consent");
            Log.i(TAG, "args: " + args);
            AppsFlyerUpdateConsent(args);
        }

        return null;
    }
}
