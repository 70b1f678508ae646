// Stand-in for the AppLovin SDK (served only as an AAR): the user's consent, kept in memory.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static Boolean s_consent;

    public static synchronized void setHasUserConsent(boolean hasUserConsent, Context context) {
        s_consent = hasUserConsent;
    }

    // ---- Service side (not called by the app): what the SDK was told, for runs and tests ----

    /** null until the app sets consent. */
    public static synchronized Boolean serviceUserConsent() { return s_consent; }

    public static synchronized void serviceReset() { s_consent = null; }
}
