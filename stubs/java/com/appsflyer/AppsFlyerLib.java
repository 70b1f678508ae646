// Stand-in for the AppsFlyer SDK (served only as an AAR): the SDK singleton; it records what the code sends.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every call is recorded in memory and every request is answered with onSuccess, on the caller's thread. start sends
 * the launch at once, unless waitForCustomerUserId(true) was set and no customer user id is known: then the launch,
 * and its listener, wait for setCustomerIdAndLogSession.
 */
public class AppsFlyerLib {
    private static AppsFlyerLib s_instance;

    /** One in-app event as the code sent it. */
    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null ? null : Collections.unmodifiableMap(new HashMap<>(values));
        }
    }

    /** One ad revenue report as the code sent it. */
    public static final class LoggedAdRevenue {
        public final AFAdRevenueData data;
        public final Map<String, Object> additionalParameters;

        LoggedAdRevenue(AFAdRevenueData data, Map<String, Object> additionalParameters) {
            this.data = data;
            this.additionalParameters = additionalParameters == null
                    ? null : Collections.unmodifiableMap(new HashMap<>(additionalParameters));
        }
    }

    private String m_initDevKey;
    private String m_startDevKey;
    private boolean m_waitForCustomerUserId = false;
    private String m_customerUserId;
    private AppsFlyerRequestListener m_heldLaunchListener;
    private boolean m_launchHeld = false;
    private final List<String> m_launches = new ArrayList<>();
    private final List<LoggedEvent> m_events = new ArrayList<>();
    private final List<LoggedAdRevenue> m_adRevenues = new ArrayList<>();
    private String m_currencyCode;
    private String m_hostPrefix;
    private String m_hostName;
    private AppsFlyerConsent m_consent;

    public static synchronized AppsFlyerLib getInstance() {
        if (s_instance == null)
            s_instance = new AppsFlyerLib();
        return s_instance;
    }

    /** conversionListener: the attribution data listener; the code passes none, and none is called here. */
    public synchronized AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        m_initDevKey = devKey;
        return this;
    }

    public synchronized void setCustomerUserId(String id) {
        m_customerUserId = id;
    }

    public synchronized void waitForCustomerUserId(boolean wait) {
        m_waitForCustomerUserId = wait;
    }

    /**
     * Records the launch and calls onSuccess before returning; the AppsFlyer SDK sends the launch
     * to its servers in the background and may call onError instead.
     */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        synchronized (this) {
            m_startDevKey = devKey;
            if (m_waitForCustomerUserId && isEmpty(m_customerUserId)) {
                m_launchHeld = true;
                m_heldLaunchListener = listener;
                return;
            }
            m_launches.add(m_customerUserId);
        }
        if (listener != null)
            listener.onSuccess();
    }

    /** Sets the id; if the launch was held for it, sends that launch now and tells its listener. */
    public void setCustomerIdAndLogSession(String id, Context context) {
        AppsFlyerRequestListener listener;
        synchronized (this) {
            m_customerUserId = id;
            if (!m_launchHeld || isEmpty(id))
                return;
            m_launchHeld = false;
            m_launches.add(id);
            listener = m_heldLaunchListener;
            m_heldLaunchListener = null;
        }
        if (listener != null)
            listener.onSuccess();
    }

    /**
     * Recorded and answered at once with onSuccess, where the AppsFlyer SDK sends the event and
     * calls back only when the server answers or the request fails.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        synchronized (this) {
            m_events.add(new LoggedEvent(eventName, eventValues));
        }
        if (listener != null)
            listener.onSuccess();
    }

    public synchronized void setCurrencyCode(String currencyCode) {
        m_currencyCode = currencyCode;
    }

    /**
     * Only recorded; the AppsFlyer SDK sends its requests to the host built from these.
     */
    public synchronized void setHost(String hostPrefixName, String hostName) {
        m_hostPrefix = hostPrefixName;
        m_hostName = hostName;
    }

    public synchronized void setConsentData(AppsFlyerConsent consent) {
        m_consent = consent;
    }

    /**
     * Only recorded; the AppsFlyer SDK reports the revenue to its servers.
     */
    public synchronized void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        m_adRevenues.add(new LoggedAdRevenue(adRevenueData, additionalParameters));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // Records: what the code sent, for a run or test to read.
    //--------------------------------------------------------------------

    public synchronized String recordedInitDevKey() {
        return m_initDevKey;
    }

    public synchronized String recordedStartDevKey() {
        return m_startDevKey;
    }

    public synchronized boolean recordedWaitForCustomerUserId() {
        return m_waitForCustomerUserId;
    }

    public synchronized String recordedCustomerUserId() {
        return m_customerUserId;
    }

    /** The launches sent, each as the customer user id it carried (null for none). */
    public synchronized List<String> recordedLaunches() {
        return new ArrayList<>(m_launches);
    }

    public synchronized List<LoggedEvent> recordedEvents() {
        return new ArrayList<>(m_events);
    }

    public synchronized List<LoggedAdRevenue> recordedAdRevenues() {
        return new ArrayList<>(m_adRevenues);
    }

    public synchronized String recordedCurrencyCode() {
        return m_currencyCode;
    }

    public synchronized String recordedHostPrefix() {
        return m_hostPrefix;
    }

    public synchronized String recordedHostName() {
        return m_hostName;
    }

    public synchronized AppsFlyerConsent recordedConsent() {
        return m_consent;
    }

    /** Tests: drop the singleton, so the next getInstance starts from nothing. */
    public static synchronized void resetForTests() {
        s_instance = null;
    }
}
