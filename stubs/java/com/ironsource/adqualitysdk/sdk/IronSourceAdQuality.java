// Stand-in for the IronSource ad quality SDK (served only as an AAR): its initialization needs nothing here.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;

public class IronSourceAdQuality {
    private static IronSourceAdQuality s_instance;

    private IronSourceAdQuality() {
    }

    public static synchronized IronSourceAdQuality getInstance() {
        if (s_instance == null)
            s_instance = new IronSourceAdQuality();
        return s_instance;
    }

    /**
     * Empty here; the library starts its ad quality monitoring for appKey.
     */
    public void initialize(Context context, String appKey) {
    }

    // ---- Service side (not called by the app), for runs and tests ----

    /** Forgets everything (tests call it between cases). */
    public static synchronized void serviceReset() {
        s_instance = null;
    }
}
