/*
 * Connects the SDK service lifecycle to the AppsFlyer tracker held by the shared AnalyticsImpl.
 * init picks the AppsFlyer parameters, initialises the tracker and records the outcome in the
 * shared AppsFlyerState. It registers receipt and metric listeners only when initialisation
 * succeeded and the matching forwarding flag is on. Metric responses then arrive in onResponse and
 * are resent as AppsFlyer events, while onResume starts AppsFlyer and reports cumulative session
 * time milestones. Customer user IDs are forwarded only while forceCustomerUserId has not been
 * used and forwarding is enabled.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.CryptoHelper;
import games.my.mrgs.MRGSExternalSDKParams.AppsFlyerParams;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.analytics.MRGSAppsFlyer;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.ServiceImpl;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;
import games.my.mrgs.internal.integration.IntegrationRegistry;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.Preferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MRGSAnalyticsModule extends MRGSLifecycleModule implements MRGSTransferManager.ResponseHandler, AppsFlyerProvider {

    public MRGSAnalyticsModule() {
    }

    @Override
    public String getName() {
        return MRGSModules.ANALYTICS.moduleName;
    }

    @Override
    public void onRequest(MRGSMap dto, String eventName, MRGSMap params) {

    }

    /**
     * eventName holds a JSON string whose action must be event_metrics_add, the name init
     * registers this handler under. Each MRGSMap in the POST metrics list becomes one AppsFlyer
     * event, and entries of other types are skipped.
     */
    @Override
    public void onResponse(MRGSMap dto, String eventName) {
        if (dto == null)
            return;
        MRGSMap map = MRGSJson.mapWithString(eventName);
        // A null parse result, a missing action or any errorText ends processing with nothing
        // sent.
        if (map == null || map.valueForKey("action") == null)
            return;
        if (map.valueForKey("errorText") != null)
            return;
        if (!"event_metrics_add".equals(map.valueForKey("action")))
            return;
        MRGSAnalytics instance = MRGSAnalytics.getInstance();
        if (instance != null) {
            MRGSLog.d("MRGSAnalytics trackMetrics: " + map);
            MRGSMap mapResponse = (MRGSMap) dto.get("POST");
            if (mapResponse != null && mapResponse.containsKey("metrics")) {
                MRGSList listMetrics = (MRGSList) mapResponse.get("metrics");
                if (listMetrics != null) {
                    for (Object objMetric : listMetrics) {
                        if (objMetric instanceof MRGSMap) {
                            MRGSMap metrics = (MRGSMap)objMetric;
                            Integer metricID = (Integer) metrics.get("metricId");
                            // A negative metricId returns from the whole method, so metrics later
                            // in the same list are not sent either.
                            if (metricID != null && metricID < 0)
                                return;
                            // The numeric id is preferred as the event name, e.g. metricId 42
                            // gives event "42"; metricCode is used only when metricId is absent,
                            // and if both are missing processing stops.
                            String eventNameStr = metricID != null ? String.valueOf(metricID) : null;
                            if (eventNameStr == null)
                                eventNameStr = (String) metrics.get("metricCode");
                            if (eventNameStr == null) {
                                MRGSLog.vp("MRGSAnalytics cannot send addMetric, cause eventName is null");
                                return;
                            }
                            // String.valueOf turns a missing entry into the text "null", so all
                            // three keys are always present; e.g. a metric with only value 5 gives
                            // {value=5, level=null, objectId=null}.
                            Map<String, String> values = new HashMap<>(3);
                            values.put("value", String.valueOf(metrics.get("value")));
                            values.put("level", String.valueOf(metrics.get("level")));
                            values.put("objectId", String.valueOf(metrics.get("objectId")));
                            instance.getAppsFlyer().sendEvent(eventNameStr, values);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the ID from the tracker inside the shared AnalyticsImpl, creating that instance first
     * if none exists yet.
     */
    @NonNull
    @Override
    public String getAppsFlyerId() {
        return ((AnalyticsImpl) MRGSAnalytics.getInstance()).appsFlyer.getAppsFlyerId();
    }

    /**
     * Runs only while the tracker reports enabled. It starts AppsFlyer and marks the shared state
     * started before any session time work, so the start still happens when session time reporting
     * is turned off.
     */
    @Override
    public void onResume(@NonNull Activity activity) {
        AppsFlyerTracker appsFlyer = ((AnalyticsImpl) MRGSAnalytics.getInstance()).appsFlyer;
        if (appsFlyer.isEnabled()) {
            AppsFlyerLib.getInstance().start(activity);
            AppsFlyerState state = (AppsFlyerState) IntegrationRegistry.get(AppsFlyerState.class);
            state.started = true;

            if (!Preferences.getPreferences("mrgservice.comon.analytics_shared_preferences")
                    .getBoolean("allow_send_session_time_to_user", false)) {
                MRGSLog.d("MRGSAppsFlyer sending session time is disabled.");
                return;
            }
            long allSessionTime = CryptoHelper.getLongValue("allSessionKey");

            MRGSLog.vp(String.format(Locale.ENGLISH, "Received cumulative session time AppsFlyer - %d min. Last reported - %d min.",
                    allSessionTime / 60, AppsFlyerTracker.getLastReportedSessionTime() / 60));

            // Each milestone is reported once, when it is first crossed since the last report.
            if (allSessionTime >= AppsFlyerTracker.THRESHOLD_10_MIN && AppsFlyerTracker.getLastReportedSessionTime() < AppsFlyerTracker.THRESHOLD_10_MIN)
                appsFlyer.sendEvent("mrgs_cumulative_session_time_10min", (Map) null);
            if (allSessionTime >= AppsFlyerTracker.THRESHOLD_30_MIN && AppsFlyerTracker.getLastReportedSessionTime() < AppsFlyerTracker.THRESHOLD_30_MIN)
                appsFlyer.sendEvent("mrgs_cumulative_session_time_30min", (Map) null);
            if (allSessionTime >= AppsFlyerTracker.THRESHOLD_60_MIN && AppsFlyerTracker.getLastReportedSessionTime() < AppsFlyerTracker.THRESHOLD_60_MIN)
                appsFlyer.sendEvent("mrgs_cumulative_session_time_60min", (Map) null);
            if (allSessionTime >= AppsFlyerTracker.THRESHOLD_90_MIN && AppsFlyerTracker.getLastReportedSessionTime() < AppsFlyerTracker.THRESHOLD_90_MIN)
                appsFlyer.sendEvent("mrgs_cumulative_session_time_90min", (Map) null);
            if (allSessionTime >= AppsFlyerTracker.THRESHOLD_180_MIN && AppsFlyerTracker.getLastReportedSessionTime() < AppsFlyerTracker.THRESHOLD_180_MIN)
                appsFlyer.sendEvent("mrgs_cumulative_session_time_180min", (Map) null);

            // The total is saved under the last-reported key only after all five comparisons, so
            // each check in this call used the previous value. For example, a previous value
            // exactly at THRESHOLD_10_MIN skips the 10 minute event, because that check needs the
            // previous value below it.
            Preferences.Editor editor = (Preferences.Editor) Preferences.getPreferences("UserDefaultsKey").edit();
            editor.putLong("mrgs.analytics.last_reported_total_session_time", allSessionTime);
            editor.commit();
        }
    }

    @Override
    public String getSdkVersion() {
        return "6.0.0-a03" + ":" + 11363;
    }

    /**
     * Does nothing after forceCustomerUserId has run or when forwardUserIdEnabled is off. The
     * first accepted ID while customerIdSessionPending is set also logs the session and clears the
     * flag, so later IDs only replace the stored one.
     */
    @Override
    public void setCustomerUserId(@NonNull String customerUserId) {
        AppsFlyerTracker appsFlyer = ((AnalyticsImpl) MRGSAnalytics.getInstance()).appsFlyer;
        if (MRGSAppsFlyer.customerUserIdAllowed && appsFlyer.params.forwardUserIdEnabled) {
            MRGSLog.d("MRGSAppsFlyer set customer user Id: " + customerUserId);
            if (appsFlyer.customerIdSessionPending) {
                appsFlyer.customerIdSessionPending = false;
                AppsFlyerLib.getInstance().setCustomerIdAndLogSession(customerUserId, MRGService.getAppContext());
            } else {
                AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
            }
        }
    }

    @Override
    public boolean init(@NonNull ServiceImpl service, @NonNull MRGServiceParams params, @NonNull HashMap sdkParams, @NonNull HashMap integrationParams) {
        AppsFlyerState state = (AppsFlyerState) IntegrationRegistry.get(AppsFlyerState.class);
        // Parameters passed in sdkParams under the AppsFlyerParams class key take precedence over
        // the AppsFlyer JSON in integrationParams.
        AppsFlyerParams appsFlyerParams = sdkParams.containsKey(AppsFlyerParams.class) ?
                (AppsFlyerParams) sdkParams.get(AppsFlyerParams.class)
                : getAppsFlyerParams((JSONObject) integrationParams.get("AppsFlyer"));
        // Stored before the null check, so a missing configuration also reaches the shared state.
        state.params = appsFlyerParams;

        AnalyticsImpl impl = (AnalyticsImpl) MRGSAnalytics.getInstance();
        boolean initialised = false;
        if (appsFlyerParams == null) {
            IntegrationRegistry.getLogger().log("MRGSAnalytics", "AppsFlyerParams is null");
            MRGSLog.error("MRGSAnalytics initialisation failed, cause: AppsFlyerParams is null");
        } else {
            impl.appsFlyer.isHuawei = (params.getPlatform() == MRGSPlatform.HUAWEI);
            // A RuntimeException from tracker init is logged and becomes a false result instead of
            // propagating to the caller.
            try {
                impl.appsFlyer.init(MRGService.getAppContext(), appsFlyerParams);
                initialised = true;
            } catch (RuntimeException e) {
                IntegrationRegistry.getLogger().log("MRGSAnalytics", "init error: " + e);
                MRGSLog.error("MRGSAnalytics init error", e);
            }
        }
        state.initialised = initialised;

        AppsFlyerTracker appsFlyer = impl.appsFlyer;
        // Both listeners need a successful init and params on the tracker; forwardPaymentsEnabled
        // adds the receipt listener and forwardMetricsEnabled registers this module for metric
        // events.
        if (initialised && appsFlyer.params != null && appsFlyer.params.forwardPaymentsEnabled) {
            state.bankCheckReceiptListening = true;
            service.registerListener("BankCheckReceipt", new BankCheckReceiptListener());
        }
        if (initialised && appsFlyer.params != null && appsFlyer.params.forwardMetricsEnabled) {
            state.metricsListening = true;
            service.registerListener("event_metrics_add", this);
        }
        return initialised;
    }

    /**
     * Returns null when the JSON is absent or its enable flag is false or missing, which init
     * treats as a failed initialisation.
     */
    private AppsFlyerParams getAppsFlyerParams(JSONObject json) {
        if (json != null && json.optBoolean("enable", false)) {
            // optString returns an empty string for a missing key, so the check sees an empty
            // devKey rather than null.
            final String devKey = json.optString("app_key");
            Preconditions.checkNotNullOrEmpty(devKey, "AppsFlyer devKey cannot be null or empty.");
            AppsFlyerParams params = new AppsFlyerParams(devKey);
            params.appInviteOneLinkId = json.optString("appInviteOneLinkID");
            params.debuggable = json.optBoolean("debug", false);
            params.forwardMetricsEnabled = json.optBoolean("forwardMetrics", false);
            // Inverted flag: payments are forwarded unless dontForwardReportedPayments is true, so
            // a missing key means forwarding on, unlike the other flags here, which default to
            // off.
            params.forwardPaymentsEnabled = !json.optBoolean("dontForwardReportedPayments", false);
            params.forwardUserIdEnabled = json.optBoolean("userIdSettable", false);
            params.waitForCustomerUserId = json.optBoolean("userIdWaitEnabled", false);
            return params;
        }
        return null;
    }
}
