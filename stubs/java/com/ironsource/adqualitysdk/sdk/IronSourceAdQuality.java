// Stand-in for the IronSource ad quality SDK (served only as an AAR): records its initialization in memory.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;

public class IronSourceAdQuality {
    private static IronSourceAdQuality s_instance;

    private String m_appKey;
    private int m_initializeCount;

    private IronSourceAdQuality() {
    }

    public static synchronized IronSourceAdQuality getInstance() {
        if (s_instance == null)
            s_instance = new IronSourceAdQuality();
        return s_instance;
    }

    public synchronized void initialize(Context context, String appKey) {
        m_appKey = appKey;
        m_initializeCount++;
    }

    // ---- Service side (not called by the app): what the service saw, for runs and tests ----

    /** The app key of the latest initialize call; null before any. */
    public synchronized String serviceAppKey() {
        return m_appKey;
    }

    /** How many times initialize was called. */
    public synchronized int serviceInitializeCount() {
        return m_initializeCount;
    }

    /** Forgets everything (tests call it between cases). */
    public static synchronized void serviceReset() {
        s_instance = null;
    }
}
